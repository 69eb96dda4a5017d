/*
 * Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (RxPermissions library, not served here).
 * Only the members the app calls. It answers from the permissions the host has already granted
 * (under Robolectric: ShadowApplication.grantPermissions) and shows no system request dialog.
 */
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity host() {
        return activity != null ? activity : fragment.requireActivity();
    }

    /** One combined result for all permissions: granted when every one is granted. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        // With no permissions this emits one granted result with an empty name, where the library
        // throws IllegalArgumentException.
        return Observable.fromCallable(() -> {
            Activity a = host();
            boolean granted = true;
            boolean rationale = false;
            StringBuilder name = new StringBuilder();
            for (String p : permissions) {
                if (name.length() > 0) name.append(", ");
                name.append(p);
                if (ContextCompat.checkSelfPermission(a, p) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= ActivityCompat.shouldShowRequestPermissionRationale(a, p);
                }
            }
            return new Permission(name.toString(), granted, rationale);
        });
    }
}
