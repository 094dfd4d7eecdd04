/*
 * Tracks the best known device location. updateGPSLocation subscribes this listener to the GPS and
 * network providers, and each fix it then receives is merged into mLocation through better().
 * getBestLocation works without that subscription: it starts from mLocation and merges in the
 * last-known fix of every enabled provider. better() is the single rule for picking a fix, so
 * callbacks and queries agree on which location wins.
 */
package cn.com.alnevex.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GPSLocationProvider implements LocationListener {
    /**
     * 120000 ms; fixes whose times differ by no more than this count as simultaneous and are
     * compared by accuracy instead.
     */
    private static final long SAME_TIME_MS = 2 * 60 * 1000;
    private final LocationManager mLocationManager;
    /**
     * Null until the first onLocationChanged; written only by the listener callbacks.
     */
    private Location mLocation;

    public GPSLocationProvider(Activity activity) {
        mLocationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 向GPS和网络定位请求位置更新（需已获得定位权限）
     */
    public void updateGPSLocation() {
        if (mLocationManager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // Asks for updates at most every 5000 ms or every 10 m moved, delivered on the
                    // main looper, so onLocationChanged always runs on the main thread.
                    mLocationManager.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                InCallLog.e("GPSLocationProvider", e.toString());
            }
        }
    }

    /**
     * @return 已知位置中最新的一个（时间相近时取精度较高者），没有时为null
     */
    public Location getBestLocation() {
        Location best = mLocation;
        if (mLocationManager != null) {
            // getProviders(true) lists only enabled providers; a disabled provider's last fix is
            // never considered.
            for (String provider : mLocationManager.getProviders(true)) {
                try {
                    best = better(best, mLocationManager.getLastKnownLocation(provider));
                } catch (SecurityException e) {
                    InCallLog.e("GPSLocationProvider", e.toString());
                }
            }
        }
        return best;
    }

    /**
     * Picks the newer fix unless the two are within SAME_TIME_MS, then the more accurate one.
     * Example: current at t=0 with 20 m accuracy, other at t=60 s with 5 m gives delta 60000,
     * inside the window, so other wins on accuracy; other at t=200 s wins on time whatever its
     * accuracy. Equal accuracy keeps current, and a null on either side returns the other
     * argument.
     */
    private static Location better(Location current, Location other) {
        if (other == null) return current;
        if (current == null) return other;
        long delta = other.getTime() - current.getTime();
        if (delta > SAME_TIME_MS) return other;
        if (delta < -SAME_TIME_MS) return current;
        return other.getAccuracy() < current.getAccuracy() ? other : current;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = better(mLocation, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
