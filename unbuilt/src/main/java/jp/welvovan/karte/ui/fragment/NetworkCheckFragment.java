/*
 * Abstract base fragment that gives subclasses a server logout flow. logout builds the patient
 * logout URL from the build's domain and the access token, then POSTs it through HTTPAsyncTask.
 * When the callback gets a non-null response, it marks the user logged out in the database, clears
 * stored preferences, and calls goToLogin. goToLogin opens the login screen as a fresh task and
 * finishes the host activity.
 */
package jp.welvovan.karte.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HTTPAsyncTask;
import jp.welvovan.karte.ui.activity.login.LoginActivity;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.PreferenceUtils;

public abstract class NetworkCheckFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
    }


    /*
     * ログアウト
     * @param  Context context
     * @param  DatabaseHelper db
     * @param  int userId
     * @param  String accessToken
     * @return void
     */
    protected void logout(final Context context, final DatabaseHelper db, final int userId, final String accessToken) {

        // Only onResult does any work; progress and cancel events are ignored.
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int id, String data) {

                // A null response counts as failure, so the local account, preferences and current
                // screen are all kept.
                if (data != null) {

                    try {

                        Log.d("NetwokCheckActivity", data);
                        // The steps run in order: database logout, then preference wipe, then
                        // navigation. An exception in any step skips the later ones and is only
                        // printed.
                        db.logoutAccount(userId);
                        //  会員情報削除
                        PreferenceUtils.removeAll(context);

                        goToLogin();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };

        try {
            String domain = BuildUtils.getDomain(context);
            String url = domain + "/api/v1/patient/logout" + accessToken;

            HTTPAsyncTask asyncTask = new HTTPAsyncTask(context, callback, null, null, "POST");

            // THREAD_POOL_EXECUTOR runs this request alongside other AsyncTasks rather than
            // queuing it behind them on the default serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {

            e.printStackTrace(System.err);
        }
    }

    /**
     * ログイン画面へ遷移
     */
    protected void goToLogin() {

        // Needs the fragment to still be attached, since getActivity is dereferenced here and
        // again for finish.
        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK with CLEAR_TASK starts login as the root of a new task and removes the existing
        // activity stack, so Back cannot return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        getActivity().finish();
    }
}
