/*
 * Shows a popup with a QR bitmap built from a code string, the code as text, and buttons that pass
 * control to caller-supplied share and copy callbacks. The Builder collects the activity, the code
 * and the listeners. build creates the image, wires the buttons, shows the dialog and returns a
 * QRDialog holding the builder's values, including the generated bitmap.
 */
package com.zallatra.utilities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallatra.R;
import com.zallatra.tools.Settings;
import com.zallatra.tools.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.WriterException;

public class QRDialog {
    String code;
    Bitmap bitmap;
    private Activity activity;
    private OnClickListener shareButtonListener;
    private OnClickListener copyButtonListener;


    public QRDialog(Builder builder) {
        this.activity = builder.activity;
        this.code = builder.code;
        this.bitmap = builder.bitmap;
        this.shareButtonListener = builder.shareButtonListener;
        this.copyButtonListener = builder.copyButtonListener;
    }

    public static class Builder {
        String code;
        Bitmap bitmap;
        private Activity activity;
        private OnClickListener shareButtonListener;
        private OnClickListener copyButtonListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public String getCode() {
            return code;
        }

        /**
         * build replaces this with the generated image, which may be null; only if generation
         * throws does a value set here survive.
         */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Builder setShareButton(OnClickListener shareButtonListener) {
            this.shareButtonListener = shareButtonListener;
            return this;
        }

        public Builder setCopyButton(OnClickListener copyButtonListener) {
            this.copyButtonListener = copyButtonListener;
            return this;
        }

        /**
         * Set both the share and the copy listener before the buttons are tapped, because their
         * handlers call them without a null check.
         */
        public QRDialog build() {
            final Dialog dialog = new Dialog(activity, R.style.PopTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_qr);

            final TextView bt_share =  dialog.findViewById(R.id.bt_positive);
            final TextView bt_copy =  dialog.findViewById(R.id.copy);
            final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_image);
            final FloatingActionButton floatingActionButton = (FloatingActionButton) dialog.findViewById(R.id.close);
            new Settings(activity);

            try {
                // A WriterException from image creation is swallowed, which leaves the image view
                // empty and the bitmap field unchanged.
                Bitmap bi = Tools.CreateImage(Tools.arabicToDecimal(code), "QR Code");
                this.bitmap = bi;
                if (bi != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (WriterException e) {

            }
            // Concatenating with an empty string shows "null" instead of throwing when no code was
            // set.
            tv_title.setText(""+code);

            floatingActionButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    //when you click the button copy barcode information to clipboard
                    copyButtonListener.onClick();

                    dialog.dismiss();
                }});

            bt_copy.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    //when you click the button copy barcode information to clipboard
                    copyButtonListener.onClick();

                    dialog.dismiss();
                    }});

            // This listener replaces the copy handler attached to the same button above, so
            // tapping the close button only dismisses the dialog.
            floatingActionButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                     dialog.dismiss();
                }});
            // Runs the share callback first and then closes the dialog.
            bt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    shareButtonListener.onClick();
                    dialog.dismiss();

                }
            });


            // Here show has no guard, so any failure goes up to the caller.
            dialog.show();
            return new QRDialog(this);
        }
    }
}
