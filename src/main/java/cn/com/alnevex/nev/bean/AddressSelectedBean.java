/*
 * Holds one common-address request. Gson fills it from the page's JSON, the setters can override
 * type, token and active, and toParam flattens everything into a string map for a form request.
 */
package cn.com.alnevex.nev.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The common address the page asks to add or edit (parsed from its JSON with Gson).
 */
public class AddressSelectedBean implements Serializable {
    private String type;
    private String token;
    private String active;
    private String addrId;
    private String name;
    private double lat;
    private double lng;

    public void setType(String type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAddrId() {
        return addrId;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * The fields as request parameters; unset texts are left out.
     */
    public Map<String, String> toParam() {
        Map<String, String> map = new HashMap<>();
        // Key and value pairs. A null value is skipped below, so a missing addrId, for example,
        // produces no "addrId" key rather than the text "null".
        String[][] texts = {{"type", type}, {"token", token}, {"active", active}, {"addrId", addrId}, {"name", name}};
        for (String[] pair : texts) {
            if (pair[1] != null) {
                map.put(pair[0], pair[1]);
            }
        }
        // Coordinates are always sent. An absent lat or lng stays 0.0 and becomes "0.0"; lat 29.56
        // becomes "29.56".
        map.put("lat", String.valueOf(lat));
        map.put("lng", String.valueOf(lng));
        return map;
    }
}
