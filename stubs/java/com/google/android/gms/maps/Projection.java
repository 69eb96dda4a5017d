// Stands in for the Google Maps SDK's Projection: the visible region only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final VisibleRegion region;
    Projection(LatLngBounds bounds) { region = new VisibleRegion(bounds); }
    public VisibleRegion getVisibleRegion() { return region; }
}
