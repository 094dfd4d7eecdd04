// Stand-in for AMap's SDK (not served here): a point described by the nearest place within the radius.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.Collections;
import java.util.List;

/** With no place in range, the text fields are null and the lists empty. pois.tsv has no roads, towns or buildings. */
public class RegeocodeAddress {
    private final List<PoiItem> pois;
    private List<AoiItem> aois = Collections.emptyList();
    private String country, province, city, cityCode, district, adCode, formatAddress;

    RegeocodeAddress(List<PoiItem> near) {
        pois = near;
        if (!near.isEmpty()) {
            PoiItem p = near.get(0);
            aois = Collections.singletonList(new AoiItem(p.getTitle()));
            // The country is fixed here, whereas AMap reports the country its service resolves for
            // the point.
            country = "中国";
            province = p.getProvinceName();
            city = p.getCityName();
            cityCode = p.getCityCode();
            district = p.getAdName();
            adCode = p.getAdCode();
            formatAddress = PoiData.formatAddress(p);
        }
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    /**
     * These four getters always give an empty string in this stub, whereas AMap fills them from
     * its reverse geocode.
     */
    public String getBuilding() {
        return "";
    }

    public String getNeighborhood() {
        return "";
    }

    public String getTownship() {
        return "";
    }

    public String getTowncode() {
        return "";
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<AoiItem> getAois() {
        return aois;
    }

    public List<?> getRoads() {
        return Collections.emptyList();
    }

    public List<?> getCrossroads() {
        return Collections.emptyList();
    }

    public List<?> getBusinessAreas() {
        return Collections.emptyList();
    }
}
