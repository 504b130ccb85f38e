/*
 * Sends debug messages to Logcat, all under the one tag XRLog.
 */
package io.dcloud.uniplugin.utils;

import android.util.Log;

public class XRLog {
    private static final String TAG = "XRLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
