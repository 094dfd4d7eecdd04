// Stand-in for AMap's SDK (not served here): the mode picks which Android providers are asked, in order.
package com.amap.api.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;

public class AMapLocationClientOption {
    /**
     * Modes here only choose the Android providers asked for a last known fix, while AMap's modes
     * drive its own positioning.
     */
    public enum AMapLocationMode {
        Battery_Saving(NETWORK_PROVIDER, PASSIVE_PROVIDER),
        Device_Sensors(GPS_PROVIDER),
        Hight_Accuracy(GPS_PROVIDER, NETWORK_PROVIDER, PASSIVE_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
