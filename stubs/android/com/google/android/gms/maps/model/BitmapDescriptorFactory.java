// Stand-in for Google Play services' BitmapDescriptorFactory: makes marker images from drawable resource ids (the id is kept, nothing is decoded).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
