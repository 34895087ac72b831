// Small replacement for delight-im's SimpleLocation: the newest known position from the platform LocationManager (GPS or network), 0 when there is none.
package im.delight.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * getLatitude/getLongitude give the newest (by fix time) of the GPS and network providers' last
 * known locations and any location received since beginUpdates; 0 when there is none or the
 * location permission is missing. beginUpdates asks both providers for updates (delivered on the
 * main thread); endUpdates stops them.
 */
public class SimpleLocation {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private volatile Location received;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            received = location;
        }
    };

    public SimpleLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public double getLatitude() {
        Location newest = newest();
        return newest == null ? 0 : newest.getLatitude();
    }

    public double getLongitude() {
        Location newest = newest();
        return newest == null ? 0 : newest.getLongitude();
    }

    public void beginUpdates() {
        if (locationManager == null) {
            return;
        }
        for (String provider : PROVIDERS) {
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException unavailable) {
                // no permission, or no such provider on this device
            }
        }
    }

    public void endUpdates() {
        if (locationManager == null) {
            return;
        }
        try {
            locationManager.removeUpdates(listener);
        } catch (SecurityException | IllegalArgumentException ignored) {
            // nothing was registered
        }
    }

    private Location newest() {
        Location newest = received;
        if (locationManager == null) {
            return newest;
        }
        for (String provider : PROVIDERS) {
            Location known;
            try {
                known = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException unavailable) {
                continue;
            }
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        return newest;
    }
}
