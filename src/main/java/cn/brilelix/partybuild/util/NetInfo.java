/*
 * Reports the active network's type name from ConnectivityManager.
 */
package cn.brilelix.partybuild.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetInfo {
    /** The active network's type name ("WIFI", "MOBILE", ...), or "" when offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end in the empty string, never null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }
}
