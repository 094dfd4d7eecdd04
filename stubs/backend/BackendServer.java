// Stand-in for the app's backend (a server that commands cars) with its sign-in (CAC) and OCR services,
// which can't be had here: a plain in-memory HTTP server on this machine (JDK com.sun.net.httpserver).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class BackendServer {
    /** The port that the app's settings (res/values/settings.xml) point at. */
    public static final int PORT = 8089;

    /** Answers a request: a JSONObject, or byte[] for a file. */
    public interface Route {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** Shared by every area: signed-in tokens to phone, users by phone (plain password and the rest), SMS codes by contact. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();
    public final MessageRoutes messageCenter;
    public final ResourceRoutes resources;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Properties keys = new Properties();

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("keys.properties")) {
            keys.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        AccountRoutes.register(this);
        CarRoutes.register(this);
        PlaceRoutes.register(this);
        SignInRoutes.register(this);
        resources = ResourceRoutes.register(this);
        messageCenter = MessageRoutes.register(this);
    }

    /** Runs the stand-in on its own, on PORT, until stopped. */
    public static void main(String[] args) throws IOException {
        new BackendServer(PORT).start();
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object answer;
        int status = 200;
        try {
            Map<String, String> params = params(exchange);
            Route route = routes.get(path);
            answer = route == null ? failure("no such path: " + path) : route.answer(params);
        } catch (FileNotFoundException e) {
            status = 404;
            answer = failure(e.getMessage());
        } catch (Exception e) {
            answer = failure(String.valueOf(e.getMessage()));
        }
        boolean file = answer instanceof byte[];
        byte[] body = file ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's and the body's fields (form-urlencoded or a JSON object), by name, and an Authorization header. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) params.put("Authorization", authorization);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        }
        String body = buffer.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.getString(key));
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    public static JSONObject failure(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The private half of a test key pair of keys.properties (name: password, pin or cac). */
    private RSAPrivateKey privateKey(String name) throws Exception {
        byte[] der = Base64.getDecoder().decode(keys.getProperty(name + "_private_key"));
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** Decrypts what the app encrypted (Base64, RSA/ECB/PKCS1Padding in blocks) with a public key of settings.xml. */
    public String decrypt(String keyName, String base64) throws Exception {
        return new String(rsa(Cipher.DECRYPT_MODE, keyName, Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** Encrypts text with the private key, for the app to decrypt with the public key of settings.xml. */
    public String encrypt(String keyName, String text) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, keyName, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** RSA/ECB/PKCS1Padding over data in blocks (PKCS#1 padding takes 11 bytes of each block to encrypt). */
    private byte[] rsa(int mode, String keyName, byte[] data) throws Exception {
        RSAPrivateKey key = privateKey(keyName);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int block = key.getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    /** The fields a path requires, in order; a missing one fails the request. */
    public static String[] required(Map<String, String> params, String... names) {
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = params.get(names[i]);
            if (values[i] == null || values[i].isEmpty()) throw new IllegalArgumentException("缺少参数" + names[i]);
        }
        return values;
    }

    /** The phone of the user whom the request's token signed in. */
    public String user(Map<String, String> params) {
        String phone = tokens.get(String.valueOf(params.get("token")));
        if (phone == null) throw new IllegalArgumentException("token无效，请重新登录");
        return phone;
    }

    /** The phone of the signed-in user, once password (encrypted with the password key) is theirs. */
    public String ownPassword(Map<String, String> params, String password) throws Exception {
        String phone = user(params);
        if (!users.get(phone).getString("password").equals(decrypt("password", password))) {
            throw new IllegalArgumentException("密码错误");
        }
        return phone;
    }

    /** Checks the SMS code sent to contact. */
    public void checkAuthCode(String contact, String code) {
        if (code == null || !code.equals(authCodes.get(contact))) throw new IllegalArgumentException("验证码错误");
    }
}
