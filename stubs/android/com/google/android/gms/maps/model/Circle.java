// Stand-in for Google Play services' Circle: a circle on a GoogleMap; remove() takes it off the map (nothing is drawn, so its setters change nothing).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> drawnOn;

    /** Made by GoogleMap.addCircle; drawnOn is the map's collection of circles, which holds this one. */
    public Circle(Collection<Circle> drawnOn) {
        this.drawnOn = drawnOn;
    }

    public void setRadius(double radius) {
    }

    public void setStrokeColor(int color) {
    }

    public void setFillColor(int color) {
    }

    public void setStrokeWidth(float width) {
    }

    public void remove() {
        synchronized (drawnOn) {
            drawnOn.remove(this);
        }
    }
}
