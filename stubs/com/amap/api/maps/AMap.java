// Stand-in for AMap's SDK (not served here): the map's state (markers, circles, camera, location layer, listeners).
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state in memory and draws nothing; a camera move applies at once and fires both
 * change callbacks before returning, so animateCamera does not animate as AMap's does.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    /** How far (dp) from a marker's point a tap still hits it. */
    private static final float TAP_SLOP_DP = 24;
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private float minZoom = 3, maxZoom = 20;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationSource locationSource;
    private Location myLocation;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(View view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning the layer on asks the location source for fixes; turning it off releases it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(location -> myLocation = location);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerOptions o : options) {
            added.add(addMarker(o));
            builder.include(o.getPosition());
        }
        if (moveToCenter && !added.isEmpty()) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        }
        return added;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Every marker on the map, in the order added. */
    public List<Marker> getMapScreenMarkers() {
        // AMap's call returns only the markers inside the current screen, while this one returns
        // them all, in view or not.
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.positionIn(view);
        camera = new CameraPosition(p.target, Math.max(minZoom, Math.min(maxZoom, p.zoom)));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A tap at view pixel (x, y): the topmost marker drawn there gets the click. */
    void tap(float x, float y) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double slop = TAP_SLOP_DP * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            LatLng p = m.getPosition();
            double px = view.getWidth() / 2.0 + (p.longitude - camera.target.longitude) / 360 * scale;
            double py = view.getHeight() / 2.0 - (CameraUpdate.mercatorY(p.latitude) - CameraUpdate.mercatorY(camera.target.latitude)) / (2 * Math.PI) * scale;
            if (Math.hypot(px - x, py - y) <= slop) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                }
                return;
            }
        }
    }
}
