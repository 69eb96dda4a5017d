// Stands in for the Google Maps SDK's UiSettings: the switches the app sets.
package com.google.android.gms.maps;

/**
 * The setters here only store the flag, unlike the Maps SDK, where they show or hide the map's
 * controls.
 */
public class UiSettings {
    private boolean mapToolbar = true, myLocationButton = true, compass = true, indoorLevelPicker = true, zoomControls;
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean b) { mapToolbar = b; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public void setIndoorLevelPickerEnabled(boolean b) { indoorLevelPicker = b; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
}
