/*
 * Login screen: it posts credentials to the patient login API, then loads the patient profile with
 * the returned access token, stores the account in the local database and opens Home2Activity. A
 * server 401 sends the user to PinInputActivity. A profile without id or height sends them to the
 * web-based new-user flow. On creation it either logs in straight away with stored temporary
 * credentials (launched after registration) or lets init pick a route from the database and
 * preferences. The login button, the two text fields, mDb and the temporary_* preference keys are
 * shared by every step. The button is disabled while a request runs and re-enabled on each
 * outcome.
 */
package jp.welvovan.karte.ui.activity.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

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
import jp.welvovan.karte.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン画面
 */
public class LoginActivity extends BaseFunActivity {
    /**
     * Created in onCreate. It supplies the stored user id, token and height, and getUserData
     * writes the account into it.
     */
    private DatabaseHelper mDb;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private ImageButton mBtnLogin;
    private EditText etPassWord;
    private EditText mailAddress;
    /**
     * Read once in onCreate. init treats 0 as meaning no stored user.
     */
    private int mUserId;
    /**
     * Created only by the offline retry dialog in init and dismissed only in goToNewUserFlow, so
     * it may stay null.
     */
    private ProgressDialog waitingDialog;


    /**
     * The network check runs before every button, so offline even the reset page and registration
     * screen are blocked. The login button is disabled before checkLogin so a second tap cannot
     * send a duplicate request. checkLogin re-enables it on validation failure, on each server
     * result, on exception and on cancel.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = LoginActivity.this;
            if (!NetworkUtils.isNetworkConnect(context)) {
                ToastUtils.networkErrorToast(context);
                return;
            }
            switch (v.getId()) {
                case R.id.btn_login:
                    mBtnLogin.setEnabled(false);
                    checkLogin(false);
                    break;
                case R.id.txt_password_forget:
                    goReset();
                    break;
                case R.id.btn_new_register:
                    goNewRegister();
                    break;
                case R.id.txt_express_mykarte:
                    goExplanationKarte();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDb = new DatabaseHelper(this);
        // Read before init runs, because init uses it to look up the stored token and height.
        mUserId = mDb.getUserId();

        initView();

        // After registration, the typed fields are skipped: checkLogin(true) sends the stored
        // temporary email and password instead, and init's routing is bypassed.
        if (this.getIntent().getBooleanExtra("from_new_user_register", false)) {
            // If it is from new_user_register, force to client register again
            initView();
            mailAddress = findViewById(R.id.editText9);
            etPassWord = findViewById(R.id.editText10);

            checkLogin(true);
        } else {
            // init may already have started another screen and finished this one. The lines after
            // it still run.
            init();
            SharedPreferences sharedPreferences = getSharedPreferences("activitylog" , MODE_PRIVATE);
            boolean isPinInputActivity = sharedPreferences.getBoolean("isPinInputActivity" , false);

            // The offline toast is shown only when no PIN step is pending, because init has
            // already redirected to that screen.
            if(!isPinInputActivity){
                if(!NetworkUtils.isNetworkConnect(LoginActivity.this)){
                    ToastUtils.networkErrorToast(LoginActivity.this);
                }
            }

        }



    }

    private void initView() {
        setContentView(R.layout.activity_login);

//            ToolBar全部をJavaでコントロール
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!= null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false); //戻るボタンを設定
        }

        setTitle("戻る", true);

        mailAddress = findViewById(R.id.editText9);
        // These names are the exact strings keyEvent compares against.
        mailAddress.setOnEditorActionListener(new TextEditListner("mailAddress"));//TextViewにイベントリスナをセットします

        etPassWord = findViewById(R.id.editText10);
        etPassWord.setOnEditorActionListener(new TextEditListner("password"));

        mBtnLogin = findViewById(R.id.btn_login);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_new_register).setOnClickListener(clickListener);

        final View tv_password_forget = findViewById(R.id.txt_password_forget);
        tv_password_forget.setOnClickListener(clickListener);

        //アンダーライン設定
        final CharSequence s1 = Html.fromHtml(getString(R.string.password_forget));
        ((TextView) tv_password_forget).setText(s1);


        final View tv_express_mykarte = findViewById(R.id.txt_express_mykarte);
        tv_express_mykarte.setOnClickListener(clickListener);
        //アンダーライン設定
        final CharSequence s2 = Html.fromHtml(getString(R.string.txt_expression_mykarte));
        ((TextView) tv_express_mykarte).setText(s2);

    }

    private void init(){


        // Stays null if the database throws, so the goMain branch below is not taken.
        String accessToken = null;
        try {
            accessToken = mDb.getAccessToken(mUserId);
        } catch (DatabaseAccessTokenNullException e) {
            e.printStackTrace();
        }

        Float Height = mDb.getHeight(mUserId);

        SharedPreferences sharedPreferences = getSharedPreferences("activitylog" , MODE_PRIVATE);
        Boolean isPinInputActivity = sharedPreferences.getBoolean("isPinInputActivity" , false);

        // Example: mUserId 5 with a token but a null height does not reach goMain. It falls
        // through to the pending-PIN check, then to the stored-email check.
        if (mUserId != 0 && accessToken != null && Height != null) {
            // join process come until there, go to next
            goMain();
        } else if (isPinInputActivity) {
            // The activitylog flag takes priority over a stored temporary email.
            goPinInputActivity();
        } else if (PreferenceUtils.getString(this, "temporary_email") != null ){
            // if this is coming from new user signup process, force to account create again
            if (NetworkUtils.isNetworkConnect(this)) {
                checkLogin(true);
            } else {
                // Offline with a stored email: a modal dialog that can't be cancelled stays up
                // until the network returns.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_network_error);
                builder.setCancelable(false);

                final AlertDialog dialog;
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialog = builder.create();
                dialog.show();
                // The positive button's listener is replaced after show(), because getButton only
                // works once the dialog is shown. This keeps the dialog open on taps made while
                // still offline; it closes only when a retry actually starts.
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Context context = LoginActivity.this;
                        if (NetworkUtils.isNetworkConnect(context)) {
                            checkLogin(true);
                            // This progress dialog stays visible until goToNewUserFlow dismisses
                            // it.
                            waitingDialog = new ProgressDialog(LoginActivity.this);
                            waitingDialog.show();
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * withPassword true sends the stored temporary_email and temporary_password and skips field
     * validation. false validates the two fields and sends what was typed.
     */
    private void checkLogin(boolean withPassword) {

        if (!withPassword) {
            StringBuilder errMessages = new StringBuilder();
            if (!ValidationUtils.isValidText(mailAddress)) {
                errMessages.append(getString(R.string.mail_address)).append("\n");
            }

            if (!ValidationUtils.isValidText(etPassWord)) {
                errMessages.append(getString(R.string.password)).append("\n");
            }

            // Example: both fields invalid gives the error prefix, then the mail label and a
            // newline, then the password label and a newline, shown in one toast.
            if (errMessages.length() != 0) {
                errMessages.insert(0, getString(R.string.toast_error_message));
                Toast.makeText(LoginActivity.this, errMessages.toString(), Toast.LENGTH_SHORT).show();
                mBtnLogin.setEnabled(true);
                return;
            }
        }


        final LoginActivity activity = LoginActivity.this;
        CallBack cb = new CallBack() {

            @Override
            public void onProgress() {
            }

            @Override
            public void onResult(int resultCode, String result) {
                try {
                    // A 200 response can still carry an error. A body containing both "400" and
                    // "message" counts as failed authentication.
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        // 400個別の処理

                        // usernameかpasswordが間違えている場合
                        if (result.contains("400") && result.contains("message")) {
                            ToastUtils.authenticationFailedToast(LoginActivity.this);
                            mBtnLogin.setEnabled(true);
                            return;
                        }


//                        初期設定ができていない場合PINを入力する画面へ遷移
                        if (result.contains("401") && result.contains("message")) {
                            mBtnLogin.setEnabled(true);


                            if (mailAddress.getText().length() > 0) {
                                PreferenceUtils.setString(activity, "temporary_email", mailAddress.getText().toString());
                            }

                            Intent i = new Intent(activity, PinInputActivity.class);
                            i.putExtra("password", etPassWord.getText().toString());

                            startActivity(i);
                            finish();
                            return;
                        }

//                      200 okの場合
                        mBtnLogin.setEnabled(true);

                        // A missing token_type, access_token, expires_in or refresh_token throws
                        // JSONException. The catch below then only re-enables the button.
                        JSONObject json = new JSONObject(result);
                        String token_type = json.getString("token_type");
                        String access_token = json.getString("access_token");

                        Integer in_seconds = json.getInt("expires_in");
                        String refresh_token = json.getString("refresh_token");


                        if (mailAddress.getText().length() > 0) {
                            // Stores the typed email with the new token. Skipped on the auto-login
                            // path, where the field is empty.
                            PreferenceUtils.setTemUserToken(activity, mailAddress.getText().toString(), access_token);
                        }

                        if (access_token != null) {
                            PreferenceUtils.setString(activity, "temporary_access_token", access_token);
                        }
                        // The database write waits for the profile request. Only the token, expiry
                        // and refresh token are carried over.
                        getUserData(access_token, in_seconds, refresh_token);    // Pass params to store database
                        return;

                    } else {
                        mBtnLogin.setEnabled(true);
                        // A real HTTP 400 shows the authentication toast. A real 401 takes the
                        // same PIN route as a 401 found in the body. Any other code gets a generic
                        // server error toast with that code.
                        if (resultCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            ToastUtils.authenticationFailedToast(LoginActivity.this);
                            return;
                        } else if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // Unauthenticedの場合
                            if (mailAddress.getText().length() > 0) {
                                PreferenceUtils.setString(activity, "temporary_email", mailAddress.getText().toString());
                            }
                            Intent i = new Intent(activity, PinInputActivity.class);
                            i.putExtra("password", etPassWord.getText().toString());
                            startActivity(i);
                            finish();
                            return;
                        }
                        // 共通のサーバーエラー処理
                        ToastUtils.serverErrorToast(activity, resultCode);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mBtnLogin.setEnabled(true);
                    return;
                }
            }


            @Override
            public void onCancel() {
                mBtnLogin.setEnabled(true);
            }
        };

        try {
            JSONObject json = new JSONObject();
            String temPass = PreferenceUtils.getString(this, "temporary_password");

            if (withPassword) {
                json.put("username", PreferenceUtils.getString(this, "temporary_email"));
                json.put("password", temPass);
            } else {
                json.put("username", mailAddress.getText().toString());
                json.put("password", etPassWord.getText().toString());
            }
            // Client credentials come from string resources and are sent in both modes.
            json.put("client_id", getString(R.string.client_id));
            json.put("client_secret", getString(R.string.client_secret));
            String url = BuildUtils.getDomain(this) + "/api/v1/patient/login";

            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, cb, null, json, "POST");
            // THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        } catch (Exception e) {
            e.printStackTrace(System.err);
            mBtnLogin.setEnabled(true);
        }

    }


    /**
     * 自分の取得
     */
    private void getUserData(final String accessToken, final Integer in_seconds, final String refresh_token) {
        final LoginActivity activity = LoginActivity.this;
        CallBack cb = new CallBack() {

            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int resultCode, String result) {
                try {
                    JSONObject json = null;
                    if (resultCode == HttpURLConnection.HTTP_OK) {

                        // A null body on 200 ends silently. The login button was already
                        // re-enabled in checkLogin's callback.
                        if (result == null) return;

                        Log.d(TAG, result);

                        json = new JSONObject(result);

                        // Prefs are overwritten only when the fields are non-empty, so the
                        // auto-login path keeps the stored email and password.
                        if (mailAddress.getText().length() > 0) {
                            PreferenceUtils.setString(activity, "temporary_email", mailAddress.getText().toString());
                        }

                        if (etPassWord.getText().length() > 0) {
                            PreferenceUtils.setString(activity, "temporary_password", etPassWord.getText().toString());
                        }
                        // if any data is missing from JSON, force to user intput again

                        if (json.isNull("id") || json.isNull("height")) {

                            JSONObject user = json.getJSONObject("user");
                            goToNewUserFlow( accessToken);
                        } else {

                            Integer id = json.getInt("id");
                            // Height and weight arrive as strings and are parsed here. A
                            // non-numeric value throws NumberFormatException, which the catch
                            // below only logs, leaving the user on this screen.
                            Float height = Float.parseFloat(json.getString("height"));
                            Float weight = Float.parseFloat(json.getString("weight"));
                            String recorded_at = json.getString("recorded_at");

                            JSONObject user = json.getJSONObject("user");
                            String email = user.getString("email");
                            String name_family = user.getString("name_family");
                            String name_given = user.getString("name_given");
                            String birthday = user.getString("birthday");
                            Integer sex = user.getInt("sex");
                            String created_at = user.getString("created_at");
                            String updated_at = user.getString("updated_at");
                            try {
                                // Updates or inserts the tb_account row keyed by the server id. A
                                // DatabaseAccessTokenNullException is only logged, and goMain
                                // still runs.
                                if (mDb.isExistByUserId(id, "tb_account")) {
                                    mDb.updateAccount(id, height, weight, accessToken, in_seconds, refresh_token, email, name_family, name_given, birthday, sex);
                                } else {
                                    mDb.insertAccount(id, height, weight, accessToken, in_seconds, refresh_token, email, name_family, name_given, birthday, sex);
                                }
                            } catch (DatabaseAccessTokenNullException e) {
                                e.printStackTrace();
                            }

                            goMain();
                            return;
                        }
                    } else {
                        // Any non-200 profile response shows the server error toast. The user
                        // stays on this screen.
                        ToastUtils.serverErrorToast(activity, resultCode);
                        return;
                    }


                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onCancel() {

            }
        };

        try {
            JSONObject json = new JSONObject();
            json.put("username", mailAddress.getText().toString());
            json.put("password", etPassWord.getText().toString());


            String url = BuildUtils.getDomain(this) + "/api/v1/patient" +"?access_token=" + accessToken;

            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, cb, null, json, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }




    @Override
    public void onStart() {
        super.onStart();
        // Google Analytics
        Tracker t = ((Application) this.getApplication()).getTracker();
        t.setScreenName(this.getClass().getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // AppsFlyerにイベント送信
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(this, this.getClass().getName(), eventValue);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The home (up) item is consumed without doing anything.
            case android.R.id.home:
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    protected void goReset() {
        // Opens the account URL in an external viewer and plays the forward slide animation.
        String url = BuildUtils.getAccountWelvovanUrl(this);
        Uri intent_uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, intent_uri);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }

    protected void goExplanationKarte() {
        String url = BuildUtils.getExplanationKarteUrl(this);
        Uri intent_uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, intent_uri);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }

    protected void goNewRegister() {
        Intent intent = new Intent(this, NewRegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }

    /**
     * Called by TextEditListner when Done is pressed. Done on the password field hides the
     * keyboard; Done on the mail field does nothing.
     */
    @Override
    protected void keyEvent(String name) {

        if (name.equals("mailAddress")) {
        }

        if (name.equals("password")) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // There may be no focused view, and then there is no window token to hide the keyboard
            // from.
            if (getCurrentFocus() != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void goMain() {

        Intent i =  new Intent(getApplicationContext(), Home2Activity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The flags in force start Home2Activity as the root of a new task with the old stack
        // cleared, so Back cannot return to login.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();

        //一時的に入れたIDを削除
        PreferenceUtils.setString(this, "temporary_email", null);
        PreferenceUtils.setString(this, "temporary_password", null);
    }

    protected void goPinInputActivity() {
        SharedPreferences sharedPreferences1 = getSharedPreferences("activitylog" , MODE_PRIVATE);
        // The password saved under activitylog is passed on. If none was saved, an empty string is
        // sent.
        String mPassword = sharedPreferences1.getString("password" , "");


        Intent pininputintent = new Intent(getApplicationContext() , PinInputActivity.class);
        pininputintent.putExtra("password" , mPassword);
        pininputintent.putExtra("isfromLogin" , true);
        startActivity(pininputintent);
        finish();
    }

    protected void goToNewUserFlow(String accessToken) {
        // Both the URL built from this resource and the resource id itself are passed to
        // NewUserWebViewActivity, together with the access token.
        int targetString = R.string.new_user_group_confirm;

        Intent intentWeb = new Intent(LoginActivity.this, NewUserWebViewActivity.class);
        String url = BuildUtils.getSettingUrl(this, getString(targetString));
        intentWeb.putExtra("setting_url", url);
        intentWeb.putExtra("setting_url_literal", targetString);
        intentWeb.putExtra("access_token", accessToken);

        this.overridePendingTransition(R.anim.from_right, R.anim.to_left);
        startActivity(intentWeb);
        finish();
        // Non-null only when the offline retry dialog started this login.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }
}
