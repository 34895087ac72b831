// Stand-in for Google Play services' CircleOptions: centre, radius (metres) and colours of a circle to add to a GoogleMap (none is kept).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
