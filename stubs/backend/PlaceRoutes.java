// Part of the backend stand-in (see BackendServer): the user's common addresses (destinations).
package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendServer.ok;

/**
 * Keeps each user's addresses in memory by phone and destId; new ids come from one counter shared
 * by all users, and an update replaces the whole address, so an omitted active becomes "".
 */
final class PlaceRoutes {
    static void register(BackendServer server) {
        Map<String, Map<String, JSONObject>> destinations = new ConcurrentHashMap<>();
        AtomicInteger ids = new AtomicInteger();
        // A new address without destId; with one, that address of the user is saved anew.
        server.route("/appserver/api/destination/create", params -> {
            try {
                String phone = server.user(params);
                String[] v = BackendServer.required(params, "type", "name", "lat", "lng");
                Map<String, JSONObject> own = destinations.computeIfAbsent(phone, k -> new ConcurrentHashMap<>());
                String destId = params.get("destId");
                if (destId == null || destId.isEmpty()) {
                    destId = String.valueOf(ids.incrementAndGet());
                } else if (!own.containsKey(destId)) {
                    throw new IllegalArgumentException("地址不存在");
                }
                JSONObject dest = new JSONObject().put("destId", destId).put("type", v[0]).put("name", v[1])
                        .put("lat", Double.parseDouble(v[2])).put("lng", Double.parseDouble(v[3]))
                        .put("active", params.containsKey("active") ? params.get("active") : "");
                own.put(destId, dest);
                return ok(dest);
            } catch (IllegalArgumentException e) {
                // CommonAddressActivity shows the reason from "msg".
                return BackendServer.failure(e.getMessage()).put("msg", e.getMessage());
            }
        });
    }
}
