/*
 * Collects a four-digit confirmation code, posts it with the stored email, then logs in with that
 * email and the password passed in the intent, and fetches the patient record. A record with no id
 * sends the user to the new-user web view; otherwise the account is saved locally and the home
 * screen opens. Each step is an HTTPAsyncTask whose callback starts the next, so
 * postPinNotification, checkLoginStatus and getUserData run in that order, and the login's access
 * token is what getUserData needs. mEmail, mPassword and mProgressDialog are shared by these
 * callbacks. An "activitylog" preferences file is written on entry and cleared by deletePinFlag on
 * every exit path.
 */
package jp.welvovan.karte.ui.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.growthpush.GrowthPush;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HTTPAsyncTask;
import jp.welvovan.karte.ui.activity.Home2Activity;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.PreferenceUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides keyEvent from BaseFunActivity, which reacts to the same "pin1" to "pin4" tags given to
 * the TextEditListner instances in onCreate.
 */
public class PinInputActivity extends BaseFunActivity {

    private static final String TAG = PinInputActivity.class.getSimpleName();

    /**
     * Intent extra keys for NewUserWebViewActivity: SETTING_URL carries the URL built by
     * BuildUtils.getSettingUrl, and SETTING_URL_LITERAL carries the string resource id it was
     * built from.
     */
    public static final String SETTING_URL = "setting_url";
    public static final String SETTING_URL_LITERAL = "setting_url_literal";

    /**
     * Set once in onCreate from the "isfromLogin" extra, defaulting to false, so it is non-null
     * afterwards. When true, the up arrow and onKeyDown show the return-to-login dialog.
     */
    Boolean isfromLogin;
    /**
     * Taken from the "password" extra, so it is null when the extra is absent. It is sent in the
     * login and patient requests and also written to "activitylog".
     */
    private String mPassword;
    /**
     * Read from the "temporary_email" preference, not from the intent. It is used in the confirm
     * body, the resend URL and both login requests.
     */
    private String mEmail;
    /**
     * Created only by the confirm request's onProgress. The confirm callback dismisses it once its
     * result arrives, and the chained login and patient callbacks call dismiss on the same
     * instance again.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_input);

        Intent intent = getIntent();
        // deletePinFlag later sets this preference to null, so it must be read here, before any
        // exit path runs.
        mEmail = PreferenceUtils.getString(this, "temporary_email");
        isfromLogin = intent.getBooleanExtra("isfromLogin", false);
        mPassword = intent.getStringExtra("password");
        //一時的にログイン時のactivitylogを作る
        SharedPreferences prefs = getSharedPreferences("activitylog", Context.MODE_PRIVATE);
        // Stores a true "isPinInputActivity" flag and the password under "activitylog". Both keys
        // stay until deletePinFlag clears the whole file.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isPinInputActivity", true);
        editor.putString("password", mPassword);
        editor.commit();
        editor.apply();

        //ログイン画面から来たとき
        if (isfromLogin) {
            //Toolbar = ツールバー
            Toolbar toolbar = findViewById(R.id.toolbar);
            //アクションバーとして利用
            setSupportActionBar(toolbar);
            // From login, the up arrow uses the back drawable. Tapping it opens the confirmation
            // dialog instead of navigating up, so the flags are cleared before LoginActivity
            // starts.
            if (getSupportActionBar() != null) {
                //タイトルは空文字
                getSupportActionBar().setTitle("");
                //アップ用アイコンの有効化
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                //アップ用アイコンのイメージを決定
                toolbar.setNavigationIcon(R.drawable.back);

                //toolbarのクリック時の処理をセット
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGoLoginDialog();
                    }
                });
            }

        }else{
            //Toolbar = ツールバー
            Toolbar toolbar = findViewById(R.id.toolbar);
            //アクションバーとして利用
            setSupportActionBar(toolbar);
            // Otherwise no up arrow is shown. Back is also consumed by onKeyDown, so this screen
            // is left only through a finished login or registration.
            if (getSupportActionBar() != null) {
                //タイトルは空文字
                getSupportActionBar().setTitle("");
                //アップ用アイコンの無効化
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

        }

        // Each box's editor-action listener is tagged "pin1" to "pin4". keyEvent maps those tags
        // to focusing the next box, or, for "pin4", to hiding the keyboard.
        final EditText box1 = findViewById(R.id.editText5);
        box1.setOnEditorActionListener(new TextEditListner("pin1"));
        final EditText box2 = findViewById(R.id.editText6);
        box2.setOnEditorActionListener(new TextEditListner("pin2"));
        final EditText box3 = findViewById(R.id.editText7);
        box3.setOnEditorActionListener(new TextEditListner("pin3"));
        final EditText box4 = findViewById(R.id.editText8);
        box4.setOnEditorActionListener(new TextEditListner("pin4"));

        // ボックス1に入力したらボックス2へフォーカスを移す
        EditText et1 = findViewById(R.id.editText5);
        EditText et2 = findViewById(R.id.editText6);
        EditText et3 = findViewById(R.id.editText7);
        EditText et4 = findViewById(R.id.editText8);
        // et1 to et4 are the same views as box1 to box4. The chain moves focus forward as soon as
        // a box holds text; the last watcher has no next box, so it closes the keyboard instead.
        et1.addTextChangedListener(new TextWatcherEx(et1, et2));
        et2.addTextChangedListener(new TextWatcherEx(et2, et3));
        et3.addTextChangedListener(new TextWatcherEx(et3, et4));
        et4.addTextChangedListener(new TextWatcherEx(et4, null));

        // Both the resend link and the submit button share clickListener, which checks the network
        // before doing anything.
        findViewById(R.id.textView4).setOnClickListener(clickListener);
        findViewById(R.id.button).setOnClickListener(clickListener);

        setTitle("", false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the screen becomes visible, the class name is sent as an Analytics screen view
        // through the Application's tracker, and also recorded as a GrowthPush event.
        Tracker t = ((Application) getApplication()).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        GrowthPush.getInstance().trackEvent(this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for KEYCODE_BACK consumes it, so back never finishes the activity through
        // the default handling. Other key codes return false and are left to the system.
        if (isfromLogin) {
            showGoLoginDialog();
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
    /**
     * The four checks are independent ifs on the tag. A tag outside "pin1" to "pin4" does nothing.
     */
    @Override
    protected void keyEvent(String name)
    {
        //pin1が入力されたら
        if (name.equals("pin1")){
            EditText et = findViewById(R.id.editText6);
            et.requestFocus();
        }
        if (name.equals("pin2")){
            EditText et = findViewById(R.id.editText7);
            et.requestFocus();
        }
        if (name.equals("pin3")){
            EditText et = findViewById(R.id.editText8);
            et.requestFocus();
        }
        if (name.equals("pin4")){
            getWindow().setSoftInputMode(7);
            //InputMethodManager のインスタンス取得
            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            //キーボードを閉じる
            if (getCurrentFocus() != null) {
                // Hiding needs a window token from the focused view, so this is skipped when
                // nothing has focus.
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * クリックイベント
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // With no connection, only the network error toast is shown: no dialog appears and no
            // request is sent.
            if (!NetworkUtils.isNetworkConnect(PinInputActivity.this)) {
                ToastUtils.networkErrorToast(PinInputActivity.this);
            } else {
                switch (v.getId()) {
                    // 認証コード再発行
                    case R.id.textView4:
                        // Resending is not immediate; checkPIN first asks for confirmation.
                        PinInputActivity.this.checkPIN();
                        break;
                    // 認証コードを送信
                    case R.id.button:
                        PinInputActivity.this.postPinNotification();
                        break;
                }
            }
        }
    };
    //認証コード再発行の確認ダイアログ
    protected void checkPIN()
    {
        // A cancelable dialog whose cancel button does nothing. Only the OK button calls
        // postResetPin.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("認証コード再発行");
        // ダイアログメッセージ設定
        String title ="認証コードを再発行しますか？";
        alertDialogBuilder.setMessage(title);

        // キャンセルボタン
        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // ok button
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PinInputActivity.this.postResetPin();
            }
        });
        // set dialog message
        alertDialogBuilder
                .setCancelable(true);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * pinコード送信
     */

    public void postPinNotification() {
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {
                // A new cancelable dialog is made and stored in the field on every submit,
                // replacing any earlier reference.
                mProgressDialog = new ProgressDialog(PinInputActivity.this);
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
            }

            @Override
            public void onResult(int code, String result) {
                try {
                    // 200 with a body starts the login; 200 with no body or 400 shows the
                    // authentication-failed toast; any other code shows the server-error toast
                    // with that code. The body itself is not parsed, only checked for null.
                    if (code == 200) {
                        if (result == null) {
                            ToastUtils.authenticationFailedToast(PinInputActivity.this);
                            mProgressDialog.dismiss();
                            return;
                        } else {
                            PinInputActivity.this.checkLoginStatus(PinInputActivity.this);
                        }
                    } else if (code == 400) {
                        ToastUtils.authenticationFailedToast(PinInputActivity.this);
                    } else {
                        ToastUtils.serverErrorToast(PinInputActivity.this, code);
                    }
                    // This runs right after checkLoginStatus has only been started, so the dialog
                    // closes before the login response arrives.
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    // Any exception in this handling is reported as an authentication failure.
                    ToastUtils.authenticationFailedToast(PinInputActivity.this);
                    mProgressDialog.dismiss();
                    e.printStackTrace(System.err);
                }
            }

            @Override
            public void onCancel() {

            }
        };

        try {
            EditText text1 = this.findViewById(R.id.editText5);
            EditText text2 = this.findViewById(R.id.editText6);
            EditText text3 = this.findViewById(R.id.editText7);
            EditText text4 = this.findViewById(R.id.editText8);
            // The four box texts are joined in order, so "1","2","3","4" gives "1234".
            String code = String.format("%s%s%s%s", text1.getText().toString(), text2.getText().toString(), text3.getText().toString(), text4.getText().toString());
            // The length is counted over the joined string, not per box. For example,
            // "1","2","3","" gives "123", which shows the pin error toast instead of sending. No
            // digit check is made.
            if(code != null && code.length() == 4){
                // POST body {"code", "email"}. The thread pool executor lets this task run
                // alongside other AsyncTasks instead of queuing on the serial default.
                String url = BuildUtils.getDomain(this) + "/api/v1/user/confirm";
                JSONObject obj = new JSONObject();
                obj.put("code", code);
                obj.put("email", this.mEmail);

                HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, obj, "POST");

                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }else{
                Toast.makeText(this, getString(R.string.toast_error_message_pin), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A failure while building or starting the request is only printed; the user sees no
            // toast.
            e.printStackTrace(System.err);
        }
    }
    /**
     *pin再送
     */
    public void postResetPin() {
        // This flow never creates a progress dialog. Its dismiss calls only affect one left over
        // from an earlier submit, and only after a null check.
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int code, String result) {
                try {
                    // Only 200 with a body counts as success and shows the reset_pin toast; every
                    // other outcome shows post_error.
                    if (code == 200) {
                        if (result == null) {
                            Toast.makeText(PinInputActivity.this, getString(R.string.post_error), Toast.LENGTH_SHORT).show();
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                        } else {
                            Toast.makeText(PinInputActivity.this, getString(R.string.reset_pin), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(PinInputActivity.this, getString(R.string.post_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ToastUtils.unexpectedErrorToast(PinInputActivity.this);
                    e.printStackTrace(System.err);
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        };

        try {
            // GET with the email as the last path segment, for example
            // <domain>/api/v1/user/confirmationcode/<email>.
            String url = BuildUtils.getDomain(this) + "/api/v1/user/confirmationcode/" + this.mEmail;
            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * ログインする
     *
     * */
    private void checkLoginStatus(final Context context) {
        // Chained from the confirm callback. On success it passes the tokens straight into
        // getUserData.
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {
            }

            @Override
            public void onResult(int code, String result) {
                try {
                    if (code == 200) {
                        // A 200 body can still carry an error. It is treated as failed when it
                        // contains both "400" and "error", or both "401" and "message", anywhere
                        // in the text.
                        if (result == null || (result.contains("400") && result.contains("error"))) {
                            ToastUtils.authenticationFailedToast(context);
                            mProgressDialog.dismiss();
                            return;
                        } else if (result.contains("401") && result.contains("message")) {
                            ToastUtils.authenticationFailedToast(context);
                            mProgressDialog.dismiss();
                            return;
                        }
                        String access_token;
                        int expires_in;
                        String refresh_token;
                        JSONObject jsonObj = new JSONObject(result);
                        // The token_type value is discarded, but getString still throws if the key
                        // is missing, so such a response never reaches getUserData.
                        jsonObj.getString("token_type");
                        access_token = jsonObj.getString("access_token");
                        // expires_in must be readable as an int, and refresh_token must be
                        // present; either failure raises JSONException.
                        expires_in = jsonObj.getInt("expires_in");
                        refresh_token = jsonObj.getString("refresh_token");
                        PinInputActivity.this.getUserData(context, access_token, expires_in, refresh_token);
                    } else if (code == 400) {
                        ToastUtils.authenticationFailedToast(context);
                    } else if (code == 401)
                        ToastUtils.authenticationFailedToast(context);
                    else {
                        ToastUtils.serverErrorToast(context, code);
                    }
                    mProgressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                mProgressDialog.dismiss();
            }
        };
        try {
            // The login body carries the email as username, the password, and client_id and
            // client_secret read from string resources.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("username",this.mEmail);
            jsonObj.put("password",this.mPassword);
            jsonObj.put("client_id",getString(R.string.client_id));
            jsonObj.put("client_secret",getString(R.string.client_secret));

            String url = BuildUtils.getDomain(context) + "/api/v1/patient/login";

            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback,  null, jsonObj, "POST");

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    private void getUserData(final Context context, final String accessToken, final Integer expires, final String refreshToken) {
        final CallBack callback = new CallBack() {
            @Override
            public void onProgress() {
            }
            @Override
            public void onResult(int code, String result) {
                // Closed first, so every result path leaves no dialog showing.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                if(code == 200) {
                    // A 200 with no body returns without any message, leaving the user on this
                    // screen.
                    if(result == null)
                        return;
                    try {
                        Log.d(TAG, result);
                        JSONObject jsonObj = new JSONObject(result);
                        // idが無い場合は新規会員登録画面へ
                        if (jsonObj.isNull("id")) {
                            if(accessToken != null){
                                // Only a non-null token is stored against the email through
                                // setTemUserToken.
                                PreferenceUtils.setTemUserToken(context, mEmail, accessToken);

                            }
                            int resId;
                            resId = R.string.new_user_group_confirm;

                            // NEW_TASK|CLEAR_TOP starts the web view with the built setting URL,
                            // the resource id it came from, and the access token.
                            Intent intentWeb = new Intent(context, NewUserWebViewActivity.class);
                            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentWeb.putExtra(PinInputActivity.SETTING_URL,BuildUtils.getSettingUrl(context, getString(resId)));
                            intentWeb.putExtra(PinInputActivity.SETTING_URL_LITERAL, resId);
                            intentWeb.putExtra("access_token",accessToken);
                            startActivity(intentWeb);

                            // deletePinFlag sets "temporary_email" to null, so the email and token
                            // are written back after it. Swapping these lines would leave the
                            // registration flow without the email.
                            PinInputActivity.this.deletePinFlag();
                            PreferenceUtils.setString(context, "temporary_email", mEmail);
                            PreferenceUtils.setString(context, "temporary_access_token", accessToken);

                            PinInputActivity.this.finish();
                        } else {
                            // 既存会員はアカウントを保存してホーム画面へ
                            int id = jsonObj.getInt("id");
                            // Height and weight arrive as strings and are parsed, so "65.5"
                            // becomes 65.5f. A non-numeric value throws NumberFormatException,
                            // caught below, and nothing further happens.
                            Float height = Float.parseFloat(jsonObj.getString("height"));
                            Float weight = Float.parseFloat(jsonObj.getString("weight"));
                            JSONObject user = jsonObj.getJSONObject("user");
                            String email = user.getString("email");
                            String nameFamily = user.getString("name_family");
                            String nameGiven = user.getString("name_given");
                            String birthday = user.getString("birthday");
                            Integer sex = user.getInt("sex");
                            // An insert-or-update keyed by the patient id in tb_account. A
                            // DatabaseAccessTokenNullException is only printed, and navigation to
                            // home still goes ahead.
                            DatabaseHelper db = DatabaseHelper.getInstance(context);
                            try {
                                if (db.isExistByUserId(id, "tb_account")) {
                                    db.updateAccount(id, height, weight, accessToken, expires, refreshToken, email, nameFamily, nameGiven, birthday, sex);
                                } else {
                                    db.insertAccount(id, height, weight, accessToken, expires, refreshToken, email, nameFamily, nameGiven, birthday, sex);
                                }
                            } catch (DatabaseAccessTokenNullException e) {
                                e.printStackTrace();
                            }
                            PinInputActivity.this.deletePinFlag();

                            // NEW_TASK|CLEAR_TASK replaces the whole back stack, so back from the
                            // home screen cannot return here or to login.
                            Intent intentHome = new Intent(context, Home2Activity.class);
                            intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intentHome);
                            PinInputActivity.this.finish();
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For non-200 codes, 400 shows the authentication-failed toast and anything
                    // else shows the server-error toast with the code.
                    if(code == 400){
                        ToastUtils.authenticationFailedToast(context);
                    } else {
                        ToastUtils.serverErrorToast(context, code);
                    }
                }
            }
            @Override
            public void onCancel() {}
        };

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("username", this.mEmail);
            jsonObj.put("password", this.mPassword);
            // The access token goes in the query string of this GET. The username and password
            // JSON is handed to HTTPAsyncTask as well.
            String url = BuildUtils.getDomain(context) + "/api/v1/patient?access_token="+accessToken;
            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, jsonObj, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    /**
     * clear() removes every key in "activitylog", including the flag and the stored password. It
     * also nulls "temporary_email". It runs on all three exits: registration, home, and back to
     * login.
     */
    private void deletePinFlag(){
        SharedPreferences prefs = getSharedPreferences("activitylog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        editor.apply();
        PreferenceUtils.setString(this, "temporary_email", null);
    }
    private void showGoLoginDialog(){
        // "はい" clears the flags, starts LoginActivity and finishes this screen. "いいえ" has a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("ログイン画面に戻ります")
                .setMessage("よろしいですか")
                .setPositiveButton(
                        "はい",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PinInputActivity.this.deletePinFlag();
                                // ログイン画面に戻る
                                Intent loginintent = new Intent(
                                        getApplicationContext(), LoginActivity.class);
                                PinInputActivity.this.startActivity(loginintent);
                                PinInputActivity.this.finish();
                            }
                        })
                .setNegativeButton(
                        "いいえ",
                        null)
                .show();
    }

    //**********************************************************************************
    // インナークラス
    //**********************************************************************************
    //****************************************************************************************************
    // 文字入力時のフォーカス移動
    //**********************************************************************************************************************************************************************
    protected class TextWatcherEx implements TextWatcher
    {
        // 移動用EditText
        private EditText nextEt_ = null;

        //****************************************************************************************************
        //コンストラクタ
        //****************************************************************************************************
        public TextWatcherEx(EditText et, EditText nextEt)
        {
            // Only the next box is kept; the et argument is not stored.
            nextEt_ = nextEt;
        }

        //****************************************************************************************************
        //文字入力前
        //****************************************************************************************************
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        //****************************************************************************************************
        //文字入力時
        //****************************************************************************************************
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // This fires on any change that leaves text, including a deletion that leaves a
            // character. Emptying a box never moves focus backward.
            if (s.length() > 0) {
                if (nextEt_ != null) {
                    // フォーカスを設定
                    nextEt_.requestFocus();
                }else{
                    // A null next box marks the last field, so instead of moving focus the
                    // keyboard is hidden.
                    getWindow().setSoftInputMode(7);
                    //InputMethodManager のインスタンス取得
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    //キーボードを閉じる
                    if (getCurrentFocus() != null) {
                        // Guarded because getCurrentFocus can be null, and its window token is
                        // needed to hide the keyboard.
                        mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }

        //****************************************************************************************************
        //文字入力後
        //****************************************************************************************************
        @Override
        public void afterTextChanged(Editable s)
        {
        }
    }
}
