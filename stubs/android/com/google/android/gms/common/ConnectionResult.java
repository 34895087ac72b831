// Stand-in for Google Play services' ConnectionResult: the result code meaning "Play services are usable".
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
