package com.quadero.keke_g.Gps_Tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position of the device, read once when created from the location providers
 * (GPS, network, passive; the most recent fix wins). Both coordinates are 0.0 when there is
 * no fix or no location permission.
 */
public class GPSTracker {

    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        Location location = lastKnownLocation(context);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The newest last-known fix of the enabled providers, or null. */
    private static Location lastKnownLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                if (!lm.isProviderEnabled(provider)) {
                    continue;
                }
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                System.out.println("GPSTracker no permission for " + provider);
            } catch (Exception e) {
                System.out.println("GPSTracker " + provider + " " + e.getMessage());
            }
        }
        return best;
    }
}
