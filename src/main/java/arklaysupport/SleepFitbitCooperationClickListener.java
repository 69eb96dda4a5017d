/*
 * A click opens one fixed web address through ACTION_VIEW, so the system chooses the app that
 * shows it. The page is the same whichever screen or view uses this listener.
 */
package arklaysupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The guide button of the glucose meter screens: opens the meter's how-to video. */
public class SleepFitbitCooperationClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int kind;

    public SleepFitbitCooperationClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://healthapp.example/service/movie/")));
    }
}
