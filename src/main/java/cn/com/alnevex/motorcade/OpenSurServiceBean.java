/*
 * Data holder for a pop flag, a latitude/longitude pair and a list of function entries. Each entry
 * has an int enable value, page, type and badge strings, and a string-to-string parameter map. The
 * accessors do no checks, so every reference stays null until it is set. All classes are
 * Serializable, so the List and Map implementations stored in them must be serializable too.
 */
package cn.com.alnevex.motorcade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The page's "openSurService" request: how the service screen opens, the car's location and the
 * services offered there.
 */
public class OpenSurServiceBean implements Serializable {
    private boolean pop;
    private LocationBean location;
    private List<FunctionBean> funcs;

    public boolean isPop() {
        return pop;
    }

    public void setPop(boolean pop) {
        this.pop = pop;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public List<FunctionBean> getFuncs() {
        return funcs;
    }

    public void setFuncs(List<FunctionBean> funcs) {
        this.funcs = funcs;
    }

    public static class LocationBean implements Serializable {
        /**
         * Both coordinates stay 0.0 until set.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    public static class FunctionBean implements Serializable {
        /**
         * Stored as an int, 0 until set; nothing here limits its values.
         */
        private int enable;
        private String page;
        private String type;
        private String badge;
        /**
         * Null when never set, so readers must check it before iterating.
         */
        private Map<String, String> param;

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public Map<String, String> getParam() {
            return param;
        }

        public void setParam(Map<String, String> param) {
            this.param = param;
        }
    }
}
