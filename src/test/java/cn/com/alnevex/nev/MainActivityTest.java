/*
 * Starts MainActivity through Page and checks what it does by itself and on incoming intents: the
 * status bar height script, the permission request, location after a grant, the settings route
 * after a refusal, deep links through JumpActivity, intents handed to the running activity, and
 * back presses. Shared static helpers answer the permission request with one result for all five
 * permissions and feed a fix to the shadow LocationManager. Most checks read the last javascript:
 * URL loaded into the WebView.
 */
package cn.com.alnevex.nev;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's start (page, status bar height, permissions and location), the intents it hands to the page, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The exact permissions, in this order, that answerPermissions expects the activity to have
     * requested.
     */
    static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The page's base URL; the back tests append a hash route to it.
     */
    static final String PAGE = "file:///android_asset/www/index.html";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WebView web(Page page) throws Exception {
        // The Cordova view is the WebView the scripts are loaded into.
        return (WebView) StartTest.appView(page.main).getView();
    }

    /** The location MainActivity knows after the system reports fix (the last known ones are left out). */
    static Location locationAfter(MainActivity main, Location fix) {
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
        // Clearing the last known locations after the fix means a non-null result can only come
        // from the update the activity received.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        Page.idle();
        return main.getLocation();
    }

    static void answerPermissions(MainActivity main, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(ASKED), Arrays.asList(asked.requestedPermissions));
        // Every permission gets the same result; on a grant the application is granted too, so
        // later permission checks agree with the callback.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app()).grantPermissions(ASKED);
        // The request code is taken from the recorded request, so the activity matches the answer
        // to its own request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        Page.idle();
    }

    @Test
    public void startPassesTheStatusBarHeightAndLocatesOnceAllowed() throws Exception {
        Page page = Page.start();
        // The framework's status_bar_height resource gives the value the script must carry.
        int height = page.main.getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
        String script = "javascript:getStatusBarHeight('" + height + "')";
        WebView web = web(page);
        Page.waitFor(() -> script.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(script, page.lastScript());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.5630);
        fix.setLongitude(106.5516);
        fix.setTime(System.currentTimeMillis());
        // Before the permissions are answered, the fix reaches nothing and the location stays
        // null.
        assertNull(locationAfter(page.main, fix));
        answerPermissions(page.main, PackageManager.PERMISSION_GRANTED);
        Location known = locationAfter(page.main, fix);
        assertEquals(fix.getLatitude(), known.getLatitude(), 0);
        assertEquals(fix.getLongitude(), known.getLongitude(), 0);
    }

    @Test
    public void refusedPermissionsLeadToTheAppsSettings() throws Exception {
        Page page = Page.start();
        answerPermissions(page.main, PackageManager.PERMISSION_DENIED);
        Dialog asking = null;
        // Finds, among all shown dialogs, the one that has a nextBtn view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.nextBtn) != null) asking = dialog;
        }
        asking.findViewById(R.id.nextBtn).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertFalse(asking.isShowing());
    }

    @Test
    public void aDeepLinkOpensThatPageOfTheApp() throws Exception {
        Page page = Page.start().statusBarHeightTold();
        // param is URI-encoded JSON with an apostrophe, which the script must escape as \'.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("alnevex://nev?type=app&path=car%2Fdetail&param="
                + Uri.encode("{\"name\":\"it's\"}")));
        // The manifest routes this link to JumpActivity.
        assertEquals(JumpActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, link).setup().get();
        // The path is decoded from car%2Fdetail and the apostrophe escaped; JumpActivity then
        // finishes.
        assertEquals("javascript:openPage('app','car/detail','{\"name\":\"it\\'s\"}')", page.lastScript());
        assertTrue(jump.isFinishing());
    }

    @Test
    public void newIntentsReachThePage() throws Exception {
        Page page = Page.start().statusBarHeightTold();
        WebView web = web(page);
        // What the page's cordova.js does on load: it asks for the eval bridge, through which sendJavascript reaches the page.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, PAGE, "", "gap_init:3", new JsPromptResult(r -> { }));
        String push = "{\"title\":\"充电完成\",\"body\":\"it's 100%\"}";
        String pushArg = "JSON.parse('{\"title\":\"充电完成\",\"body\":\"it\\'s 100%\"}')";

        // The elbeMexUrl extra wins over the intent's own data: handleOpenURL gets the extra, with
        // its quotes escaped.
        page.main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alnevex://share?id=1"))
                .putExtra("elbeMexUrl", "alnevex://open?page='car'"));
        assertEquals("javascript:handleOpenURL('alnevex://open?page=\\'car\\'')", page.lastScript());

        // A push with only NEW_TASK set is evaluated at once, with false as the first argument.
        page.main.onNewIntent(new Intent().putExtra("pushMsg", push).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Page.idle();
        assertEquals("window.forksLoader.handlePushNotifications(false," + pushArg + ")", shadowOf(web).getLastEvaluatedJavascript());

        // A share link without the extra goes to getDataFromFriend.
        page.main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alnevex://share?dest=it's")));
        assertEquals("javascript:getDataFromFriend('alnevex://share?dest=it\\'s')", page.lastScript());

        // With CLEAR_TOP added, the push is loaded later as a javascript: URL with true, at least
        // 2 s after it was sent.
        page.main.onNewIntent(new Intent().putExtra("pushMsg", push)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        String late = "javascript:window.forksLoader.handlePushNotifications(true," + pushArg + ")";
        long sent = System.currentTimeMillis();
        assertFalse(late.equals(page.lastScript()));
        Page.waitFor(() -> late.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(late, page.lastScript());
        assertTrue(System.currentTimeMillis() - sent >= 2000);
    }

    @Test
    public void backOnARootRouteAsksTwiceWithinOneAndAHalfSeconds() throws Exception {
        Page page = Page.start();
        // A #/home route counts as a root route, so the first back only shows a toast.
        shadowOf(web(page)).pushEntryToHistory(PAGE + "#/home");
        page.main.onBackPressed();
        assertEquals("再点击一次返回退出应用", ShadowToast.getTextOfLatestToast());
        // Sleeping 1.6 s lets the 1.5 s window lapse, so the next back toasts again instead of
        // finishing.
        Thread.sleep(1600);
        page.main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(page.main.isFinishing());
        // This third back comes within the window, so the activity finishes.
        page.main.onBackPressed();
        assertTrue(page.main.isFinishing());

        Page other = Page.start();
        // On a non-root route, back finishes at once with no toast, leaving the toast count at 2.
        shadowOf(web(other)).pushEntryToHistory(PAGE + "#/car/detail");
        other.main.onBackPressed();
        assertTrue(other.main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
