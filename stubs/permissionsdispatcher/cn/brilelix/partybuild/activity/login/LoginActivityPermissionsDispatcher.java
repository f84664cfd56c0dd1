/*
 * Stand-in for the dispatcher that PermissionsDispatcher's processor generates from LoginActivity's
 * annotations (the library and its processor are not served here), written by hand as it would be.
 */
package cn.brilelix.partybuild.activity.login;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

final class LoginActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWWRITEEXTERNALSTORAGE = 0;

    private static final String[] PERMISSION_SHOWWRITEEXTERNALSTORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private LoginActivityPermissionsDispatcher() {
    }

    static void showWriteExternalStorageWithPermissionCheck(final LoginActivity target) {
        if (ContextCompat.checkSelfPermission(target, PERMISSION_SHOWWRITEEXTERNALSTORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            target.showWriteExternalStorage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWWRITEEXTERNALSTORAGE[0])) {
            target.showRationaleForWriteExternalStorage(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(target, PERMISSION_SHOWWRITEEXTERNALSTORAGE, REQUEST_SHOWWRITEEXTERNALSTORAGE);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWWRITEEXTERNALSTORAGE, REQUEST_SHOWWRITEEXTERNALSTORAGE);
        }
    }

    static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_SHOWWRITEEXTERNALSTORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.showWriteExternalStorage();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWWRITEEXTERNALSTORAGE[0])) {
            target.showNeverAskForWriteExternalStorage();
        }
    }
}
