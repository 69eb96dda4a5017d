/*
 * A base activity that, on every resume, loads the user id and access token from DatabaseHelper
 * and then checks the session and the app version against the server. A missing token logs out at
 * once. A 4xx answer to the session request sends a message to mHandler, which logs out with the
 * current db, uid and token. The version check compares the installed version name with the
 * server's "latest-version" list; when no entry matches, it opens GoPlayStoreActivity and finishes
 * this screen. logout posts to the server only when a token exists, then clears the local account
 * and preferences and opens LoginActivity.
 */
package jp.welvovan.karte.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HTTPAsyncTask;
import jp.welvovan.karte.ui.activity.login.LoginActivity;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * セッションとバージョンのチェックを行うActivity基底クラス
 */
public abstract class NetwokCheckActivity extends AppCompatActivity {

    /**
     * These fields are reloaded on every onResume; uid stays -1 until the first resume.
     */
    protected DatabaseHelper db = null;
    protected int uid = -1;
    protected String token = null;

    @Override
    public void onResume() {
        super.onResume();

        // A new DatabaseHelper is created on each resume, and the handler's logout uses the most
        // recent one.
        this.db = new DatabaseHelper(this);
        this.uid = db.getUserId();
        try {
            this.token = db.getAccessToken(uid);
        } catch (DatabaseAccessTokenNullException e) {
            // On a missing token, token keeps its previous value, null on first resume. With a
            // null token, logout clears the local account without a server request.
            logout(this, db, uid, this.token);
            return;
        }
        // Both requests go to the thread-pool executor, so they can run at the same time and their
        // results can arrive in either order.
        sessionCheck();
        versionCheck();
    }

    private void sessionCheck() {
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {}
            @Override
            public void onResult(int statusCode, String str) {
                // Any status from 400 to 499, such as 401 or 404, counts as an invalid session. A
                // 5xx answer leaves the user logged in.
                if( statusCode>=400 && statusCode<500 ) {
                    // Any message sent to mHandler triggers logout, so the message code does not
                    // matter.
                    mHandler.sendEmptyMessage(0);
                }
            }
            @Override
            public void onCancel() {}
        };
        try {
            // The token is joined straight onto the path, with no separator added here.
            String url = BuildUtils.getDomain(NetwokCheckActivity.this) + "/api/v1/patient" + token;
            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * バージョンチェック
     */
    private void versionCheck() {
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {}
            @Override
            public void onResult(int statusCode, String str) {
                // Only a 200 answer with a body is checked, so failed or empty answers never
                // redirect.
                if( statusCode==200 && str != null ) {
                    try {
                        JSONObject json = new JSONObject(str);
                        PackageManager pm = getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                        // The installed name is trimmed and lowercased, but server entries are
                        // only lowercased, so an entry with surrounding spaces never matches.
                        String versionName = packageInfo.versionName.trim().toLowerCase();
                        // getJSONArray throws when the key is missing or is not an array; the
                        // catch below handles it and no redirect happens.
                        JSONArray lastestVersions = json.getJSONArray("latest-version");
                        if( lastestVersions != null ) {
                            boolean find = false;
                            // Any one matching entry is enough to skip the redirect. An empty list
                            // leaves find false and triggers the redirect.
                            for (int i = 0; i < lastestVersions.length(); i++) {
                                String lastestVersion = lastestVersions.getString(i);
                                if( lastestVersion.toLowerCase().equals(versionName) ) {
                                    find = true;
                                }
                            }
                            // No redirect happens while GoPlayStoreActivity.isOpenActivity_ is
                            // true.
                            if( !find && !GoPlayStoreActivity.isOpenActivity_ ) {
                                startActivity(new Intent(NetwokCheckActivity.this, GoPlayStoreActivity.class));
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onCancel() {}
        };
        try {
            String url = BuildUtils.getVersionCheckUrl(this);
            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * The Handler is built during field initialisation, so it runs handleMessage on the looper of
     * the thread that constructs the activity.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logout(NetwokCheckActivity.this, db, uid, token);
        }
    };

    /**
     * Uses the db, uid and token passed in rather than the fields, so callers decide which account
     * is logged out.
     */
    protected void logout(final Context context, final DatabaseHelper db, final int uid, final String token) {

        CallBack callback = new CallBack() {

            /** ロゴアウト完了 */
            @Override
            public void onResult(int statusCode, String str) {

                try {
                    if(str == null) {
                        Log.d("NetwokCheckActivity", "result = null");
                    } else {
                        Log.d("NetwokCheckActivity", str);
                    }

                    // Local logout runs only after the server call returns, whatever its status.
                    // With a null token, no request is sent and this runs directly.
                    db.logoutAccount(uid);

                    // Removes every entry kept by PreferenceUtils, not only the ones tied to the
                    // session.
                    PreferenceUtils.removeAll(context);

                    goToLogin();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /** 実行前途中 */
            @Override
            public void onProgress() { }

            /** キャンセル */
            @Override
            public void onCancel() {
            }
        };

        if(token != null) {
            try {
                String url = BuildUtils.getDomain(context) + "/api/v1/patient/logout" + token;
                HTTPAsyncTask asyncTask = new HTTPAsyncTask(context, callback, null, null, "POST");
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            // A status of 0 with a null body means no request was sent. The callback logs "result
            // = null" and goes on with the local logout.
            callback.onResult(0, null);
        }
    }

    protected void goToLogin() {

        Intent i1 = new Intent(getApplicationContext(), LoginActivity.class);
        i1.setAction(Intent.ACTION_MAIN);
        i1.addCategory(Intent.CATEGORY_HOME);
        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the flags from this last setFlags call take effect. NEW_TASK with CLEAR_TASK starts
        // LoginActivity in a fresh task and removes the activities already in it.
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i1);
        // Finishes this activity after starting LoginActivity.
        finish();
    }
}
