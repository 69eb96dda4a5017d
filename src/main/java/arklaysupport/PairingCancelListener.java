/*
 * Hides the soft keyboard for the tapped view's window, then stops any scan or connection through
 * closeBle before finishing; the closeBle call in onDestroy then finds nothing left to close.
 */
package arklaysupport;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The end button of the Arkray and Sanwa pairing screens: closes the keyboard and the screen. */
public class PairingCancelListener implements View.OnClickListener {
    private final BaseActivity activity;
    private final InputMethodManager inputMethodManager;

    public PairingCancelListener(BaseActivity activity, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        activity.closeBle();
        activity.finish();
    }
}
