/*
 * Shows a settings web page in a WebView beside a switch that turns Google Fit linking on or off.
 * onCreate restores the switch from the status stored by GoogleFitServer, configures the WebView
 * and its client, then loads the page URL from the intent with the stored user's access token
 * appended. Turning the switch on builds a GoogleApiClient into the static
 * GoogleFitServer.googleApiClient and connects it. onConnected then launches Google sign-in, and
 * onActivityResult either records the linked status after a successful sign-in or reconnects after
 * a resolved connection failure. One progress dialog covers the initial page load.
 */
package jp.welvovan.karte.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.services.GoogleFitServer;
import jp.welvovan.karte.ui.fragment.BaseFragment;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.ToastUtils;

public class SettingWebViewWithGooglefitActivity extends NetwokCheckActivity {

    /**
     * These request codes link each startActivityForResult call to its branch in onActivityResult:
     * RC_SIGN_IN for the sign-in screen and REQUEST_OAUTH for a connection-failure resolution.
     */
    public static final int RC_SIGN_IN = 88;
    public static final int REQUEST_OAUTH = 99;

    private static final String TAG = SettingWebViewWithGooglefitActivity.class.getSimpleName();

    /**
     * Created lazily by showLoadingDialog and never set back to null, so the dialog is shown at
     * most once per activity instance.
     */
    private ProgressDialog dialog;
    private Switch googlefitSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_googlefit);

        showLoadingDialog();

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.back);

        // The page URL and a string resource id that picks the toolbar title; a missing id
        // defaults to 0, which matches no case in setTitleByType, so the title text is then left
        // as it is.
        String url = getIntent().getStringExtra("setting_url");
        int resId = getIntent().getIntExtra("setting_url_literal", 0);

        googlefitSwitch = findViewById(R.id.switch1);
        // Checking the switch only starts the sign-in flow; the stored status turns true later, in
        // onActivityResult, once sign-in succeeds.
        googlefitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){

                    buildFitnessClient();

                }else {
                    // Only the off state is stored here; the on state is stored in onActivityResult
                    // once Google sign-in succeeds.
                    GoogleFitServer.setGogoleFitStatus(getApplicationContext(), false);
                }
            }
        });

        // The listener is already attached, so if the stored status is true this change from
        // unchecked fires it and starts buildFitnessClient right away.
        googlefitSwitch.setChecked(GoogleFitServer.getGoogleFitStatus(getApplicationContext()));


        WebView webView = findViewById(R.id.webView);

        // Assumes the toolbar's first child is a TextView; any other view type throws
        // ClassCastException here.
        TextView tv = (TextView) toolbar.getChildAt(0);

        setTitleByType(this, tv, resId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        webView.getSettings().setJavaScriptEnabled(true);

        // キャッシュは取得しない。
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 文字のエンコードはUTF-8に設定
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // OverviewModeを許可する
        webView.getSettings().setLoadWithOverviewMode(true);
        // ワイドビューポートを許可する
        webView.getSettings().setUseWideViewPort(true);


        // ローカルストレージを有効にする。
        webView.getSettings().setDomStorageEnabled(true);

        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);

        // アプリケーションキャッシュは無効化する。
        webView.getSettings().setAppCacheEnabled(false);

        // Keeps same-host links inside the WebView, sends others out as ACTION_VIEW intents, and
        // hides the loading dialog when a page finishes or fails.
        webView.setWebViewClient(new WebViewClient() {
            /**
             * {@inheritDoc}
             *
             * @param view
             * @param url
             */
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself. That is what
                // happens when the error page is caught or an external app is started.
                boolean returnValue = true;
                // A URL that contains both the app's domain and the error literal, after
                // lowercasing, is treated as a server error page: a network-error toast is shown
                // and the page is not loaded.
                if (url.toLowerCase().contains(BuildUtils.getDomain(SettingWebViewWithGooglefitActivity.this)) && url.toLowerCase().contains(SettingWebViewWithGooglefitActivity.this.getString(R.string.literal_error))){
                    showAlert(SettingWebViewWithGooglefitActivity.this);
                } else {
                    try {
                        // A URL with no scheme or no host makes getScheme() or getHost() return
                        // null, and the resulting exception is caught below, so the WebView's
                        // default handling still applies.
                        Uri targetUrl = Uri.parse(url);
                        // 自作URLスキームの場合
                        if (targetUrl.getScheme().equals("outside")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, targetUrl);
                            startActivity(intent);
                        } else {
                            Uri base = Uri.parse(BuildUtils.getDomain(SettingWebViewWithGooglefitActivity.this));
                            if (!targetUrl.getHost().equals(base.getHost())) {
                                /**
                                 * 1. 現在のActivityのURL(Startup URL)からURLの取得
                                 * 2. 取得したURL（ドメイン部分）とクリックされたURLが異なる場合、ブラウザとして別アプリを起動
                                 */
                                Intent intent = new Intent(Intent.ACTION_VIEW, targetUrl);
                                startActivity(intent);
                            } else {
                                // The default WebViewClient returns false here, so the WebView
                                // loads same-host pages itself.
                                returnValue = super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        returnValue = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return returnValue;
            }

            /**
             * {@inheritDoc}
             *
             * @param view
             * @param url
             */
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Reaching the dashboard page means the settings flow is done, so the activity
                // closes itself; the comparison is exact against the lowercased URL.
                String urlDashBoard = String.format("%s%s", BuildUtils.getDomain(SettingWebViewWithGooglefitActivity.this), "/user/#/dashboard");

                if (url.toLowerCase().equals(urlDashBoard)) {
                    finish();
                }

                // Runs even after finish() so the dialog does not stay attached to a closing
                // activity.
                dismissLoadingDialog();
            }

            /**
             * {@inheritDoc}
             *
             * @param view
             * @param handler
             * @param host
             * @param realm
             */
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
            }

            /**
             * {@inheritDoc}
             *
             * @param view
             * @param request
             * @param error
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This handler and the HTTP and SSL error handlers below only hide the dialog, so
                // a failed load does not leave the spinner on screen.
                dismissLoadingDialog();
            }

            /**
             * {@inheritDoc}
             *
             * @param view
             * @param request
             * @param errorResponse
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                dismissLoadingDialog();
            }

            /**
             * {@inheritDoc}
             *
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                dismissLoadingDialog();
            }

        });

        String literal = BuildUtils.getDomainLiteral(this);
        // A fixed _ga cookie, with only its domain filled in, is sent as a raw Cookie header on
        // the first request only; later navigations made by the WebView do not carry these
        // headers.
        String cookieString = "[version: 0][name: _ga][value: GA1.2.613944693.1453950121][domain: " + literal + "][path: /][expiry: null]";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", cookieString);

        DatabaseHelper db = new DatabaseHelper(this);

        String token;
        // If no access token is stored, the exception skips loadUrl, so the WebView stays empty
        // and only the dialog is dismissed.
        try {
            String id = db.getUserId();

            token = db.getAccessTokenForList(id);

            // Builds url + "?" + the shared parameter string + token, with nothing placed between
            // the parameter string and the token.
            String URL = String.format("%s?%s%s", url, BaseFragment.makeParameter(this), token);

            webView.loadUrl(URL, headers);
        } catch (DatabaseAccessTokenNullException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }

    }

    private void buildFitnessClient() {

        // Asks for the email address plus write access to four Google Fit data types (activity,
        // body, nutrition and location) in a single sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(
                        new Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                        new Scope("https://www.googleapis.com/auth/fitness.body.write"),
                        new Scope("https://www.googleapis.com/auth/fitness.nutrition.write"),
                        new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .build();

        // Each time the switch is turned on, a new client replaces the shared static one that
        // GoogleFitServer and onActivityResult read, dropping the reference to the previous
        // client.
        GoogleFitServer.googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Fitness.HISTORY_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.i(TAG, "<< onConnected !!! >>");

                        // The sign-in screen is launched only after the client connects, and its
                        // result comes back under RC_SIGN_IN.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleFitServer.googleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);

                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                        Log.i(TAG, "<< onConnectionSuspended !!! >>");

                        // Only logs the cause; nothing here tries to reconnect.
                        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                            Log.i(TAG, "<< Connection lost.  Cause: Network Lost. >>");
                        } else if (cause
                                == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                            Log.i(TAG, "<< Connection lost.  Reason: Service Disconnected >>");
                        }

                    }

                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {

                        try {
                            // Lets Play services show a fix, such as picking an account; a
                            // RESULT_OK comes back under REQUEST_OAUTH, which connects again and
                            // so reaches onConnected.
                            result.startResolutionForResult(SettingWebViewWithGooglefitActivity.this, REQUEST_OAUTH);
                        } catch (IntentSender.SendIntentException e) {
                            Log.v(TAG, "<< Exception connecting to the fitness service : " + e.getMessage() + " >>");
                        }

                    }
                })
                .build();

        // SIGN_IN_MODE_OPTIONAL lets the client connect without a signed-in account, so
        // onConnected can run and then start the explicit sign-in.
        if (!GoogleFitServer.googleApiClient.isConnected()){
            GoogleFitServer.googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A cancelled or failed sign-in records nothing, so the stored status stays as it
                // was even though the switch shows checked.
                if (result.isSuccess()){
                    GoogleSignInAccount acct = result.getSignInAccount();

                    System.err.println("name:" + acct.getDisplayName());
                    System.err.println("mail:" + acct.getEmail());

                    GoogleFitServer.setGogoleFitStatus(getApplicationContext(), true);

                    if (GoogleFitServer.googleApiClient.isConnected()){
                    }

                }
                break;
            case REQUEST_OAUTH:
                // Only a successful resolution retries the connection; a cancelled one leaves the
                // client disconnected with no further step.
                if (resultCode == RESULT_OK) {
                    if (!GoogleFitServer.googleApiClient.isConnected()) {
                        GoogleFitServer.googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {

        // Sends a screen view named after this class to the Analytics tracker, then logs a
        // same-named AppsFlyer event.
        super.onStart();

        // Get tracker.
        Tracker tracker = ((Application) getApplication()).getTracker();

        // Set screen name.
        tracker.setScreenName(getClass().getName());

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The event carries no values; the map is empty.
        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(this, getClass().getName(), eventValue);
    }

    /**
     * Maps the settings-page resource id passed in the intent to its toolbar title; any id not
     * listed, including 0, leaves the TextView unchanged.
     */
    public static void setTitleByType(Context context, TextView tv, int resId) {

        switch (resId) {

            case R.string.setting_account:

                setText(context, tv, R.string.action_settings2);

                break;

            case R.string.setting_action_setting:

                setText(context, tv, R.string.action_settings3);

                break;

            case R.string.setting_group_setting:

                setText(context, tv, R.string.action_settings4);

                break;

            case R.string.setting_disclosure:

                setText(context, tv, R.string.action_settings5);

                break;

            case R.string.setting_devices:

                setText(context, tv, R.string.action_settings6);

                break;

            case R.string.setting_delivery:

                setText(context, tv, R.string.action_settings8);

                break;

        }

    }

    /**
     * Sets the title text from the resource id and styles it as bold black.
     */
    public static void setText(Context context, TextView tv, int titleId) {

        tv.setText(context.getString(titleId));
        tv.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        tv.setTypeface(null, Typeface.BOLD);

    }

    /**
     * アラートの表示
     *
     * @param context
     */
    private void showAlert(Context context) {
        // Reports the error page as a network error through the shared toast helper.
        ToastUtils.networkErrorToast(context);
    }

    /**
     * Any exception raised while showing the dialog, for example when the window cannot display
     * it, is caught and printed so loading still continues.
     */
    public void showLoadingDialog() {

        try {

            if (dialog == null) {

                dialog = new ProgressDialog(this);
                dialog.setTitle(R.string.dialog_now_connect);
                dialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Safe to call several times, since dismissing a dialog that is already hidden does nothing,
     * so every load and error callback can call it without checking.
     */
    public void dismissLoadingDialog() {

        try {

            if (dialog != null) {
                dialog.dismiss();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

}
