// Part of the backend stand-in (see BackendServer): the welcome-page banners, their image logs, stored files and the PDF manuals.
package backend;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendServer.ok;

public final class ResourceRoutes {
    /** The banners getAppWelcomePage answers (validStart, validEnd, priority, imageHandler, wallpaperId, updateAt, url). */
    public final List<JSONObject> banners = new CopyOnWriteArrayList<>();
    /** Each image log received (token, carId, imageLocation, actionType). */
    public final List<JSONObject> imageLogs = new CopyOnWriteArrayList<>();
    /** Stored files by dsshandle. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    static ResourceRoutes register(BackendServer server) {
        ResourceRoutes held = new ResourceRoutes();
        server.route("/appserver/api/appResource/getAppWelcomePage", params -> {
            server.user(params);
            return ok(new JSONArray(held.banners));
        });
        server.route("/appserver/api/appResource/recordAppWelcomeLog", params -> {
            server.user(params);
            held.imageLogs.add(new JSONObject(params));
            return ok(JSONObject.NULL);
        });
        server.route("/filecloud/filedown/down", params -> {
            server.user(params);
            byte[] file = held.files.get(BackendServer.required(params, "dsshandle")[0]);
            if (file == null) throw new FileNotFoundException("文件不存在");  // a file store answers 404
            return file;
        });
        // A manual of the given number of blank pages.
        server.route("/filecloud/manual.pdf", params -> {
            try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                for (int i = Integer.parseInt(BackendServer.required(params, "pages")[0]); i > 0; i--) {
                    doc.addPage(new PDPage());
                }
                doc.save(out);
                return out.toByteArray();
            }
        });
        return held;
    }
}
