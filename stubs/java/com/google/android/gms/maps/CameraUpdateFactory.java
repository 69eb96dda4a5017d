// Stands in for the Google Maps SDK's CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}
    public static CameraUpdate newLatLng(LatLng target) { return from -> new CameraPosition(target, from.zoom); }
    public static CameraUpdate zoomIn() { return from -> new CameraPosition(from.target, from.zoom + 1); }
    public static CameraUpdate zoomOut() { return from -> new CameraPosition(from.target, from.zoom - 1); }
    /** Centres on the bounds, zoomed so that they fit (see GoogleMap.getProjection). */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        // The padding is ignored here, unlike the SDK, which keeps that margin clear around the
        // bounds.
        return from -> {
            double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
            float zoom = (float) (15 - Math.log(Math.max(span, 1e-6) / 0.01) / Math.log(2));
            return new CameraPosition(b.getCenter(), zoom);
        };
    }
}
