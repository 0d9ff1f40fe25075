package com.zallatra;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the app's two TabActivities (MainActivity, DriverMainActivity) run for real under
 * Robolectric. Its stock shadows of TabActivity, ActivityGroup, TabHost and TabSpec only record the
 * tabs (no indicator in the TabWidget, no child activity started), so these empty shadows replace
 * them and the framework's own code runs: LocalActivityManager starts each tab's activity through
 * the ActivityThread. Two gaps of that path are bridged: a child's getParent() (ShadowActivity keeps
 * its own field, so the real mParent set by attach is read) and the SDK-sandbox check, which needs
 * a system context Robolectric's ActivityThread lacks (no activity here is a sandbox one).
 * Registered for every test by {@link AppTest}.
 */
public final class TabShadows {

    private TabShadows() {
    }

    @Implements(Activity.class)
    public static class ChildActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ChildActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
