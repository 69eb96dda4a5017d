/*
 * Takes all behavior from BaseActivity and overrides only the preferences name and the device name
 * that BaseActivity asks its subclasses for.
 */
package bluetooth;

import arklaysupport.BaseActivity;

/** Base of the Sanwa Neo α / i screens: the Arkray meter plumbing, with the pairing kept in "SanwaData". */
public class BaseDeviceActivity extends BaseActivity {

    @Override
    protected String prefsName() {
        return "SanwaData";
    }

    @Override
    protected String deviceName() {
        return "GlutestNeoAlpha";
    }
}
