/*
 * Shows short toasts through the application context, not the caller's context.
 */
package cn.brilelix.partybuild.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showShort(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
