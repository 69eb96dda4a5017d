/*
 * Checks runtime permissions through ContextCompat and asks for the missing ones. checkPermissions
 * stops at the first ungranted permission and returns true for an empty list.
 */
package jp.welvovan.karte.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {


    private PermissionUtils() {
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
     * Does nothing below API 23. Otherwise, if any permission is missing, it requests the whole
     * array, granted ones included. The answer arrives in the activity's
     * onRequestPermissionsResult with requestCode, and callers cannot tell whether a dialog was
     * shown.
     */
    public static void requestPermission(Activity activity, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
//            checkSelfPermission メソッドを呼び出して許可されているかどうか判定する
            if (checkPermissions(activity, permission) == false) {
                //許可されてない場合はアプリ権限の許可のダイアログを表示する

                ActivityCompat.requestPermissions(activity, permission, requestCode);

            }
        }

    }

}
