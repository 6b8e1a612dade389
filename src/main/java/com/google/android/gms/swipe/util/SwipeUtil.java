package com.google.android.gms.swipe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.android.gms.swipe.R;
import com.google.android.gms.swipe.model.AppInfo;
import com.google.android.gms.swipe.view.TorchPanel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import o.Logger;
import o.LoggerFactory;

/**
 * 圆盘数据工具
 */
public class SwipeUtil {
    private static final Logger log = LoggerFactory.create(SwipeUtil.class.getSimpleName());

    /**
     * One AppInfo per launcher activity, with an intent aimed at that activity.
     */
    public static List<AppInfo> getAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo i : pm.queryIntentActivities(main, 0)) {
            // The intent names the exact activity, so an app with two launcher activities yields
            // two entries with the same package name and different intents.
            Intent intent = new Intent(main).setClassName(i.activityInfo.packageName, i.activityInfo.name);
            apps.add(new AppInfo(i.activityInfo.packageName, String.valueOf(i.loadLabel(pm)), intent, 0));
        }
        return apps;
    }

    public static List<AppInfo> getAllTools(Context context) {
        List<AppInfo> tools = new ArrayList<AppInfo>();
        tools.add(new AppInfo("tool://torch", context.getString(R.string.swipe_tool_torch), null, R.drawable.swipe_ic_torch));
        tools.add(new AppInfo("tool://rotation_status", context.getString(R.string.swipe_tool_rotation), null, R.drawable.swipe_ic_rotation));
        return tools;
    }

    /**
     * Keeps the first entry of each package name.
     */
    public static List<AppInfo> deduplicate(List<AppInfo> items) {
        // The LinkedHashSet relies on AppInfo equality by package name. For example [a/Main, b,
        // a/Second] becomes [a/Main, b].
        return new ArrayList<AppInfo>(new LinkedHashSet<AppInfo>(items));
    }

    /**
     * The items whose package is named, in the order of the names; null when the names are null.
     */
    public static List<AppInfo> find(List<AppInfo> items, List<String> packageNames) {
        if (packageNames == null) {
            return null;
        }
        List<AppInfo> found = new ArrayList<AppInfo>();
        // The outer loop over names keeps the saved order, and the break takes only the first
        // candidate per name. A name with no candidate is skipped, and a name listed twice yields
        // its item twice. Cost grows as names times items.
        for (String name : packageNames) {
            for (AppInfo i : items) {
                if (i.getPackageName().equals(name)) {
                    found.add(i);
                    break;
                }
            }
        }
        return found;
    }

    public static List<String> toPackageName(List<AppInfo> items) {
        List<String> names = new ArrayList<String>();
        for (AppInfo i : items) {
            names.add(i.getPackageName());
        }
        return names;
    }

    /**
     * A copy of items with the add entry addName at its end while it holds fewer than max items.
     */
    public static List<AppInfo> checkAddAdd(Context context, List<AppInfo> items, int max, String addName) {
        List<AppInfo> result = new ArrayList<AppInfo>(items);
        // For example, with max 9 a list of eight items gets the add entry as its ninth, while a
        // list of nine is returned unchanged.
        if (result.size() < max) {
            result.add(new AppInfo(addName, context.getString(R.string.swipe_add), null, R.drawable.swipe_ic_add));
        }
        return result;
    }

    /**
     * A copy of items without the add:// entries.
     */
    public static List<AppInfo> removeAdd(List<AppInfo> items) {
        List<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfo i : items) {
            if (!i.getPackageName().startsWith("add://")) {
                result.add(i);
            }
        }
        return result;
    }

    public static int getWindowType() {
        // Android 8.0 and later refuse TYPE_PHONE for app overlay windows, so those versions use
        // TYPE_APPLICATION_OVERLAY.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Runs a tool: tool://torch toggles the torch, tool://rotation_status flips auto-rotate.
     *
     * @return true when the action was done
     */
    public static boolean doToolAction(Context context, AppInfo appInfo, TorchPanel torchPanel) {
        if ("tool://torch".equals(appInfo.getPackageName())) {
            // Without a panel there is no torch to toggle, so the result is false.
            return torchPanel != null && torchPanel.toggle();
        }
        if ("tool://rotation_status".equals(appInfo.getPackageName())) {
            ContentResolver resolver = context.getContentResolver();
            try {
                // A missing setting reads as 0 (off). The new value is its flip: 0 becomes 1 and
                // anything else becomes 0.
                int rotation = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
                // putInt's result is returned as is, so a failed write reports false.
                return Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, rotation == 0 ? 1 : 0);
            } catch (SecurityException e) {
                // WRITE_SETTINGS is not granted.
                log.e("doToolAction: ", e);
            }
        }
        // Reached for unknown names and when the rotation write threw.
        return false;
    }
}
