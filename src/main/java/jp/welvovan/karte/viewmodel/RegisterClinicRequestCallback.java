/*
 * A CallBack that maps only the HTTP status of the registration call onto the view model's
 * listener. The body is ignored, and nothing happens when no listener is set.
 */
package jp.welvovan.karte.viewmodel;

import jp.welvovan.karte.network.CallBack;

/**
 * Answer of POST /api/v2/patient/familydoctor: a 2xx status means the clinic is registered
 * (onFinish); any other answer reaches the listener as onSuccess, which the screen reports as a
 * failed registration.
 */
public class RegisterClinicRequestCallback implements CallBack {

    private final RegisterClinicViewModel model;

    public RegisterClinicRequestCallback(RegisterClinicViewModel model) {
        this.model = model;
    }

    @Override
    public void onResult(int code, String message) {
        if (model.listener == null) return;
        // Example: 201 or 204 counts as registered, while 400 or 500 takes the other branch.
        if (code >= 200 && code < 300) {
            model.listener.onFinish();
        } else {
            model.listener.onSuccess();
        }
    }

    @Override
    public void onComplete() {
    }
}
