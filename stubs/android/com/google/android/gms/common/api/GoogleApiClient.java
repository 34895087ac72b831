// Stand-in for Google Play services' GoogleApiClient: a type only (the app declares a field of it and never uses it).
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
