/*
 * Forwards lifecycle events to an AlbumSelectViewModel: callMethods ignores the on-any pass and
 * calls the receiver's onCreate only for ON_CREATE. When a MethodCallsLogger is supplied, its
 * approveCall must allow the call first, so a call the logger has already recorded is not
 * repeated.
 */
package jp.welvovan.karte.presentation.ui.album_select;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AlbumSelectViewModel_LifecycleAdapter implements GeneratedAdapter {

    public final AlbumSelectViewModel mReceiver;

    public AlbumSelectViewModel_LifecycleAdapter(AlbumSelectViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                mReceiver.onCreate();
            }
        }
    }
}
