/*
 * Keeps the swipe settings for one application. The chosen tools and favourite apps are stored as
 * comma-joined package names in the "swipe" preferences. They are read back by matching those
 * names against the tools and launchable apps present now, so the saved order survives and
 * vanished entries drop out. Recent apps come from a day of usage stats, matched the same way
 * against launchable apps. The shared instance also holds one item selector, inflated on first use
 * and reused by later calls.
 */
package com.google.android.gms.swipe;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.google.android.gms.swipe.model.AppInfo;
import com.google.android.gms.swipe.util.SwipeUtil;
import com.google.android.gms.swipe.view.SwipePageItemSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 圆盘数据管理: the saved tools and favourite apps, the recent apps and the item selector.
 */
public class SwipeMgr {
    private static SwipeMgr sShared;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private SwipePageItemSelector mSelector;

    private SwipeMgr(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("swipe", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static synchronized SwipeMgr shared(Context context) {
        Context application = context.getApplicationContext();
        // Comparing application contexts means a different Application object, such as a fresh one
        // in each test, gets a new manager and a new selector instead of one bound to the old
        // context.
        if (sShared == null || sShared.mContext != application) {
            sShared = new SwipeMgr(application);
        }
        return sShared;
    }

    public List<AppInfo> getTools() {
        return load("tools", SwipeUtil.getAllTools(mContext));
    }

    public void saveTools(List<AppInfo> tools) {
        save("tools", tools);
    }

    public List<AppInfo> getFavoriteApps() {
        return load("favorite_apps", SwipeUtil.getAllApps(mContext));
    }

    public void saveFavoriteApps(List<AppInfo> apps) {
        save("favorite_apps", apps);
    }

    /**
     * Items are saved as their package names in order, and read back from the current candidates,
     * so an uninstalled app drops out.
     */
    private List<AppInfo> load(String key, List<AppInfo> all) {
        // Nothing saved reads as an empty string, which matches no candidate, so the result is an
        // empty list.
        String[] names = TextUtils.split(mPreferences.getString(key, ""), ",");
        return SwipeUtil.find(all, Arrays.asList(names));
    }

    private void save(String key, List<AppInfo> items) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value, so an immediate load sees it.
        mPreferences.edit().putString(key, TextUtils.join(",", SwipeUtil.toPackageName(items))).apply();
    }

    /**
     * The launchable apps used in the last day, most recent first, at most 9.
     */
    public List<AppInfo> getRecentApps() {
        UsageStatsManager manager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is the last 24 hours (86,400,000 ms) of daily buckets.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000, now);
        if (stats == null) {
            return new ArrayList<AppInfo>();
        }
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // Sorts descending by last use, so the newest entry of each package comes first.
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        // The LinkedHashSet keeps the first, i.e. newest, occurrence of each package in that
        // order, so a package found in several daily buckets is listed once.
        Set<String> names = new LinkedHashSet<String>();
        for (UsageStats i : stats) {
            names.add(i.getPackageName());
        }
        // find follows the name order and drops packages without a launcher activity, so
        // non-launchable entries do not take any of the nine slots.
        List<AppInfo> recent = SwipeUtil.find(SwipeUtil.getAllApps(mContext), new ArrayList<String>(names));
        return new ArrayList<AppInfo>(recent.subList(0, Math.min(9, recent.size())));
    }

    /**
     * Shows the selector of the type, inflated once with the application context.
     */
    public void showSwipePageItemSelector(int type, SwipePageItemSelector.OnSubmitListener listener) {
        if (mSelector == null) {
            // Inflated once without a parent, then reused, so a second call shows the same view
            // with the new type and listener.
            mSelector = (SwipePageItemSelector) LayoutInflater.from(mContext).inflate(R.layout.swipe_layout_item_selector, null);
        }
        mSelector.show(type, listener);
    }
}
