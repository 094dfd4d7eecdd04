// Part of the backend stand-in (see BackendServer): the message center's info types and the messages users received.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendServer.ok;

public final class MessageRoutes {
    /** Info types (fullCode, nodeCode, nodeName, fullName, infoTypeImg, receiverInformation), and messages
     * (ICarMessageInfo's fields; trackUserId is the receiving user's id, createdAt "yyyy-MM-dd HH:mm:ss"). */
    public final List<JSONObject> types = new CopyOnWriteArrayList<>();
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();

    static MessageRoutes register(BackendServer server) {
        MessageRoutes held = new MessageRoutes();
        server.route("/appserver/api/information/getInfoTypeDetails", params -> answer(() -> {
            server.user(params);
            return new JSONArray(held.types);
        }));
        // The user's messages of a type path (prefix) within startTime..endTime, newest first, one page (from 1).
        server.route("/appserver/api/information/pageReceiverInfoByTime", params -> answer(() -> {
            String userId = server.users.get(server.user(params)).getString("id");
            String[] v = BackendServer.required(params, "startTime", "endTime", "page", "limit");
            String trunk = params.containsKey("trunkFullPath") ? params.get("trunkFullPath") : "";
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject message : held.messages) {
                String at = message.getString("createdAt");
                if (message.getString("trackUserId").equals(userId) && message.getString("infoTypeFullPath").startsWith(trunk)
                        && at.compareTo(v[0]) >= 0 && at.compareTo(v[1]) <= 0) found.add(message);
            }
            found.sort((a, b) -> b.optString("createdAt").compareTo(a.optString("createdAt")));
            int page = Integer.parseInt(v[2]), limit = Integer.parseInt(v[3]);
            if (page < 1 || limit < 1) throw new IllegalArgumentException("分页参数错误");
            int from = Math.min((page - 1) * limit, found.size()), to = Math.min(from + limit, found.size());
            int pages = (found.size() + limit - 1) / limit;
            return new JSONObject().put("content", new JSONArray(found.subList(from, to)))
                    .put("totalElements", found.size()).put("totalPages", pages).put("size", limit)
                    .put("number", page - 1).put("numberOfElements", to - from).put("first", page == 1).put("last", page >= pages);
        }));
        return held;
    }

    /** The app reads status_code: 0 with the data, else 1 with the failure's message. */
    private static JSONObject answer(Callable<Object> data) throws JSONException {
        try {
            return ok(data.call()).put("status_code", 0);
        } catch (Exception e) {
            return BackendServer.failure(String.valueOf(e.getMessage())).put("status_code", 1);
        }
    }
}
