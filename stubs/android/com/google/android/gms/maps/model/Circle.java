// Stand-in for Google Play services' Circle: a circle drawn on a GoogleMap; its setters change it in place and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> drawnOn;
    private LatLng center;
    private double radius;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;

    /** Made by GoogleMap.addCircle; drawnOn is the map's collection of circles, which holds this one. */
    public Circle(CircleOptions options, Collection<Circle> drawnOn) {
        this.drawnOn = drawnOn;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void remove() {
        synchronized (drawnOn) {
            drawnOn.remove(this);
        }
    }
}
