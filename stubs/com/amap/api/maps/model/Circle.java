// Stand-in for AMap's SDK (not served here): a circle on the map (centre, radius in metres, colours, visibility).
package com.amap.api.maps.model;

/**
 * Colours and stroke width are fixed at creation here, while AMap's circle also has setters for
 * them.
 */
public final class Circle {
    private LatLng center;
    private double radius;
    private boolean visible = true;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
