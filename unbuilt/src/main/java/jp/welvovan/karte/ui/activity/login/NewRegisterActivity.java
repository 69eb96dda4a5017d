/*
 * Collects a new user's email, password, family and given names, birth date and sex on one screen
 * and checks every field locally. If all fields pass, it posts them as JSON to the server's user
 * endpoint through Volley. onCreate binds the views and routes the two sex buttons and the
 * register button to one shared click listener, which keeps the chosen sex in mSexValue. On
 * register, the listener gathers every failing field into one toast, or calls postUserRegister.
 * That method's callbacks either hand off to PinInputActivity and finish this screen, or re-enable
 * the register button and show a failure toast.
 */
package jp.welvovan.karte.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.growthpush.GrowthPush;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.PreferenceUtils;
import jp.welvovan.karte.utils.ToastUtils;
import jp.welvovan.karte.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterActivity extends AppCompatActivity {

    private static final String TAG = NewRegisterActivity.class.getSimpleName();

    private ImageButton mBtnNewAccount;
    private EditText mETMailAddress;
    private EditText mFamilyName;
    private EditText mGivenName;
    private EditText mYear;
    private EditText mMonth;
    private EditText mDay;
    private EditText mEtPassword;
    private ImageButton mBtnMale;
    private ImageButton mBtnFemale;
    /**
     * 0 means no choice yet, 1 male and 2 female; validation rejects 0, and the value is sent
     * unchanged as the "sex" field.
     */
    private Integer mSexValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.back);

        mFamilyName = findViewById(R.id.et1);
        mGivenName = findViewById(R.id.et2);
        mBtnNewAccount = findViewById(R.id.btn_register);

        // The listener is attached through a fresh lookup of the same id held in mBtnNewAccount,
        // so clicks reach the R.id.btn_register case of the shared switch.
        findViewById(R.id.btn_register).setOnClickListener(clickListener);

        mBtnMale = findViewById(R.id.sex_male);
        mBtnFemale = findViewById(R.id.sex_female);

        mBtnMale.setOnClickListener(clickListener);
        mBtnFemale.setOnClickListener(clickListener);

        mETMailAddress = ((EditText) findViewById(R.id.etEmail));
        mEtPassword = ((EditText) findViewById(R.id.etPassword));
        mYear = findViewById(R.id.txt_year);
        mMonth = findViewById(R.id.txt_month);
        mDay = findViewById(R.id.txt_day);

        // Starting at 0 forces the user to tap one of the sex buttons before registration can pass
        // validation.
        mSexValue = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to the application's analytics tracker and a GrowthPush event
        // named after this class on every start, so returning to the screen counts again.
        Tracker t = ((Application) getApplication()).getTracker();
        t.setScreenName(this.getClass().getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GrowthPush.getInstance().trackEvent(this.getClass().getName());
    }

    /**
     * One handler serves all three buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Context context = NewRegisterActivity.this;
            switch (v.getId()) {

                case R.id.sex_male:
                    setSexButton(1);
                    break;

                case R.id.sex_female:
                    setSexButton(2);
                    break;

                case R.id.btn_register:

                    // The connectivity check runs before the button is disabled, so returning
                    // early here leaves the button usable.
                    if (!NetworkUtils.isNetworkConnect(context)) {
                        ToastUtils.networkErrorToast(context);
                        return;
                    }

                    // The button stays disabled until a path ends: a validation failure re-enables
                    // it below, a failed request re-enables it in the callbacks, and success
                    // finishes the screen.
                    mBtnNewAccount.setEnabled(false);
                    // Each invalid field appends its label and a newline, so an empty builder
                    // after all checks means the form is valid.
                    StringBuilder sb = new StringBuilder();

                    //入力チェック
                    if (!(ValidationUtils.isValidText(mETMailAddress) && ValidationUtils.isValidAddress(NewRegisterActivity.this.mETMailAddress))) {
                        sb.append(getString(R.string.mail_address)).append("\n");
                    }

                    if (!(ValidationUtils.isValidText(mEtPassword)) || !ValidationUtils.isValidPassword(mEtPassword)) {
                        sb.append(getString(R.string.password)).append("\n");
                    }

                    if (!(ValidationUtils.isValidText(mFamilyName)) || !ValidationUtils.isValidName(mFamilyName)) {
                        sb.append(getString(R.string.family_name)).append("\n");
                    }

                    if (!(ValidationUtils.isValidText(mGivenName)) || !ValidationUtils.isValidName(mGivenName)) {
                        sb.append(getString(R.string.given_name)).append("\n");
                    }

                    // The length checks short-circuit first, so isValidBirthDay only ever sees
                    // three non-empty strings; for example year "1990", month "2", day "" fails
                    // without calling it.
                    if (mYear.getText().length() == 0 || mMonth.getText().length() == 0 || mDay.getText().length() == 0
                            || (!DateFormatUtils.isValidBirthDay(mYear.getText().toString(), mMonth.getText().toString(), mDay.getText().toString()))) {
                        sb.append(getString(R.string.birth_day)).append("\n");
                    }

                    if (mSexValue.intValue() == 0) {
                        sb.append(getString(R.string.sex_title)).append("\n");
                    }

                    //エラー情報がある場合
                    if (sb.length() != 0) {

                        // The error header goes in front of the collected labels; a bad email plus
                        // no sex choice yields the header, then the mail-address label line, then
                        // the sex label line.
                        sb.insert(0, getString(R.string.toast_error_message));
                        Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
                        mBtnNewAccount.setEnabled(true);
                        return;
                    }

                    //エラーが無い場合
                    String email = mETMailAddress.getText().toString();
                    String password = mEtPassword.getText().toString();
                    String nameGiven = mGivenName.getText().toString();
                    String nameFamily = mFamilyName.getText().toString();

                    // The three separate date fields are merged here into the single string sent
                    // as "birthday".
                    String birthday = DateFormatUtils.getBirthDay(mYear.getText().toString(), mMonth.getText().toString(), mDay.getText().toString());

                    postUserRegister(context, email, password, nameFamily, nameGiven, mSexValue, birthday);
                    break;
            }

        }
    };

    /**
     * Only 1 and 2 change anything; each case sets both buttons' images so exactly one shows as
     * selected, and any other value leaves images and mSexValue as they were.
     */
    private void setSexButton(final int sexValue) {

        switch (sexValue) {

            case 1:

                mBtnMale.setImageResource(R.drawable.btn_male_on);
                mBtnFemale.setImageResource(R.drawable.btn_female_off);
                mSexValue = 1;
                break;

            case 2:

                mBtnMale.setImageResource(R.drawable.btn_male_off);
                mBtnFemale.setImageResource(R.drawable.btn_female_on);
                mSexValue = 2;
                break;

        }
    }

    /**
     * Builds the JSON body, queues a POST to the configured domain plus /api/v1/user, and handles
     * the outcome in the listeners, which Volley runs on the main thread so they can touch views
     * directly.
     */
    private void postUserRegister(final Context context, final String email, final String password, final String nameFamily, final String nameGiven, final Integer sex, final String birthday) {

        final String newRegUrl;

        //API19未満用の通信スタック
        HurlStack stack = new HurlStack();
        RequestQueue queue;

        // Below API 19 the queue is given the HttpURLConnection-based HurlStack explicitly; on
        // newer versions Volley chooses its own default stack.
        if (Build.VERSION.SDK_INT < 19) {
            queue = Volley.newRequestQueue(context, stack);
        } else {
            queue = Volley.newRequestQueue(context);
        }

        newRegUrl = BuildUtils.getDomain(context) + "/api/v1/user";

        // A JSONException while filling the object is only printed, and the request still goes out
        // with whatever fields were added before it.
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("email", email);
            jsonObj.put("password", password);
            jsonObj.put("name_family", nameFamily);
            jsonObj.put("name_given", nameGiven);
            jsonObj.put("sex", sex);
            jsonObj.put("birthday", birthday);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest putRequest = new JsonObjectRequest(Request.Method.POST, newRegUrl, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null response is handled like a failed post, re-enabling the button so
                        // the user can retry.
                        if (response == null) {
                            ToastUtils.postFailedToast(context);
                            mBtnNewAccount.setEnabled(true);
                        } else {
                            Log.d(TAG, response.toString());

                            try {

                                //ここでWelbyUserIdを取得
                                Integer welvovanUserId = response.getInt("welvovan_user_id");

                                //registration_statusが返却されない場合は1とする
                                Integer registrationStatus = response.isNull("registration_status") ? 1 : response.getInt("registration_status");

                                //一時保持用に使う
                                PreferenceUtils.setString(context, "temporary_email", email);
                                PreferenceUtils.setString(context, "temporary_password", password);

                                //PINコード入力画面に遷移させる
                                Intent i = new Intent(context, PinInputActivity.class);
                                // Besides the stored copy, the password travels to the PIN screen
                                // directly as the "password" extra.
                                i.putExtra("password", password);
                                // CLEAR_TOP removes anything above an existing PinInputActivity in
                                // the task, and finishing this activity afterwards keeps Back from
                                // returning to the filled form.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                NewRegisterActivity.this.finish();

                            } catch (Exception e) {
                                // Any failure in the success path lands here, for example a body
                                // without "welvovan_user_id" making getInt throw; the user then
                                // gets the generic post-failure toast and can press register
                                // again.
                                e.printStackTrace(System.err);
                                mBtnNewAccount.setEnabled(true);
                                ToastUtils.postFailedToast(context);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Error.Response", error.toString());
                // HTTP 400 gets the registration-specific toast; any other status, or no response
                // at all (timeout, no connection, where networkResponse is null), gets the generic
                // post-failure toast.
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    mBtnNewAccount.setEnabled(true);
                    ToastUtils.newRegisterFailedToast(context);
                } else {
                    mBtnNewAccount.setEnabled(true);
                    ToastUtils.postFailedToast(context);
                }

            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // These headers mark the request body and the expected reply as JSON.
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                byte[] result = null;
                try {
                    // The body is the same jsonObj serialised again as UTF-8 bytes; if that
                    // encoding were unavailable, null would be returned.
                    result = jsonObj.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        // A new queue is created on every register attempt, and the request starts once it is
        // added here.
        queue.add(putRequest);
    }

}
