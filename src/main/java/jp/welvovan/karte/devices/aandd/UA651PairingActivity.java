/*
 * Shows a pairing screen with a looping frame animation and three image buttons, each given a
 * listener that receives this activity. onCreate builds the views and defers the animation start
 * through the handler. onDestroy sets the inherited destroyed flag and releases the inherited
 * connection before calling the superclass.
 */
package jp.welvovan.karte.devices.aandd;

import aa.BaseReceiveActivity;
import common.MedicineFinishExplainPrimaryClickListener;
import common.PairingButtonClickListener;
import common.QrDuplicateConfirmClickListener;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.welvovan.karte.R;

public class UA651PairingActivity extends BaseReceiveActivity {

    public static final int DEFAULT_MODE = 0;

    public ImageView animationView;

    public AnimationDrawable animationDrawable;

    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_combi);
        this.animationView = findViewById(R.id.animationView);
        this.animationView.setBackgroundResource(R.drawable.anim_040);
        // The background must be set first so getBackground returns it; the cast fails if that
        // resource is not an animation list.
        this.animationDrawable = (AnimationDrawable) this.animationView.getBackground();
        ((ImageButton) findViewById(R.id.button1)).setOnClickListener(new MedicineFinishExplainPrimaryClickListener(this, 0));
        ((ImageButton) findViewById(R.id.button2)).setOnClickListener(new PairingButtonClickListener(this));
        ((ImageButton) findViewById(R.id.button3)).setOnClickListener(new QrDuplicateConfirmClickListener(this, 0));
        // Starting an AnimationDrawable inside onCreate may have no effect while the view is
        // unattached, so the start is posted to run on a later pass of this thread's looper.
        this.handler.post(new AnimationStarter());
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        release(connection);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // When the id matches this fixed value the activity backs out, and the item still reaches
        // the superclass.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class AnimationStarter implements Runnable {
        private AnimationStarter() {
        }

        public void run() {
            UA651PairingActivity.this.animationDrawable.start();
        }
    }
}
