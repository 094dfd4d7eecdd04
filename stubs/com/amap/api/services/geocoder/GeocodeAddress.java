// Stand-in for AMap's SDK (not served here): a found place's point, name and full address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

public class GeocodeAddress {
    private final LatLonPoint latLonPoint;
    private final String building, formatAddress;

    GeocodeAddress(PoiItem place) {
        latLonPoint = place.getLatLonPoint();
        building = place.getTitle();
        formatAddress = PoiData.formatAddress(place);
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getBuilding() {
        return building;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
