/*
 * Runs the new-user registration pages inside a WebView and watches them for lost network.
 * onCreate calls setWebView, which sets up the toolbar and the WebView with its listeners, builds
 * the token and Cookie header, and loads the first URL. The toolbar title, set through setText,
 * acts as the page state: onPageFinished changes it by URL, and the touch listener, onLoadResource
 * and onReceivedError read it to decide whether to warn about lost network. The fields token and
 * extraHeaders are reused whenever the client loads the group confirm page. Once the dashboard URL
 * loads after the complete page, goMain hands control to LoginActivity.
 */
package jp.welvovan.karte.ui.activity.login;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.growthpush.GrowthPush;

import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.constants.Constants;
import jp.welvovan.karte.ui.fragment.BaseFragment;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.PreferenceUtils;

public class NewUserWebViewActivity extends AppCompatActivity {

    /** TAG */
    @SuppressWarnings("unused")
    private static final String TAG = NewUserWebViewActivity.class.getSimpleName();

    private WebView webView;
    /**
     * Headers sent with every loadUrl in this class; it holds only the Cookie header and stays
     * null until the end of setWebView.
     */
    private Map<String, String> extraHeaders;
    /**
     * Query fragment of the form "&access_token=...", appended to the first URL and to every group
     * confirm URL.
     */
    private String token;
    /**
     * The toolbar's first child; the cast requires it to be a TextView. Its text is the state that
     * the listeners compare with action_settings4, 9 and 10.
     */
    private TextView tvTitle;
    /**
     * True while a network-error toast is on screen; the toast's detach callback clears it, so
     * only one toast shows at a time.
     */
    private boolean isShownDialog;
    /**
     * While true, onPageFinished skips its same-domain offline branch; the onReceivedError toast
     * clears it when it leaves the screen.
     */
    private boolean isShownDialogAndNeedToStop;
    /**
     * Keeps showNetworkOfflineDialog from opening a second dialog on repeated touches; it is
     * cleared only when OK is pressed with the network back.
     */
    private boolean isDisConnectedToNetwork;
    /**
     * Starts at Constants.NEW_USER_COUNT_TO_BE_OFFLINE. Each offline dialog adds one only while
     * the value still equals that start. onPageFinished reloads the register page once when it
     * equals NEW_USER_COUNT_TO_RELOAD, then adds one so the reload does not repeat.
     */
    private int countToBeOffline;
    /**
     * Resource id from the "setting_url_literal" extra, or 0 when the extra is absent; it is used
     * only to pick the first title.
     */
    private int resId;

    /** ダイアログ */
    private ProgressDialog dialog;

    /**
     * Posts the offline dialogs from onPageFinished to the main thread, so they open after the
     * current WebView callback returns.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHandler and countToBeOffline are assigned after the load starts. WebView callbacks are
        // delivered on the main thread, so none can run before onCreate returns.
        setWebView();
        mHandler = new Handler();
        countToBeOffline = Constants.NEW_USER_COUNT_TO_BE_OFFLINE;
    }

    /**
     * Must run once, before any callback, because it creates tvTitle, extraHeaders and token,
     * which every listener below reads.
     */
    private void setWebView() {
        setContentView(R.layout.activity_web_view);
        /** ActionBarの設定 */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Base page URL; if the extra is missing, String.format renders it as "null" in
        // completeUrl.
        String url = getIntent().getStringExtra("setting_url");
        resId = getIntent().getIntExtra("setting_url_literal", 0);
        webView = findViewById(R.id.webView);
        tvTitle = (TextView) toolbar.getChildAt(0);
        // Only R.string.new_user_registers starts with the action_settings9 title, under which
        // offline touches open the dialog. Any other id, including 0, starts with
        // action_settings4.
        if (resId != R.string.new_user_registers) {
            setText(R.string.action_settings4);
        } else {
            setText(R.string.action_settings9);
        }
        if (Build.VERSION.SDK_INT >= 19) {
        }
        // LOAD_NO_CACHE with the app cache turned off sends every load to the network, which is
        // why so many callbacks below check connectivity.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setAppCacheEnabled(false);
        // While the title is action_settings9 or 10 and there is no network, returning true
        // consumes the touch so the page never gets it, and the offline dialog opens. Returning
        // false lets the WebView handle the touch normally.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((tvTitle.getText().equals(getString(R.string.action_settings9)) || tvTitle.getText().equals(getString(R.string.action_settings10))) && !NetworkUtils.isNetworkConnect(NewUserWebViewActivity.this)) {
                    showNetworkOfflineDialog(NewUserWebViewActivity.this);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                return super.onJsAlert(webView, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
            }

            // Returning true marks the console message as handled, so the WebView does not report
            // page console output itself.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                if (NetworkUtils.isNetworkConnect(getApplicationContext())) {
                    try {
                        Uri uri = Uri.parse(url);
                        Uri currentUri = Uri.parse(BuildUtils.getDomain(NewUserWebViewActivity.this));
                        // 外部ドメインはブラウザで開く
                        if (!uri.getHost().equals(currentUri.getHost())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Masks the token before logging: "…?a=1&access_token=abc&b=2" is logged as
                // "…?a=1&access_token=***&b=2", because the pattern stops at & or #.
                Log.d("URL >>", url.replaceAll("access_token=[^&#]*", "access_token=***"));
                Context context = getApplicationContext();
                // Runs only below Android M; from API 23 on, the onReceivedError overload below
                // reports failed loads instead.
                if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    boolean isNetworkConnect = NetworkUtils.isNetworkConnect(context);
                    boolean isTyped = false;
                    if (tvTitle.getText().equals(getString(R.string.action_settings9)) || tvTitle.getText().equals(getString(R.string.action_settings10))) {
                        isTyped = true;
                    }
                    // Offline on a page whose title is neither action_settings9 nor 10: loading
                    // stops, and a single long toast appears unless one is already shown.
                    if (!isNetworkConnect && !isTyped) {
                        view.stopLoading();
                        if (!isShownDialog) {
                            isShownDialog = true;
                            final Toast toast = Toast.makeText(context, R.string.dialog_network_error, Toast.LENGTH_LONG);
                            // トーストが消えたタイミングでフラグを戻す
                            new FrameLayout(context) {
                                {
                                    // Moving the toast's own view into this FrameLayout, and
                                    // making the FrameLayout the toast's view, means
                                    // onDetachedFromWindow fires when the toast leaves the screen,
                                    // which resets isShownDialog for the next error.
                                    addView(toast.getView());
                                    toast.setView(this);
                                }

                                @Override
                                public void onDetachedFromWindow() {
                                    super.onDetachedFromWindow();
                                    isShownDialog = false;
                                }
                            };
                            toast.show();
                        }
                    }
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The branches read the title before the block at the end updates it for this URL.
            // Trace: when domain+"/user/#/register/complete" finishes, the title becomes
            // action_settings10; when domain+"/user/#/dashboard" finishes later, the first branch
            // calls goMain.
            @Override
            public void onPageFinished(WebView view, final String url) {
                final Context context = getApplicationContext();
                if (context != null) {
                    // The loaded URL is lowercased before each comparison, so these matches need
                    // BuildUtils.getDomain to return a lowercase domain.
                    String urlDashBoard = String.format("%s%s", BuildUtils.getDomain(NewUserWebViewActivity.this), "/user/#/dashboard");
                    String urlBack = String.format("%s%s", BuildUtils.getDomain(NewUserWebViewActivity.this), "/user/#/");
                    if (tvTitle.getText().toString().toLowerCase().equals(getString(R.string.action_settings10)) && url.toLowerCase().equals(urlDashBoard)) {
                        goMain();
                    } else if (url.toLowerCase().matches(urlBack)) {
                        if (NetworkUtils.isNetworkConnect(NewUserWebViewActivity.this)) {
                            webView.loadUrl(String.format("%s/user/#/group/confirm/?%s", BuildUtils.getDomain(NewUserWebViewActivity.this), token), extraHeaders);
                        } else {
                            view.stopLoading();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showNetworkOffDialog(NewUserWebViewActivity.this, false);
                                }
                            });
                        }
                    } else if (url.toLowerCase().contains(BuildUtils.getDomain(NewUserWebViewActivity.this)) && !url.toLowerCase().contains("access_token") && !isShownDialogAndNeedToStop) {
                        if (!NetworkUtils.isNetworkConnect(NewUserWebViewActivity.this)) {
                            view.stopLoading();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showNetworkOffDialog(NewUserWebViewActivity.this, true);
                                }
                            });
                        } else {
                            // Online on domain+"/user/#/register" while the title is still
                            // action_settings4, the page reloads once when the counter equals
                            // NEW_USER_COUNT_TO_RELOAD. The increment stops the reload's own
                            // finish from reloading again.
                            if (tvTitle.getText().toString().toLowerCase().equals(getString(R.string.action_settings4))
                                        && (url.toLowerCase().equals(String.format("%s%s", BuildUtils.getDomain(NewUserWebViewActivity.this), "/user/#/register")))) {
                                if (NetworkUtils.isNetworkConnect(context)) {
                                    if (countToBeOffline == Constants.NEW_USER_COUNT_TO_RELOAD) {
                                        webView.reload();
                                        countToBeOffline++;
                                    }
                                }
                            }
                        }
                    } else {
                        super.onPageFinished(view, url);
                    }

                    // The title then follows the URL: "/user/#/register" gives action_settings9,
                    // "/user/#/" gives action_settings4, and "/user/#/register/complete" gives
                    // action_settings10. Any other URL leaves the title unchanged.
                    if (url.toLowerCase().equals(String.format("%s%s", BuildUtils.getDomain(NewUserWebViewActivity.this), "/user/#/register"))) {
                        setText(R.string.action_settings9);
                    } else if (url.toLowerCase().equals(urlBack)) {
                        setText(R.string.action_settings4);
                    } else if (url.toLowerCase().equals(String.format("%s%s", BuildUtils.getDomain(NewUserWebViewActivity.this), "/user/#/register/complete"))) {
                        setText(R.string.action_settings10);
                    }
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            }

            // Called only on API 23 and up. It closes the loading dialog, then applies the same
            // offline and title test as onLoadResource, but without stopping the load. Its toast,
            // on leaving the screen, also clears isShownDialogAndNeedToStop.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                dismissLoadingDialog();
                Context context = getApplicationContext();
                if (context != null) {
                    boolean isNetworkConnect = NetworkUtils.isNetworkConnect(context);
                    boolean isTyped = false;
                    if (tvTitle.getText().equals(getString(R.string.action_settings9)) || tvTitle.getText().equals(getString(R.string.action_settings10))) {
                        isTyped = true;
                    }
                    if (!isNetworkConnect && !isShownDialog && !isTyped) {
                        isShownDialog = true;
                        final Toast toast = Toast.makeText(context, R.string.dialog_network_error, Toast.LENGTH_LONG);
                        new FrameLayout(context){
                            {
                                addView(toast.getView());
                                toast.setView(this);
                            }
                            @Override
                            public void onDetachedFromWindow() {
                                super.onDetachedFromWindow();
                                isShownDialog = false;
                                isShownDialogAndNeedToStop = false;
                            }
                        };
                        toast.show();
                    }
                }
            }

            // HTTP errors here, and SSL errors below, only close the loading dialog.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                dismissLoadingDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                dismissLoadingDialog();
            }
        });

        // Builds the Cookie header value in the bracketed form shown, from a fixed name and value
        // plus the domain from BuildUtils.getDomainLiteral.
        String domain = BuildUtils.getDomainLiteral(this);
        String cookieStr = new StringBuilder().append("[version: 0]")
                .append("[name: ").append("_ga").append("]")
                .append("[value: ").append("GA1.2.613944693.1453950121").append("]")
                .append("[domain: ").append(domain).append("]")
                .append("[path: /")
                .append("][expiry: null]")
                .toString();
        extraHeaders = new HashMap<>();
        extraHeaders.put("Cookie", cookieStr);
        String completeUrl;
        if (getIntent().getStringExtra("access_token") != null) {
            String accessToken = getIntent().getStringExtra("access_token");
            token = String.format("&access_token=%s", accessToken);
            completeUrl = String.format("%s/?%s%s", url, BaseFragment.makeParameter(this), token);
        } else {
            if (token == null) {
                token = String.format("&access_token=%s", PreferenceUtils.getString(this, "temporary_access_token"));
            }
            completeUrl = String.format("%s?%s%s", url, BaseFragment.makeParameter(this), token);
        }
        webView.loadUrl(completeUrl, extraHeaders);
    }

    /**
     * Each time the activity becomes visible, including on return from the background, it sends a
     * screen view named after this class to the app's analytics tracker and an event with the same
     * name to GrowthPush.
     */
    @Override
    public void onStart() {
        super.onStart();

        // GoogleAnalyticsトラッキング送信
        Tracker tracker = ((Application) getApplication()).getTracker();
        tracker.setScreenName(getClass().getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // GrowthPushトラッキング送信
        GrowthPush.getInstance().trackEvent(getClass().getName());
    }

    /**
     * ネットワーク切断時のアラートを表示
     * @param context 現在のコンテキスト
     * @param isNeedToBack バックする必要があるかどうか
     */
    private void showNetworkOffDialog(final Context context, final boolean isNeedToBack) {
        // The dialog cannot be cancelled, so the back key does not close it. The OK listener is
        // replaced after show(), because getButton returns null before that and a DialogInterface
        // listener would always close the dialog. The replacement closes the dialog only when
        // online. With isNeedToBack, it also loads the confirm page, sets the action_settings4
        // title, and raises the counter once from its start value.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_network_error)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnect(context)) {
                    dialog.dismiss();
                }
                if (NetworkUtils.isNetworkConnect(context) && isNeedToBack) {
                    webView.loadUrl(String.format("%s/user/#/group/confirm/?%s", BuildUtils.getDomain(NewUserWebViewActivity.this), token), extraHeaders);
                    setText(R.string.action_settings4);
                    if (countToBeOffline == Constants.NEW_USER_COUNT_TO_BE_OFFLINE) {
                        countToBeOffline++;
                    }
                }
            }
        });
    }

    /**
     * A dialog is built on every call, but it is shown only while isDisConnectedToNetwork is
     * false. It uses the same replaced-button pattern, so OK does nothing until the network
     * returns; then it clears the flag and raises the counter once from its start value.
     */
    private void showNetworkOfflineDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_network_error)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        final AlertDialog dialog = builder.create();
        if (!isDisConnectedToNetwork) {
            dialog.show();
            isDisConnectedToNetwork = true;

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkConnect(context)) {
                        dialog.dismiss();
                        isDisConnectedToNetwork = false;
                        if (countToBeOffline == Constants.NEW_USER_COUNT_TO_BE_OFFLINE) {
                            countToBeOffline++;
                        }
                    }
                }
            });
        }
    }

    /**
     * アクションバーのタイトルのセッター
     *
     * @param id タイトルに使う文字列のリソース
     */
    public void setText(int id) {
        // Besides setting the text, it forces black bold styling on every change. The text it sets
        // is what the other methods compare against.
        tvTitle.setText(getString(id));
        tvTitle.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvTitle.setTypeface(null, Typeface.BOLD);
    }

    /**
     * The back key first steps back through the WebView history; only on the first page does it
     * fall through, which lets the activity close.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ローディングダイアログ表示
     */
    public void showLoadingDialog() {
        // The progress dialog is created on the first call and reused afterwards.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setTitle(R.string.dialog_now_connect);
        }
        dialog.show();
    }

    /**
     * ローディングダイアログ非表示化
     */
    public void dismissLoadingDialog() {
        // Does nothing if showLoadingDialog has never created the dialog, so error callbacks can
        // call it at any time.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * アラート表示
     */
    private void showAlert(Context context) {
        // Shows an alert that cannot be cancelled, using the network-off title and message; OK
        // just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.dialog_netowrk_off_title))
                .setMessage(getString(R.string.dialog_netowrk_off_context))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * メインアクティビティ遷移
     */
    protected void goMain() {
        // Opens LoginActivity with "from_new_user_register" set to true, then finishes this
        // activity. The second setFlags replaces the first, so the intent carries
        // NEW_TASK|CLEAR_TASK, which clears the current task and leaves LoginActivity as its only
        // activity.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_new_user_register", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
