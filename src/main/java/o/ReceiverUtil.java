/*
 * Static wrappers around registerReceiver and unregisterReceiver that log any exception instead of
 * passing it to the caller.
 */
package o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers and unregisters receivers, logging failures (such as unregistering twice) instead of
 * throwing them.
 */
public class ReceiverUtil {
    private static final Logger log = LoggerFactory.create(ReceiverUtil.class.getSimpleName());

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            log.e("register: ", e);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which ends up in the log here.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            log.e("unregister: ", e);
        }
    }
}
