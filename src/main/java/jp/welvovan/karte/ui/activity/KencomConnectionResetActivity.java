/*
 * Loads the server's kencom reset page for the patient's devices in a WebView and shows a progress
 * dialog while it loads. Cookies are cleared first, and the page loads only when the network is
 * up. The back key always returns to the home screen rather than the previous one.
 */
package jp.welvovan.karte.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import util.ToastHelper;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.HomeActivity;

public class KencomConnectionResetActivity extends NetworkCheckActivity{
    public ProgressDialog progressDialog;
    public boolean isLoading = false;

    /**
     * Takes the activity as an argument so code holding a reference to it can close its dialog. A
     * null dialog is skipped, and any exception from dismiss is printed rather than thrown.
     */
    public static void dismissProgressDialog(KencomConnectionResetActivity activity) {
        try {
            Dialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkCheckActivity.clearCookies();
        setContentView(R.layout.activity_byod_kencom_connect_reset);
        try {
            // The dialog is created and shown at most once per instance; a failure while showing
            // it is printed and onCreate carries on.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.kencom_loading_message);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When offline, the content view only gets a network-error toast and the WebView is never
        // loaded.
        if(!jp.welvovan.karte.utils.NetworkUtils.isNetworkConnect(this)) {
            View view = findViewById(android.R.id.content);
            if (view != null) {
                ToastHelper.showNetworkError(view);
            }
        }else {
            // The toolbar is hidden, so the web page is shown without it.
            Toolbar toolbar = findViewById(R.id.reset_kencom_toolbar);
            toolbar.setVisibility(View.GONE);
            //init webview
            WebView reseWebView = findViewById(R.id.reset_kencom_web_view);
            // JavaScript is on, and no cache is used, so each reset request goes to the server.
            // Wide viewport with overview mode scales the page to the screen width.
            reseWebView.getSettings().setJavaScriptEnabled(true);
            reseWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            reseWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            reseWebView.getSettings().setLoadWithOverviewMode(true);
            reseWebView.getSettings().setUseWideViewPort(true);
            reseWebView.setVerticalScrollbarOverlay(true);
            reseWebView.setVerticalScrollBarEnabled(false);
            reseWebView.setHorizontalScrollbarOverlay(true);
            reseWebView.setHorizontalScrollBarEnabled(false);

            reseWebView.setWebViewClient(new KencomWebViewClient(this));

            Intent intent = getIntent();
            String token = intent.getStringExtra("ACCESS_TOKEN");
            // The ACCESS_TOKEN extra is appended directly after the reset path; a missing extra
            // becomes the text "null" through String.format.
            String url = String.format("%s/api/v2/patient/devices/kencom/reset%s", "https://app.example", token);

            reseWebView.loadUrl(url);
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always starts HomeActivity, finishes this activity and returns false; every other
        // key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
