/*
 * A bottom sheet for choosing between English and Arabic. Initialization reads the stored language
 * and checks one of two radio icons. Each button then writes its value from
 * pref_Language_list_values to Settings, updates the icons at once, and asks the
 * AppSettingActivity host to apply the change. The icons are set in code rather than by a radio
 * group, so every path that changes the language must set both icons.
 */
package com.zallatra.ui.fragments.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallatra.R;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.information.AppSettingActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindView;

public class LanguageBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * initialization assigns this field, and both click handlers write through it, so the handlers
     * depend on initialization having run with the fragment attached.
     */
    Settings settings;
    @BindView(R.id.selected_en)
    ImageView selected_en;
    @BindView(R.id.selected_ar)
    ImageView selected_ar;

    View view;
    //constructor
    public LanguageBottomSheetFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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

        // A null stored language leads to the same state as any value other than en: Arabic is
        // checked.
        if (settings.getLanguage() != null) {
            if (settings.getLanguage().equals("en")) {
                selected_en.setImageResource(R.drawable.ic_radio_button_checked);
                selected_ar.setImageResource(R.drawable.ic_radio_button_unchecked);

            } else {
                selected_en.setImageResource(R.drawable.ic_radio_button_unchecked);
                selected_ar.setImageResource(R.drawable.ic_radio_button_checked);
            }

        } else {
            selected_en.setImageResource(R.drawable.ic_radio_button_unchecked);
            selected_ar.setImageResource(R.drawable.ic_radio_button_checked);
        }
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bottom_language, container, false);

        return view;
    }


    /**
     * Stores the first entry of pref_Language_list_values. It then calls language(true) on the
     * host, and the cast fails if any activity other than AppSettingActivity shows this sheet.
     */
    @BindClick(R.id.english_btn)
    private void English() {
        settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[0]);
        selected_en.setImageResource(R.drawable.ic_radio_button_checked);
        selected_ar.setImageResource(R.drawable.ic_radio_button_unchecked);
        ((AppSettingActivity) getActivity()).language(true);
    }


    /**
     * Follows the same steps as English, but with the second array entry and the Arabic icon
     * checked.
     */
    @BindClick(R.id.arabic_btn)
    private void arabic_btn() {
        settings.setLanguage(getResources().getStringArray(R.array.pref_Language_list_values)[1]);
        selected_en.setImageResource(R.drawable.ic_radio_button_unchecked);
        selected_ar.setImageResource(R.drawable.ic_radio_button_checked);
        ((AppSettingActivity) getActivity()).language(true);
    }
}
