// Stand-in for AMap's SDK (not served here): geocodes against pois.tsv, answering on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Places in the city whose name holds the query, or that the query names (by name or street
     * address); an exact name comes first. With none, the list is empty; with no network there is
     * no result.
     */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        PoiData.deliver(() -> {
            String name = query.locationName == null ? "" : query.locationName;
            List<GeocodeAddress> found = new ArrayList<>();
            for (PoiItem p : PoiData.all()) {
                String title = p.getTitle();
                if (!name.isEmpty() && PoiData.inCity(p, query.city)
                        && (title.contains(name) || name.contains(title) || name.contains(p.getSnippet()))) {
                    found.add(title.equals(name) ? 0 : found.size(), new GeocodeAddress(p));
                }
            }
            int code = PoiData.status(context);
            if (listener != null) {
                listener.onGeocodeSearched(code == 1000 ? new GeocodeResult(found) : null, code);
            }
        });
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiData.deliver(() -> {
            if (listener != null) {
                RegeocodeAddress address = new RegeocodeAddress(PoiData.near(query.point, query.radius));
                listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
