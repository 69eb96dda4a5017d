// Stands in for the Google Maps SDK's GoogleMap (needs Google Play services and a map renderer): keeps the
// camera and the markers it is given, with only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnCameraIdleListener { void onCameraIdle(); }

    /** The markers on the map, in the order they were added. */
    public final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 15f);
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        // Idle is reported at once inside moveCamera, unlike the SDK, which reports it later once
        // the camera stops moving.
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() { return camera; }

    /** What the camera shows: a square of about 0.01 degree per zoom step below 15 around its target. */
    public Projection getProjection() {
        double half = 0.005 * Math.pow(2, 15 - camera.zoom);
        LatLng t = camera.target;
        return new Projection(new LatLngBounds(new LatLng(t.latitude - half, t.longitude - half), new LatLng(t.latitude + half, t.longitude + half)));
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void stopAnimation() {}
    public void resetMinMaxZoomPreference() {}
    public boolean setMapStyle(MapStyleOptions style) { return style != null; }
    /**
     * Only stored, and nothing here calls it, while the SDK calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }

    /** A tap on [marker], as the map hands it to its listener. */
}
