/*
 * Click handler for on-screen back buttons.
 */
package listeners;

import android.app.Activity;
import android.view.View;

/** A back button of a device screen: goes back as the system back key does. */
public final class BackButtonListener implements View.OnClickListener {
    private final Activity activity;

    public BackButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // onBackPressed runs the activity's own back handling, including any override, rather than
        // simply finishing it.
        activity.onBackPressed();
    }
}
