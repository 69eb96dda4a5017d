/*
 * Relays ON_START to a SplashViewModel's onStart and ignores the on-any pass and every other
 * event. If a MethodCallsLogger is given, approveCall gates the call, so one the logger has
 * already recorded is skipped.
 */
package jp.welvovan.karte.presentation.ui.splash;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SplashViewModel_LifecycleAdapter implements GeneratedAdapter {

    public final SplashViewModel mReceiver;

    public SplashViewModel_LifecycleAdapter(SplashViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
        }
    }
}
