// Stand-in for AMap's SDK (not served here): how the location dot is drawn.
package com.amap.api.maps.model;

/**
 * The style is only stored, and nothing here draws the location dot.
 */
public final class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;
    private int myLocationType = 4;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
