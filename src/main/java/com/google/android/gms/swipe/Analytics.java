package com.google.android.gms.swipe;

import o.Logger;
import o.LoggerFactory;

/**
 * Writes swipe events to the log only: no analytics service is part of this project.
 */
public class Analytics {
    private static final Logger log = LoggerFactory.create(Analytics.class.getSimpleName());

    /**
     * Logs the package name at debug level; nothing else is recorded or sent.
     */
    public static void onSwipePageItemClick(String packageName) {
        log.d("onSwipePageItemClick:" + packageName);
    }
}
