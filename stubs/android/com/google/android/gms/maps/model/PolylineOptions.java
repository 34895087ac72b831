// Stand-in for Google Play services' PolylineOptions: points, width and colour of a line to add to a GoogleMap (none is kept).
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions() {
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
