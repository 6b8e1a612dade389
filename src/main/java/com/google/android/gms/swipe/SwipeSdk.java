package com.google.android.gms.swipe;

import java.util.List;

/**
 * Settings held in static fields, shared across the process and lost when it ends.
 */
public class SwipeSdk {
    private static List<String> sShowOnExcludeApps;

    /**
     * The package names of the excluded apps, null until set.
     */
    public static List<String> getShowOnExcludeApps() {
        return sShowOnExcludeApps;
    }

    /**
     * Keeps the given list itself, not a copy; null clears it.
     */
    public static void setShowOnExcludeApps(List<String> packageNames) {
        sShowOnExcludeApps = packageNames;
    }
}
