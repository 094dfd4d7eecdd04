// Stand-in for AMap's SDK (not served here): answers from Android's last known fix on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

/**
 * Answers each start once, on the main looper, from Android's last known fix, and takes the city
 * code of the nearest place within 100 km; AMap's client locates through its own service and
 * repeats at the option's interval.
 */
public class AMapLocationClient {
    /** A fix within this many metres of a known place takes that place's city code. */
    private static final double CITY_RANGE = 100000;
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(locate());
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocation answer = new AMapLocation("lbs");
        try {
            for (String provider : option.getLocationMode().providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    answer = new AMapLocation(fix);
                    PoiItem place = PoiData.nearest(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), CITY_RANGE);
                    if (place != null) {
                        answer.cityCode = place.getCityCode();
                    }
                    return answer;
                }
            }
            answer.errorCode = 13;
            answer.errorInfo = "定位失败，没有可用的定位结果";
        } catch (SecurityException e) {
            answer.errorCode = 12;
            answer.errorInfo = "缺少定位权限";
        }
        return answer;
    }
}
