/*
 * Robolectric tests that call the elbeMexCommon plugin through Page as the web page would, then
 * check what lands in SharedPreferences (the SPreUtil banner keys, banner_cache, url_cache and the
 * xg_push accounts) and which PluginResult comes back. @Before gives each test the application and
 * a started page. offline() removes the active network so network work fails, and card() writes a
 * small PNG whose text chunks carry a name and an id for idRecognition to answer with.
 */
package cn.com.alnevex.changancv.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.tencent.android.tpush.XGPushConfig;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.zip.CRC32;

import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's info and push account (sendUserInfo, logout, getXGToken) and ID card recognition, as the page calls elbeMexCommon. */
@RunWith(RobolectricTestRunner.class)
public class UserPushAndIdRecoTest extends WithBackend {
    private Application app;
    private Page page;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        page = Page.start();
    }

    private void offline() {
        // With no active network, getActiveNetworkInfo returns null, which the network checks in
        // NetworkUtil and NetWorkUtils treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Set<String> pushAccounts() {
        // An empty set stands for no stored accounts, so contains checks never meet null.
        return prefs("xg_push").getStringSet("accounts", Collections.<String>emptySet());
    }

    /** The same user keeps the banner caches, another user clears them; each user's account is bound for push until logout. */
    @Test
    public void sendUserInfoStoresUserAndBindsPushUntilLogout() throws Exception {
        offline(); // the banner loading is another job
        page.call("elbeMexCommon", "sendUserInfo", "tok1", "u1", "car1");
        // sendUserInfo takes a token, a user id and a car id, in that order.
        assertEquals("tok1", SPreUtil.getString(app, "banner_token_key", ""));
        assertEquals("u1", SPreUtil.getString(app, "banner_userId_key", ""));
        assertEquals("car1", SPreUtil.getString(app, "banner_carId_key", ""));
        assertTrue(pushAccounts().contains("u1"));

        // commit writes synchronously, so the seeded entries exist before the next call.
        prefs("banner_cache").edit().putString("k", "1-2-3").commit();
        prefs("url_cache").edit().putString("k", "http://x").commit();
        // A car id of "undefined" leaves the stored car1 in place, and the same user u1 keeps both
        // caches.
        page.call("elbeMexCommon", "sendUserInfo", "tok2", "u1", "undefined");
        assertEquals("tok2", SPreUtil.getString(app, "banner_token_key", ""));
        assertEquals("car1", SPreUtil.getString(app, "banner_carId_key", ""));
        assertTrue(prefs("banner_cache").contains("k") && prefs("url_cache").contains("k"));

        // A different user, u2, empties both caches.
        page.call("elbeMexCommon", "sendUserInfo", "tok3", "u2", "car2");
        assertEquals("u2", SPreUtil.getString(app, "banner_userId_key", ""));
        assertTrue(prefs("banner_cache").getAll().isEmpty() && prefs("url_cache").getAll().isEmpty());

        page.call("elbeMexCommon", "logout", "u2");
        assertFalse(pushAccounts().contains("u2"));
        // getXGToken answers with the token XGPushConfig holds for the app.
        assertEquals(XGPushConfig.getToken(app), page.answer("elbeMexCommon", "getXGToken").getStrMessage());
    }

    /** A PNG whose text chunks hold the card's fields, as the OCR stand-in reads them. */
    private File card(String name, String id) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // The trailing null ends the file with an IEND chunk instead of a tEXt one.
        for (String text : new String[]{"name\0" + name, "id\0" + id, null}) {
            // The chunk bytes are the four-byte type followed by the keyword, a NUL and the text.
            // Example: "name\0张三" is 5 + 6 UTF-8 bytes, so the chunk is 15 bytes and the length
            // written is 11; IEND has length 0.
            byte[] chunk = ((text == null ? "IEND" : "tEXt") + (text == null ? "" : text)).getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(chunk);
            // The PNG length field counts only the data, hence minus the 4 type bytes; the CRC
            // covers type and data together.
            out.writeInt(chunk.length - 4);
            out.write(chunk);
            out.writeInt((int) crc.getValue());
        }
        // A fixed name in the cache directory, so a second call overwrites the first card.
        File file = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(bytes.toByteArray());
        }
        return file;
    }

    @Test
    public void idRecognitionAnswersTheCardsFields() throws Exception {
        File card = card("张三", "11010519900307283X");
        PluginResult result = page.answer("elbeMexCommon", "idRecognition", "file://" + card.getAbsolutePath());
        // The result message is the assertion text, so a failure shows the plugin's reply.
        assertEquals(result.getStrMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject answer = new JSONObject(result.getStrMessage());
        assertEquals(0, answer.getInt("errorcode"));
        assertEquals("张三", answer.getString("name"));
        // 1990/3/7 matches the digits 19900307 inside the id passed to card().
        assertEquals("1990/3/7", answer.getString("birth"));
        assertEquals("男", answer.getString("sex"));
    }

    @Test
    public void idRecognitionErrsWithoutPathOrNetwork() throws Exception {
        // An empty path fails before any network condition is changed.
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.answer("elbeMexCommon", "idRecognition", "").getStatus());
        String path = card("李四", "110105199001012345").getAbsolutePath();
        offline();
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.answer("elbeMexCommon", "idRecognition", path).getStatus());
    }
}
