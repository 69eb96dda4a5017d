/*
 * Relays lifecycle events to a CooperationSettingViewModel: callMethods returns at once for the
 * on-any pass and calls onStart only on ON_START. A non-null MethodCallsLogger must approve the
 * call through approveCall, which keeps an already recorded call from running again.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class CooperationSettingViewModel_LifecycleAdapter implements GeneratedAdapter {

    public final CooperationSettingViewModel mReceiver;

    public CooperationSettingViewModel_LifecycleAdapter(CooperationSettingViewModel receiver) {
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
