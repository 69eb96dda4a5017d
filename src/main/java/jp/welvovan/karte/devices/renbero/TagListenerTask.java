/*
 * Runnable that only writes a debug log line naming the class of the listener's activity.
 */
package jp.welvovan.karte.devices.renbero;

import android.util.Log;

/** Run by ResultListener when the NFC reading starts: notes the start off the reader's thread. */
final class TagListenerTask implements Runnable {
    private final ResultListener listener;

    TagListenerTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The tag stays fixed whichever activity the listener holds; only the message names the
        // actual class.
        Log.d("GetNFCDataActivity", "reading started: " + listener.activity.getLocalClassName());
    }
}
