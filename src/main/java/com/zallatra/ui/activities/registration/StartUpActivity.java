/*
 * Start screen with three choices: sign in, sign up, or continue without an account. On creation
 * it records that the customer has seen this screen. Skipping zeroes the stored cart count and the
 * launcher badge. The first skip shows a dialog and only continues from its allow button. Later
 * skips continue at once. In both cases, a pending redirect-login flag is cleared and the screen
 * just closes instead of opening MainActivity.
 */
package com.zallatra.ui.activities.registration;

import android.content.Intent;
import android.os.Bundle;

import com.zallatra.R;
import com.zallatra.tools.Settings;
import com.zallatra.ui.activities.MainActivity;
import com.zallatra.utilities.AppActivity;
import com.zallatra.utilities.dialog.OnClickListener;
import com.zallatra.utilities.dialog.SkipLoginDialog;

import io.github.sporklibrary.Spork;
import io.github.sporklibrary.android.annotations.BindClick;
import io.github.sporklibrary.android.annotations.BindLayout;

import me.leolin.shortcutbadger.ShortcutBadger;

@BindLayout(R.layout.activity_start)
public class StartUpActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spork.bind(this);
        initialization();
    }
    //initialize views
    private void initialization(){
        // This runs on every creation, so the flag is saved as soon as this screen is shown.
        settings.setCustomerSeenLangScreen();
    }

    @BindClick(R.id.signIn)
    private void sign_in(){
        startActivity(new Intent(StartUpActivity.this, LoginActivity.class));
        // Finishing takes this screen off the back stack, so pressing back from login does not
        // return here.
        finish();
    }

    @BindClick(R.id.signUp)
    private void sign_up(){
        startActivity(new Intent(StartUpActivity.this, SignUpActivity.class));
        finish();
    }
    @BindClick(R.id.skip)
    private void skip(){
        // The guest starts with an empty cart, so the stored count, the app badge and the launcher
        // shortcut badge are all reset to zero.
        settings.setCartCount(0);
        Settings.setBadgeCount(this, 0);
        ShortcutBadger.applyCount(this, 0);
        //go to main activity then finish
        if (settings.isSkipped()){
            // When the redirect flag is set, it is cleared and the activity only finishes, which
            // shows the screen below it in the stack instead of a new MainActivity.
            if (settings.isRedirectLogin()){
                settings.setRedirectLogin(false);
            }else {
                startActivity(new Intent(StartUpActivity.this, MainActivity.class));
            }
            finish();
        }else {
            // The flag is saved before the dialog opens, so every later skip takes the direct
            // branch above. This activity stays open until the allow button is pressed.
            settings.setSkipped(true);
            new SkipLoginDialog.Builder(this)
                    .setAllowButton(new OnClickListener() {
                        @Override
                        public void onClick() {
                            if (settings.isRedirectLogin()){
                                settings.setRedirectLogin(false);
                            }else {
                                startActivity(new Intent(StartUpActivity.this, MainActivity.class));
                            }
                            finish();
                        }
                    })
                    .build();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
