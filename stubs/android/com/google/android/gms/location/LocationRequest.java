// Stand-in for Google Play services' LocationRequest: a type only (the app declares a field of it and never uses it).
package com.google.android.gms.location;

public class LocationRequest {
}
