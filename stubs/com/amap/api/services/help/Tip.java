// Stand-in for AMap's SDK (not served here): one input tip (a place of pois.tsv, or a keyword without a point).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class Tip {
    private final String name, address;
    private final LatLonPoint point;

    /** A keyword suggestion: a name with no address and no point. */
    Tip(String keyword) {
        name = keyword;
        address = "";
        point = null;
    }

    Tip(PoiItem place) {
        name = place.getTitle();
        address = place.getSnippet();
        point = place.getLatLonPoint();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
