// Stand-in for AMap's SDK (not served here): tips from pois.tsv whose name or type holds the keyword.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Inputtips {
    private final Context context;
    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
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
            int code = PoiData.status(context);
            if (listener != null) {
                listener.onGetInputtips(code == 1000 ? tips(q) : null, code);
            }
        });
    }

    /**
     * Place types holding the keyword first, as suggestions without a point; then places, the query's
     * city first; others follow unless the city limit is on. An empty keyword has no tips.
     */
    private static List<Tip> tips(InputtipsQuery q) {
        List<Tip> inCity = new ArrayList<>(), others = new ArrayList<>();
        Set<String> types = new LinkedHashSet<>();
        if (q.keyword != null && !q.keyword.isEmpty()) {
            for (PoiItem p : PoiData.all()) {
                if (p.getTypeDes().contains(q.keyword)) {
                    types.add(p.getTypeDes());
                }
                if (p.getTitle().contains(q.keyword)) {
                    (PoiData.inCity(p, q.city) ? inCity : others).add(new Tip(p));
                }
            }
        }
        if (!q.cityLimit) {
            inCity.addAll(others);
        }
        List<Tip> tips = new ArrayList<>();
        for (String type : types) {
            tips.add(new Tip(type));
        }
        tips.addAll(inCity);
        return tips;
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> list, int rCode);
    }
}
