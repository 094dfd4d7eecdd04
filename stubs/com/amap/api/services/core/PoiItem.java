// Stand-in for AMap's SDK (not served here): one place of pois.tsv.
package com.amap.api.services.core;

public class PoiItem {
    final String title, typeDes, provinceName, cityName, cityCode, adName, adCode, snippet;
    final LatLonPoint latLonPoint;

    /** f: one row of pois.tsv (name, type, province, city, citycode, district, adcode, address, lat, lng). */
    PoiItem(String[] f) {
        title = f[0];
        typeDes = f[1];
        provinceName = f[2];
        cityName = f[3];
        cityCode = f[4];
        adName = f[5];
        adCode = f[6];
        snippet = f[7];
        latLonPoint = new LatLonPoint(Double.parseDouble(f[8]), Double.parseDouble(f[9]));
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }
}
