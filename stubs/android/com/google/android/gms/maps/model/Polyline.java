// Stand-in for Google Play services' Polyline: a line added to a GoogleMap (nothing is drawn or kept).
package com.google.android.gms.maps.model;

public final class Polyline {
}
