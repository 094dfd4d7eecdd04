// Stand-in for AMap's SDK (not served here): searches pois.tsv by keyword, type, city and distance.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike AMap's PoiSearch, which asks its online service, this stub filters the rows of
     * pois.tsv through PoiData, taking the query and bound as they stand when the call is made.
     */
    public void searchPOIAsyn() {
        Query q = query;
        SearchBound b = bound;
        PoiData.deliver(() -> {
            int code = PoiData.status(context);
            if (listener != null) {
                listener.onPoiSearched(code == 1000 ? new PoiResult(q, search(q, b)) : null, code);
            }
        });
    }

    /**
     * Places matching keyword and type (nearest first within a bound), in the query's city; without
     * the city limit, places elsewhere answer when the city has none. pageNum counts from 0.
     */
    private static ArrayList<PoiItem> search(Query q, SearchBound b) {
        List<PoiItem> found = new ArrayList<>(), inCity = new ArrayList<>();
        for (PoiItem p : b == null ? PoiData.all() : PoiData.near(b.center, b.radius)) {
            if (PoiData.matches(p, q.query) && PoiData.matches(p, q.ctgr)) {
                found.add(p);
                if (PoiData.inCity(p, q.city)) {
                    inCity.add(p);
                }
            }
        }
        if (!inCity.isEmpty() || q.cityLimit) {
            found = inCity;
        }
        int from = Math.min(q.pageNum * q.pageSize, found.size());
        return new ArrayList<>(found.subList(from, Math.min(from + q.pageSize, found.size())));
    }

    public static class Query {
        final String query, ctgr, city;
        int pageSize = 20, pageNum;
        boolean cityLimit;

        public Query(String query, String ctgr) {
            this(query, ctgr, "");
        }

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
