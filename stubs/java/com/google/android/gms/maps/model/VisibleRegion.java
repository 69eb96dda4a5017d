// Stands in for the Google Maps SDK's VisibleRegion.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;
    public VisibleRegion(LatLngBounds bounds) { latLngBounds = bounds; }
}
