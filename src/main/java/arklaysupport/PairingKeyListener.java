/*
 * Key listener for the PIN field that hides the soft keyboard from the field's window when Enter
 * is released.
 */
package arklaysupport;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The PIN field of the Arkray and Sanwa pairing screens: Enter closes the keyboard. */
public class PairingKeyListener implements View.OnKeyListener {
    private final BaseActivity activity;
    private final InputMethodManager inputMethodManager;

    public PairingKeyListener(BaseActivity activity, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Enter is consumed. The key-down and every other key return false, so
        // the field still gets typed digits.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
