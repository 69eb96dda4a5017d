// Stands in for the Google Maps SDK's CameraUpdate: a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate { CameraPosition apply(CameraPosition from); }
