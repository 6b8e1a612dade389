/*
 * Thin wrapper that writes debug and error messages to Logcat under a fixed tag.
 */
package o;

import android.util.Log;

/**
 * Writes to android.util.Log under its tag.
 */
public class Logger {
    private final String mTag;

    Logger(String tag) {
        mTag = tag;
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void e(String msg, Throwable t) {
        Log.e(mTag, msg, t);
    }
}
