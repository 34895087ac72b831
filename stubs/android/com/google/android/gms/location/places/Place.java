// Stand-in for Google Play services' Place: a found place's position and address.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    /** The place's address text, or null when the lookup gave none. */
    CharSequence getAddress();
}
