// Stand-in for AMap's SDK (not served here): tips from pois.tsv whose name holds the keyword.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        InputtipsQuery q = query;
        PoiData.deliver(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips(q), 1000);
            }
        });
    }

    /** The query's city first; others follow unless the city limit is on. An empty keyword has no tips. */
    private static List<Tip> tips(InputtipsQuery q) {
        List<Tip> inCity = new ArrayList<>(), others = new ArrayList<>();
        if (q.keyword != null && !q.keyword.isEmpty()) {
            for (PoiItem p : PoiData.all()) {
                if (p.getTitle().contains(q.keyword)) {
                    (PoiData.inCity(p, q.city) ? inCity : others).add(new Tip(p));
                }
            }
        }
        if (!q.cityLimit) {
            inCity.addAll(others);
        }
        return inCity;
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> list, int rCode);
    }
}
