// Stands in for Google Play services' fused location (needs Google Play services): the fused client answers
// from the device's LocationManager (GPS, else network provider), whose location a run or test sets.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
