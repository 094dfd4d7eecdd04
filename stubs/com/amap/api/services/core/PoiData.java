// Stand-in for AMap's SDK (not served here): the search services' places (pois.tsv) and their shared logic.
package com.amap.api.services.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiData {
    private static List<PoiItem> places;

    public static synchronized List<PoiItem> all() {
        if (places == null) {
            List<PoiItem> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiData.class.getResourceAsStream("pois.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) {
                        list.add(new PoiItem(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** Great-circle (Haversine) distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Places within radius metres of centre, nearest first. */
    public static List<PoiItem> near(LatLonPoint centre, double radius) {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : all()) {
            if (distance(centre, p.latLonPoint) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(p -> distance(centre, p.latLonPoint)));
        return found;
    }

    public static PoiItem nearest(LatLonPoint centre, double radius) {
        List<PoiItem> found = near(centre, radius);
        return found.isEmpty() ? null : found.get(0);
    }

    /** An empty or null city matches every place; otherwise its name (with or without 市), city code or adcode. */
    public static boolean inCity(PoiItem p, String city) {
        return city == null || city.isEmpty() || city.equals(p.cityCode) || city.equals(p.adCode)
                || p.cityName.startsWith(city) || city.startsWith(p.cityName);
    }

    /** An empty or null word matches every place; otherwise its name or type must contain it. */
    public static boolean matches(PoiItem p, String word) {
        return word == null || word.isEmpty() || p.title.contains(word) || p.typeDes.contains(word);
    }

    public static String formatAddress(PoiItem p) {
        return p.provinceName + (p.cityName.equals(p.provinceName) ? "" : p.cityName) + p.adName + p.snippet;
    }

    /** The SDK's result code: 1000, or 1804 (network error) while the device has no connection. */
    public static int status(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected() ? 1000 : 1804;
    }

    /** Answers reach the caller on the main looper, as the SDK's callbacks do. */
    public static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
