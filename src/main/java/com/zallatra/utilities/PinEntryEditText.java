package com.zallatra.utilities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text for a numeric code, drawn as one underlined slot per digit. The number of digits comes
 * from android:maxLength in the layout (6, the length of an SMS verification code, when absent).
 * The listener runs each time the text reaches that length, whether typed or set with setText.
 */
public class PinEntryEditText extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 6;

    private int numChars = DEFAULT_LENGTH;
    private boolean animateText;
    /** Scale of the last typed digit while it grows in, 1 when no animation runs. */
    private float lastCharScale = 1f;
    private OnPinEnteredListener onPinEnteredListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            numChars = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(numChars)});
        setBackgroundResource(0);
        setCursorVisible(false);
        setLongClickable(false);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setAnimateText(boolean animate) {
        animateText = animate;
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        onPinEnteredListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before the fields of this class are set.
        if (animateText && lengthAfter > lengthBefore) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(animation -> {
                lastCharScale = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
        if (onPinEnteredListener != null && text.length() == numChars) {
            onPinEnteredListener.onPinEntered(text);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Digits are only typed or deleted at the end.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float space = 8 * density;
        float left = getPaddingLeft();
        float slotWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - space * (numChars - 1)) / numChars;
        float lineY = getHeight() - getPaddingBottom() - density;
        float textY = lineY - 8 * density;

        CharSequence text = getText() == null ? "" : getText();
        if (getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(text, this);
        }
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());

        for (int i = 0; i < numChars; i++) {
            float x = left + i * (slotWidth + space);
            // The slot that takes the next digit is underlined in the text colour, the rest in the
            // hint colour.
            linePaint.setColor(i == text.length() ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawLine(x, lineY, x + slotWidth, lineY, linePaint);
            if (i < text.length()) {
                String digit = String.valueOf(text.charAt(i));
                float middle = x + slotWidth / 2;
                float width = textPaint.measureText(digit);
                if (i == text.length() - 1 && lastCharScale < 1f) {
                    canvas.save();
                    canvas.scale(lastCharScale, lastCharScale, middle, textY);
                    canvas.drawText(digit, middle - width / 2, textY, textPaint);
                    canvas.restore();
                } else {
                    canvas.drawText(digit, middle - width / 2, textY, textPaint);
                }
            }
        }
    }

    /**
     * Called with the whole code once all digits are in.
     */
    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence code);
    }
}
