// Stand-in for AMap's SDK (not served here): a place name (or address) to find, in a city ("" = anywhere).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String locationName, city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
