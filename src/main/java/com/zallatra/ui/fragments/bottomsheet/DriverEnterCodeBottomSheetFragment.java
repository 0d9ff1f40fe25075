/*
 * A bottom sheet where a driver types a code and passes it to the DriverOrdersDetailsActivity host
 * through scan. Closing the sheet passes an empty string instead. Spork binds the text field and
 * both buttons when the view is created.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.ui.activities.driver.order.DriverOrdersDetailsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

public class DriverEnterCodeBottomSheetFragment extends BottomSheetDialogFragment {
    @BindView(R.id.comment_et)
    EditText comment_et;

    //constructor
    public DriverEnterCodeBottomSheetFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        if (!isAdded())
            return;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_driver_enter_code, container, false);
        return view;
    }



    /**
     * Empty input only sets an error on the field and calls nothing. The text is not trimmed, so
     * input of only spaces is still sent. The cast requires the host to be
     * DriverOrdersDetailsActivity.
     */
    @BindClick(R.id.send_btn)
    private void sendComment() {
        String comment = comment_et.getText().toString();
        if (!comment.isEmpty()) {
            ((DriverOrdersDetailsActivity) getActivity()).scan(comment);
        } else {
            comment_et.setError(getResources().getString(R.string.error_field_required));
        }
    }

    /**
     * The send path never forwards an empty string, so the host can tell a close apart from a
     * submitted code.
     */
    @BindClick(R.id.close_btn)
    private void close() {
        ((DriverOrdersDetailsActivity) getActivity()).scan("");

    }
}
