/*
 * Plain holder for one search-list place: its coordinate point from the AMap search library plus a
 * name and a secondary address text, each set and read without checks.
 */
package cn.com.alnevex.nev.bean;

import com.amap.api.services.core.LatLonPoint;

/**
 * One place of a search list: its point, name and address line.
 */
public class PoiBean {
    private LatLonPoint latLonPoint;
    private String name;
    private String subName;

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
