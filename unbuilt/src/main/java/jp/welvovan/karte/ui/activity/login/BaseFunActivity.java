/*
 * Base screen for the login area: it plays a slide-out animation whenever a screen finishes,
 * offers a title helper and a push-registration helper, and supplies an editor listener that sends
 * the keyboard's Done action to the subclass. The listener is an inner class, so it reaches the
 * subclass's keyEvent through the activity field. Subclasses decide what each listener name means.
 */
package jp.welvovan.karte.ui.activity.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.growthbeat.Growthbeat;
import com.growthbeat.model.Client;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;

import jp.welvovan.karte.R;

/**
 * FunActivityBaseクラス
 * イベントリスナーの管理をまとめる。
 */
public abstract class BaseFunActivity extends  AppCompatActivity {
	
	public static final String GROWTH_PUSH_SENDER_ID = "";
	
    public static final String GROWTH_PUSH_STAGING_APP_ID = "";
    public static final String GROWTH_PUSH_CREDENTIAL_ID = "";
    public static final String GROWTH_PUSH_PRODUCTION_APP_ID = "";
	
	
	
    private static final String TAG = BaseFunActivity.class.getSimpleName();

    /**
     * Lets the inner TextEditListner call keyEvent on the enclosing activity instance.
     */
    protected BaseFunActivity activity = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the closing animation applies to this activity's exit.
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
    }

    /**
     * TitleBarのセットを行う
     */
    protected void setTitle(String title,boolean isBack) {

        // The framework action bar can be null, so each call is guarded separately. If it is null,
        // the title and back arrow are silently skipped.
        if(getActionBar() != null) {
            getActionBar().setTitle(title);
        }
        if (isBack && getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    

    /**
     * キーイベント
     */
    protected abstract void keyEvent(String caller);


    /**
     * growthPush関連のセットを行う
     */
    protected void setGrowthPush() {

        //  ここからプッシュ通知----------------------------------------------
        Growthbeat.getInstance().initialize(this,
                GROWTH_PUSH_STAGING_APP_ID, GROWTH_PUSH_CREDENTIAL_ID);
        GrowthPush.getInstance().requestRegistrationId(
                GROWTH_PUSH_SENDER_ID, Environment.production);

        // The client id arrives asynchronously and is only logged. Nothing in this class waits for
        // it.
        Growthbeat.getInstance().getClient(new Growthbeat.ClientCallback() {
            @Override
            public void callback(Client client) {
                Log.d(TAG, String.format("clientId is %s", client.getId()));
            }
        });

        // プッシュ通知ここまで----------------------------------------------
    }

    /**
     * TextEditのイベントリスナー
     */
    protected class TextEditListner implements TextView.OnEditorActionListener {

        /**
         * Passed to keyEvent unchanged, so the subclass compares it against the same literal given
         * to the constructor.
         */
        protected String name_ = null;
        public TextEditListner( String name) {
            name_ = name;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean ret = false;
            // Only the Done action is consumed. Any other action returns false and falls through
            // to the view's default handling.
            if(actionId  == EditorInfo.IME_ACTION_DONE){
                activity.keyEvent(name_);
                ret = true;
            }
            return ret;
        }
    }
}
