/*
 * Performs the same permission checks as PermissionUtils, except that requestPermission reports
 * whether it asked the user.
 */
package jp.welvovan.karte.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {

    private PermissionsUtils() {
        // do nothing.
    }

    /**
     * 許可
     *
     * @param context
     * @param permissions
     * @return boolean
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (checkPermission(context, permission) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only on API 23 or later with at least one permission missing, after the request
     * has been sent. The user's answer then comes back through the activity's
     * onRequestPermissionsResult with requestCode. Returns false whenever nothing was requested.
     */
    public static boolean requestPermission(Activity activity, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
//            checkSelfPermission メソッドを呼び出して許可されているかどうか判定する
            if (checkPermissions(activity, permission) == false) {
                //許可されてない場合はアプリ権限の許可のダイアログを表示する

                ActivityCompat.requestPermissions(activity, permission, requestCode);
                return true;
            }
            return false;
        } else {
            return false;
        }

    }

}
