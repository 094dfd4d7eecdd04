// Stand-in for AMap's SDK (not served here): the area a point lies in (the nearest place of pois.tsv).
package com.amap.api.services.geocoder;

public class AoiItem {
    private final String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
