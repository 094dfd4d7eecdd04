// Stand-in for AMap's SDK (not served here): receives location answers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation amapLocation);
}
