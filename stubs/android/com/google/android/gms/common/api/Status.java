// Stand-in for Google Play services' Status: handed to PlaceSelectionListener.onError when a place search finds no place or fails (it carries nothing; the app reads nothing from it).
package com.google.android.gms.common.api;

public final class Status {
}
