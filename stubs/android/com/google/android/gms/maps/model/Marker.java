// Stand-in for Google Play services' Marker: a marker on a GoogleMap, with the map-unique id ("m0", "m1", ...) it got when added, and its position and icon.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }
}
