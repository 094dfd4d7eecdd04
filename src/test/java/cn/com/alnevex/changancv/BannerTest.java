/*
 * Robolectric tests of the welcome-banner flow against the backend object from WithBackend.
 * banner() publishes a PNG and a banner record there; a sendUserInfo call from the page makes the
 * app download and cache them; a fresh Page.start() then shows a cached banner in a SplashDialog.
 * State is shared through the backend's files, banners and imageLogs and through the app's
 * banner_cache and url_cache preferences. Work that runs in the background is awaited with
 * Page.waitFor before asserting.
 */
package cn.com.alnevex.changancv;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import cn.com.alnevex.changancv.cache.CacheUtil;
import cn.com.alnevex.changancv.view.SplashDialog;
import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome banners: sendUserInfo caches them from the backend, the next start's SplashDialog shows one; hideLoadingImg. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends WithBackend {

    /**
     * Returns the last SplashDialog in Robolectric's list of shown dialogs, or null if none was
     * shown.
     */
    private static SplashDialog splash() {
        SplashDialog found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SplashDialog) found = (SplashDialog) dialog;
        }
        return found;
    }

    /** A banner of the backend whose image (width pixels wide) it serves; its handle is its name. */
    private static String banner(String name, int width, int priority, long updateAt) throws Exception {
        // The random suffix keeps handles distinct across calls and tests, so a cached file never
        // matches an earlier run.
        String handle = name + UUID.randomUUID();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Every image is 8 px high; only its width differs, which lets the splash test tell from
        // the background bitmap which banner is shown.
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        backend.resources.files.put(handle, png.toByteArray());
        // Valid from "0" until now plus 86400000 ms, one day, so the banner is current; url is a
        // JSON string whose jump_shell action and url become the openPage call on touch, and
        // wallpaperId "w"+name is what the image logs report.
        backend.resources.banners.add(new JSONObject().put("validStart", "0")
                .put("validEnd", String.valueOf(System.currentTimeMillis() + 86400000L)).put("priority", priority)
                .put("imageHandler", handle).put("wallpaperId", "w" + name).put("updateAt", updateAt)
                .put("url", new JSONObject().put("jump_shell", new JSONObject().put("action", "route").put("url", "/ad/" + name)).toString()));
        // The returned key is what the test compares with the banner_cache and url_cache keys.
        return CacheUtil.encodeMd5(handle);
    }

    /** The images of the logs of actionType, sorted. */
    private static List<String> logs(String actionType) {
        List<String> found = new ArrayList<>();
        for (JSONObject log : backend.resources.imageLogs) {
            if (log.optString("actionType").equals(actionType)) found.add(log.optString("imageLocation"));
        }
        // Sorted so the assertions do not depend on the order the logs arrive in.
        Collections.sort(found);
        return found;
    }

    /**
     * Two sendUserInfo calls: the second answer drops "old", adds two of one priority (the later update stays)
     * and "low" again (not downloaded again). The next start shows the highest priority with its countdown;
     * a touch opens its jump_shell page, and skipping after hideLoadingImg closes the splash.
     */
    @Test
    public void sendUserInfoCachesOneBannerAPriorityAndTheNextSplashShowsTheHighest() throws Exception {
        Page page = Page.start();
        String token = UUID.randomUUID().toString(), carId = "car" + System.nanoTime();
        // Registers the token with the backend before the page sends it.
        backend.tokens.put(token, "13900000001");
        Context app = page.main.getApplicationContext();
        // old has priority 1 and low priority 2, both with updateAt 1.
        String old = banner("old", 10, 1, 1), low = banner("low", 20, 2, 1);
        page.call("elbeMexCommon", "sendUserInfo", token, "u1", carId);
        Set<String> first = new HashSet<>(Arrays.asList(old, low));
        // Caching runs in the background, so the test polls the preference keys before asserting
        // them.
        Page.waitFor(() -> app.getSharedPreferences("banner_cache", 0).getAll().keySet().equals(first));
        assertEquals(first, app.getSharedPreferences("banner_cache", 0).getAll().keySet());

        // Index 0 is "old", the first banner added, so the second answer no longer lists it.
        backend.resources.banners.remove(0);
        // older and newer share priority 5; newer has the later updateAt, 200 against 100.
        banner("older", 30, 5, 100);
        String newer = banner("newer", 40, 5, 200);
        page.call("elbeMexCommon", "sendUserInfo", token, "u1", carId);
        // Expected after the second call: low stays, old is gone, and of the priority-5 pair only
        // newer remains.
        Set<String> kept = new HashSet<>(Arrays.asList(low, newer));
        Page.waitFor(() -> app.getSharedPreferences("banner_cache", 0).getAll().keySet().equals(kept));
        assertEquals(kept, app.getSharedPreferences("banner_cache", 0).getAll().keySet());
        // url_cache holds the same keys, so each kept banner keeps its jump target.
        assertEquals(kept, app.getSharedPreferences("url_cache", 0).getAll().keySet());

        Page next = Page.start().statusBarHeightTold();
        SplashDialog splash = splash();
        View skip = splash.findViewById(R.id.tv_red_skip);
        View root = (View) skip.getParent();
        // Advances the main looper clock three seconds before checking what the splash shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Width 40 is the image of "newer", priority 5, ahead of low at 2.
        assertEquals(40, ((BitmapDrawable) root.getBackground()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, skip.getVisibility());
        root.performClick();
        // The expected script is built with JSONObject.quote so its quoting matches exactly.
        assertEquals("javascript:openPage(" + JSONObject.quote("route") + "," + JSONObject.quote("/ad/newer") + ")", next.lastScript());
        next.call("elbeMexCommon", "hideLoadingImg");
        assertTrue("the banner stays until its countdown ends or is skipped", splash.isShowing());
        skip.performClick();
        // Runs the pending main-thread work so the dismiss has taken effect.
        Page.idle();
        assertFalse(splash.isShowing());

        // The ignore and touch logs for the shown banner are uploaded in the background.
        Page.waitFor(() -> logs("ignoreImage").contains("wnewer") && logs("touchImage").contains("wnewer"));
        // low appears once although both answers served it, and older was downloaded although it
        // was not kept.
        assertEquals(Arrays.asList("wlow", "wnewer", "wold", "wolder"), logs("downloadImage"));
        // Every log carries the token and car id sent with sendUserInfo.
        for (JSONObject log : backend.resources.imageLogs) {
            assertEquals(carId, log.getString("carId"));
            assertEquals(token, log.getString("token"));
        }
    }

    @Test
    public void hideLoadingImgClosesTheStartsSplash() throws Exception {
        // No sendUserInfo ran in this test, yet the start shows a splash, and hideLoadingImg
        // closes it at once, unlike the banner case above.
        Page page = Page.start();
        SplashDialog splash = splash();
        assertTrue(splash.isShowing());

        page.call("elbeMexCommon", "hideLoadingImg");

        assertFalse(splash.isShowing());
    }
}
