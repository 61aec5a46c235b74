// Stand-in for Google Play services, which cannot be had here (see README): only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator with 256 dp tiles: the region the camera shows in the map view's size. */
public class Projection {
    private final VisibleRegion region;

    Projection(CameraPosition camera, View area) {
        double world = 256 * area.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double halfWidth = area.getWidth() / 2.0 / world;
        double halfHeight = area.getHeight() / 2.0 / world;
        double x = (camera.target.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        LatLng southwest = new LatLng(latitude(y + halfHeight), (x - halfWidth) * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - halfHeight), (x + halfWidth) * 360 - 180);
        region = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
