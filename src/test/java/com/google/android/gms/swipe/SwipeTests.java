/*
 * Static helpers that the swipe tests share. They register fake launcher activities with
 * Robolectric's package manager, list the views added to the shadow window manager, and advance
 * the main looper's clock. Tests call install or installApps before code that queries launcher
 * activities. They call idle after actions whose effects are posted to the main thread.
 */
package com.google.android.gms.swipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Helpers of the tests: launcher apps and the windows shown. */
final class SwipeTests {
    /**
     * Every fake app is registered against this one intent, so a query for launcher activities
     * finds all of them.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(LAUNCHER, info);
    }

    /** Installs app0, app1, ... */
    static void installApps(int count) {
        for (int i = 0; i < count; i++) {
            // Package app<i> with activity app<i>.Main, so the launch test can check the component
            // class name.
            install("app" + i, "app" + i + ".Main");
        }
    }

    static List<View> windows() {
        // These are the views in the window manager, and a test reads index 1 as the window opened
        // over the swipe view, such as the selector dialog.
        return Shadow.<ShadowWindowManagerImpl>extract(app().getSystemService(Context.WINDOW_SERVICE)).getViews();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
