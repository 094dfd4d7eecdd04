/*
 * Robolectric tests of the page's share actions. They check the ACTION_SEND intent that the app
 * hands to the system chooser. shared() drains started activities until a chooser appears and
 * returns the intent inside it, and the tests compare its subject and text. shareWeChatMoments
 * depends on whether a com.tencent.mm package is installed: with one it answers OK and shares,
 * without one it answers ERROR and shows a toast.
 */
package cn.com.sharesdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.application.IMUserApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing from the page (elbeMexCommon share and shareWeChatMoments) through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Application app;
    private Page page;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        page = Page.start();
    }

    /** What the share sheet was handed: the ACTION_SEND inside the next chooser started. */
    private Intent shared() throws InterruptedException {
        // A one-element array, so the lambda can set the match.
        Intent[] found = new Intent[1];
        Page.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Activities that are not choosers are taken from the queue and dropped.
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) found[0] = i.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return found[0] != null;
        });
        // The chooser must wrap a plain ACTION_SEND, not some other action.
        assertEquals(Intent.ACTION_SEND, found[0].getAction());
        return found[0];
    }

    @Test
    public void shareHandsTheDestinationPageToTheShareSheet() throws Exception {
        // The two arguments become the destId and myId query parameters of the shared link.
        page.call("elbeMexCommon", "share", "dest7", "me3");
        Intent send = shared();
        assertEquals("in Call-EV", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("看看我要去哪"));
        // The text opens with the invitation and ends with the share page on the application's
        // base URL.
        assertTrue(text, text.endsWith(IMUserApplication.instance().getBaseUrl() + "/appserver/static/share.html?destId=dest7&myId=me3"));
    }

    @Test
    public void shareWeChatMomentsReportsBack() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // An unsigned package named com.tencent.mm is enough here for the share to proceed.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Arguments: title, a second value, and the link. The second value ("x") does not appear
        // in the shared text asserted below.
        PluginResult result = page.answer("elbeMexCommon", "shareWeChatMoments", "流量包", "x", "http://127.0.0.1:8089/flow?id=9");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Intent send = shared();
        assertEquals("流量包", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, a fixed label and the link, one per line.
        assertEquals("流量包\n流量领取\nhttp://127.0.0.1:8089/flow?id=9", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWeChatMomentsWithoutWeChatToastsAndErrs() throws Exception {
        PluginResult result = page.answer("elbeMexCommon", "shareWeChatMoments", "流量包", "x", "http://127.0.0.1:8089/flow");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The toast is already shown when the ERROR answer returns, so no wait is needed.
        assertEquals("请先下载微信", ShadowToast.getTextOfLatestToast());
    }
}
