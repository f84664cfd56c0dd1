package cn.brilelix.partybuild.libs.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version code, compared with the server's to offer an update.
 */
public class VersionCodeHelper {

    private static final VersionCodeHelper INSTANCE = new VersionCodeHelper();

    public static VersionCodeHelper getInstance() {
        return INSTANCE;
    }

    public int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
