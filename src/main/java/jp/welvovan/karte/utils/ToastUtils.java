/*
 * Shows short feedback to the user about network, sending, sign-in, registration, server and
 * version outcomes. Each method builds a Toast or an AlertDialog from the given Context and a
 * string resource or fixed text. Most show the message at once. getSuccessfullyToast instead
 * returns the Toast unshown, so the caller decides when to show or cancel it. The send-after and
 * version-warning messages use LENGTH_LONG, while the rest use LENGTH_SHORT.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import jp.welvovan.karte.R;

/**
 * Utility for Toast
 *
 */
public class ToastUtils {

    // ダイアログ（複数行や確認など基本的なアラート）
    public static void alertDialog(final Context context, final String title, final String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(str);
        // Because the dialog is not cancelable, back or a tap outside will not close it. Only the
        // OK button dismisses it, and its null listener means it just closes with no extra action.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.show();
    }

    // ネットワークに繋がらなかった時のToast
    public static void networkErrorToast(final Context context){
        Toast.makeText(context, R.string.dialog_network_error, Toast.LENGTH_SHORT).show();
    }

    // 送信成功時のToast
    public static void postSuccessfullyToast(final Context context){
        Toast.makeText(context, R.string.dialog_post_successfully, Toast.LENGTH_SHORT).show();
    }

    // 送信成功時のToastを返す
    public static Toast getSuccessfullyToast(final Context context){
        // The Toast is returned without show(), so nothing appears until the caller shows it.
        return Toast.makeText(context,R.string.dialog_post_successfully, Toast.LENGTH_SHORT);
    }

    // 送信失敗時のToast
    public static void postFailedToast(final Context context){
        Toast.makeText(context, R.string.dialog_post_failed, Toast.LENGTH_SHORT).show();
    }

    // 認証失敗した時
    public static void authenticationFailedToast(final Context context){
        Toast.makeText(context, R.string.dialog_authentication_failed, Toast.LENGTH_SHORT).show();
    }

    // 仮登録ユーザの認証失敗
    public static void authenticationFailedTemUserToast(final Context context){
        Toast.makeText(context, R.string.dialog_authentication_failed_tem_user, Toast.LENGTH_SHORT).show();
    }

    // 新規登録失敗
    public static void newRegisterFailedToast(final Context context){
        Toast.makeText(context, R.string.dialog_new_register_failed, Toast.LENGTH_SHORT).show();
    }

    // その他エラー
    public static void unexpectedErrorToast(final Context context){
        Toast.makeText(context, R.string.dialog_unexpected_error, Toast.LENGTH_SHORT).show();
    }

    // オフライン中でもデータ送信可能
    public static void offlineButWillSendAfter(final Context context) {
        Toast toast = Toast.makeText(context, R.string.dialog_send_after, Toast.LENGTH_LONG);
        toast.show();
    }

    // 登録済みのデータ
    public static void alreadyRegistData(final Context context) {
        Toast.makeText(context, R.string.dialog_already_regist, Toast.LENGTH_SHORT).show();
    }

    // サーバーエラー
    public static void serverErrorToast(final Context context, final int errorCode){
        String str = null;
        // Code 400 gets a fixed Japanese message with no number. Every other code shows the
        // resource text with the code appended directly, so 500 becomes the server-error text
        // followed by "500". The early return stops a second Toast from being shown below.
        switch (errorCode){
            case 400:
                str = "情報開示先が不正です";
                break;
            default:
                str = context.getString(R.string.dialog_server_error);
                Toast.makeText(context, str+errorCode, Toast.LENGTH_SHORT).show();
                return;
        }
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static void versionWarningToast(final Context context) {
        Toast toast = Toast.makeText(context, R.string.dialog_version_warning, Toast.LENGTH_LONG);
        toast.show();
    }
}
