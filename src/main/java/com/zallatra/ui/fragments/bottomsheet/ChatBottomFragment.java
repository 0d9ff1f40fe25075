/*
 * A bottom sheet that offers two chat actions, block and delete all, and hands the chosen action
 * back to the activity that shows it. When the view is created, Spork binds the views and click
 * handlers, and then initialization applies the stored language. Initialization also sets the
 * window direction and picks the block label from the block argument. Each click calls the host's
 * menuOption with a fixed number. The host is found by comparing its simple class name against the
 * two chat activities.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.tools.LocaleHelper;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.chat.ChatDetailsActivity;
import com.zallatra.ui.activities.chat.ChatListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

public class ChatBottomFragment extends BottomSheetDialogFragment {


    /**
     * Spork.bind in onViewCreated fills this field, and initialization then sets its text, so the
     * field is null before that point.
     */
    @BindView(R.id.blockUserText)
    TextView blockUserText;
    View view;
    Settings settings;

    //constructor
    public ChatBottomFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView has already returned the inflated layout by the time this runs, so binding can
     * find the views. initialization writes to blockUserText, so Spork.bind must run before it.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Spork.bind(this);
        initialization();
    }

    //region Starting
    private void initialization() {
        if (!isAdded())
            return;
        settings = new Settings(getActivity());
        LocaleHelper.setLocale(getActivity(), settings.getLanguage());

        // Only the exact value en gives left-to-right. Any other stored language switches the host
        // activity's whole window to right-to-left, not just this sheet.
        if (settings.getLanguage().equals("en")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (getArguments() != null) {
            // block state: 0 and 2 have their own labels, anything else offers blocking
            int type = getArguments().getInt("block");
            if (type == 0) {
                blockUserText.setText(getResources().getString(R.string.blockedUsers));
            } else if (type == 2) {
                blockUserText.setText(getResources().getString(R.string.unBlockUser));
            } else {
                blockUserText.setText(getResources().getString(R.string.blockUser));
            }
        }
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bottom_chat, container, false);
        return view;
    }


    @BindClick(R.id.blockUser_btn)
    private void blockUsers() {
        // The sheet sends option 1 for block and option 2 for delete all. A host whose simple
        // class name matches neither chat activity gets no call, and that includes a subclass with
        // its own name.
        if (getActivity().getClass().getSimpleName().equals("ChatDetailsActivity")) {
            ((ChatDetailsActivity) getActivity()).menuOption(1);
        } else if (getActivity().getClass().getSimpleName().equals("ChatListActivity")) {
            ((ChatListActivity) getActivity()).menuOption(1);
        }
    }


    @BindClick(R.id.delete_all_chat)
    private void deleteAllChat() {
        if (getActivity().getClass().getSimpleName().equals("ChatDetailsActivity")) {
            ((ChatDetailsActivity) getActivity()).menuOption(2);
        } else if (getActivity().getClass().getSimpleName().equals("ChatListActivity")) {
            ((ChatListActivity) getActivity()).menuOption(2);
        }
    }


}
