// Stand-in for AMap's SDK (not served here): a camera move, to a point and zoom or to fit bounds.
package com.amap.api.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Web Mercator y of a latitude, in radians of the 2π-wide world. */
    static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /** The camera this update asks for on a map of the view's size (the screen's before layout). */
    CameraPosition positionIn(View view) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int w = inner(view.getWidth() > 0 ? view.getWidth() : dm.widthPixels);
        int h = inner(view.getHeight() > 0 ? view.getHeight() : dm.heightPixels);
        double zoomX = Math.log(w * 360.0 / 256 / (ne.longitude - sw.longitude)) / Math.log(2);
        double zoomY = Math.log(h * 2 * Math.PI / 256 / (mercatorY(ne.latitude) - mercatorY(sw.latitude))) / Math.log(2);
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(centre, (float) Math.min(zoomX, zoomY));
    }

    /** The size left inside the padding; a padding that leaves nothing is dropped. */
    private int inner(int size) {
        return size > 2 * padding ? size - 2 * padding : size;
    }
}
