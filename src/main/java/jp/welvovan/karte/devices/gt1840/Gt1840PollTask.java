/*
 * Timer task that does nothing but cancel itself once the screen is marked finished, is finishing
 * or is destroyed.
 */
package jp.welvovan.karte.devices.gt1840;

import java.util.TimerTask;

/** The GT-1840 screen's poll: runs while the screen waits for the meter and ends with the screen's read or the screen. */
final class Gt1840PollTask extends TimerTask {
    private final Gt1840DataReceiveActivity activity;

    Gt1840PollTask(Gt1840DataReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // cancel stops only later runs; the run in progress simply returns.
        if (activity.finished || activity.isFinishing() || activity.isDestroyed()) {
            cancel();
        }
    }
}
