/*
 * Sends app logs to android.util.Log under one shared tag; the two-argument e puts its own tag in
 * front of the message instead.
 */
package cn.brilelix.partybuild.util;

import android.util.Log;

public class Loger {
    private static final String TAG = "partybuild";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
