/*
 * Robolectric tests that drive the page's elbeMexCommon actions for WeChat and QQ sign-in, account
 * binding and token refresh, and check the answers against the backend fields inherited from
 * WithBackend. Each test starts a new Page in start(). ok() calls an action, requires an OK status
 * and parses the message as JSON. bind() chains goWxSms and goWxBind on a random phone, reading
 * the SMS code that the backend recorded, so any test that needs a bound account can reuse it. The
 * WeChat flow is followed through the activities the app starts, which started() collects, and
 * toasts are read through ShadowToast.
 */
package cn.com.alnevex.sso;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Random;

import cn.com.alnevex.changancv.tools.AllKey;
import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;
import cn.com.alnevex.nev.entity.WXIDInfoEntry;
import cn.com.alnevex.nev.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through WeChat and QQ, binding to a phone account and the CAC tokens, called as the page calls elbeMexCommon. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends WithBackend {
    /**
     * Source of the random phones, WeChat codes and passwords used by the tests.
     */
    private final Random random = new Random();
    private Application app;
    private Page page;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        page = Page.start();
    }

    /**
     * page.answer returns the result of the action directly. The status check passes the message
     * as the failure text, so a refused call shows the reason it was refused.
     */
    private JSONObject ok(String action, Object... args) throws Exception {
        PluginResult result = page.answer("elbeMexCommon", action, args);
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Polls until the latest toast has this text. The assert below then reports expected
        // against actual text if the wait ends without a match.
        Page.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The next activity started in package pkg, waiting for it. */
    private Intent started(String pkg) throws InterruptedException {
        // A one-element array, so the lambda can set the match.
        Intent[] found = new Intent[1];
        Page.waitFor(() -> {
            // Drains started activities until one in pkg appears. Intents for other packages, and
            // those with no component, are taken and dropped. The found[0] == null test stops the
            // draining after a match, so later intents stay queued for the next call.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull("nothing started in " + pkg, found[0]);
        return found[0];
    }

    /** As the page binds an account: the SMS code asked with goWxSms, then goWxBind with the bind token; returns the phone. */
    private String bind(String bindToken, String password, JSONObject[] answer) throws Exception {
        // "13" plus a number from 100000000 to 999999999 always gives 11 digits. For example,
        // nextInt returning 5 gives "13100000005".
        String phone = "13" + (100000000 + random.nextInt(900000000));
        // goWxSms must come first: the next line reads the code it left in backend.authCodes for
        // this phone.
        assertEquals("0", ok("goWxSms", new JSONObject().put("mobile", phone)).getString("status_code"));
        JSONObject form = new JSONObject().put("mobile", phone).put("password", password).put("bindToken", bindToken);
        // The goWxBind answer goes back through the caller's array, so the method can also return
        // the phone.
        answer[0] = ok("goWxBind", form.put("vercode", backend.authCodes.get(phone)));
        return phone;
    }

    @Test
    public void wxLoginSendsWeChatsAuthAndAnswersItsCode() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // the certificate that the WeChat SDK checks com.tencent.mm against
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        // Installing WeChat with that signature is what lets goWxLogin start com.tencent.mm here,
        // unlike the toast case below.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // call() rather than answer(): the answer only arrives after the WeChat response is
        // delivered further down.
        Page.Answers answers = page.call("elbeMexCommon", "goWxLogin", "{\"type\":\"wx\"}");
        // The extras of the intent started in WeChat rebuild the SendAuth request that the app
        // sent.
        SendAuth.Req req = new SendAuth.Req(started("com.tencent.mm").getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state, req.state.startsWith("wechat_"));

        // WeChat answers the app's WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response echoes the request's state, as WeChat does; the answer is checked for both
        // code and state.
        resp.code = "wx" + random.nextInt();
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The SDK delivers the bundle by starting an activity in the target package, which
        // started() picks up on the next line.
        MMessageActV2.send(app, args);
        Intent toApp = started(app.getPackageName());
        assertEquals(WXEntryActivity.class.getName(), toApp.getComponent().getClassName());
        // Building and setting up the entry activity with that intent makes it handle the
        // response. That completes the pending goWxLogin answer and finishes the activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, toApp).setup().get();
        JSONObject answer = new JSONObject(answers.first().getMessage());
        assertEquals(resp.code, answer.getString("code"));
        assertEquals(req.state, answer.getString("state"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wxLoginWithoutWeChatToasts() throws Exception {
        // No com.tencent.mm package is installed in this test.
        page.call("elbeMexCommon", "goWxLogin", "{\"type\":\"wx\"}");
        waitForToast("请先安装微信，如已安装微信请到系统设置开启访问应用列表权限");
    }

    /** QQ's first sign-in answers a bind token; once goWxBind bound it to a phone account, it answers that account's tokens. */
    @Test
    public void qqLoginUnboundThenBoundThroughSmsAndBind() throws Exception {
        // The first QQ sign-in is unbound and carries the bindToken that goWxBind needs.
        JSONObject first = ok("goWxLogin", "{\"type\":\"qq\"}");
        assertEquals("unbind", first.getString("isBind"));

        // The vercode "none" is not a code the backend sent, so the bind is refused with ERROR and
        // a toast.
        JSONObject wrongCode = new JSONObject().put("mobile", "13800000000").put("password", "x")
                .put("vercode", "none").put("bindToken", first.getString("bindToken"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.answer("elbeMexCommon", "goWxBind", wrongCode).getStatus());
        waitForToast("验证码错误");

        String password = "pw" + random.nextInt(100000);
        JSONObject[] bound = new JSONObject[1];
        String phone = bind(first.getString("bindToken"), password, bound);
        assertEquals("bind", bound[0].getString("isBind"));
        // backend.tokens maps each issued token to its phone, so this shows the token belongs to
        // the newly bound account.
        assertEquals(phone, backend.tokens.get(bound[0].getString("token")));
        // The bind also set the account's password to the one given.
        assertEquals(password, backend.users.get(phone).getString("password"));

        // The same QQ identity, now bound, answers that account's token instead of a bind token.
        JSONObject again = ok("goWxLogin", "{\"type\":\"qq\"}");
        assertEquals("bind", again.getString("isBind"));
        assertEquals(phone, backend.tokens.get(again.getString("token")));
    }

    @Test
    public void qqLoginErrorAnswersAndToastsItsMessage() throws Exception {
        // With PUB_KEY set to the password key, the QQ login is answered with ERROR and
        // status_code "1", and the backend's message is shown as a toast.
        WXIDInfoEntry.PUB_KEY = AllKey.instance().getPassWordKey();
        PluginResult result = page.answer("elbeMexCommon", "goWxLogin", "{\"type\":\"qq\"}");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("1", new JSONObject(result.getStrMessage()).getString("status_code"));
        waitForToast("安全码错误");
    }

    /** A WeChat code gives a bind token until its account is bound, then that account's tokens. */
    @Test
    public void accessTokenOfWeChatCode() throws Exception {
        String code = "wx" + random.nextInt();
        // An unbound code answers status_code "0" with a bind_token.
        JSONObject first = ok("getAccessToken", code);
        assertEquals("0", first.getString("status_code"));
        String phone = bind(first.getString("bind_token"), "pw", new JSONObject[1]);
        // The same code, once its account is bound, answers an access_token for that phone.
        JSONObject tokens = ok("getAccessToken", code);
        assertEquals(phone, backend.tokens.get(tokens.getString("access_token")));
    }

    /** Each refresh stores the new refresh token, which a later refresh without one uses; a used one is refused. */
    @Test
    public void refreshTokenStoresTheNewOne() throws Exception {
        JSONObject[] bound = new JSONObject[1];
        // Binds a fresh WeChat code. The bind answer carries the first refreshToken.
        String phone = bind(ok("getAccessToken", "wx" + random.nextInt()).getString("bind_token"), "pw", bound);
        String used = bound[0].getString("refreshToken");
        JSONObject refreshed = ok("refreshToken", new JSONObject().put("refreshToken", used));
        // The refresh answer's refresh_token is saved in SPreUtil under "refreshToken".
        String stored = SPreUtil.getString(app, "refreshToken", "");
        assertEquals(refreshed.getString("refresh_token"), stored);
        assertNotEquals(used, stored);

        // With no refreshToken in the arguments, the action falls back to the stored one and
        // stores the next.
        JSONObject fromStored = ok("refreshToken", new JSONObject());
        assertEquals(phone, backend.tokens.get(fromStored.getString("access_token")));
        assertEquals(fromStored.getString("refresh_token"), SPreUtil.getString(app, "refreshToken", ""));

        // The first token was spent by the first refresh, so reusing it is answered with ERROR.
        PluginResult refused = page.answer("elbeMexCommon", "refreshToken", new JSONObject().put("refreshToken", used));
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
    }
}
