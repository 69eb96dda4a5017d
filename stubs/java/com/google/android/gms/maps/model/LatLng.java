// Stands in for the Google Maps SDK's LatLng.
package com.google.android.gms.maps.model;

import java.io.Serializable;

public final class LatLng implements Serializable {
    public final double latitude;
    public final double longitude;
    /**
     * Kept unclamped, unwrapped, unlike the SDK.
     */
    public LatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
    @Override public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
