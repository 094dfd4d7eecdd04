/*
 * Starts the app under Robolectric as the launcher would and checks that the Cordova page loads
 * with its plugins, then builds each native screen from an intent of its own and checks that it
 * inflates a layout. appView reads CordovaActivity's appView field by reflection, and loaded uses
 * it to walk the WebView's client through a page start and finish. Every Cordova activity built
 * here goes through loaded. Because the class extends WithBackend, the backend server runs for the
 * whole class.
 */
package cn.com.alnevex.nev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.com.alnevex.motorcade.OpenSurServiceBean;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.nev.bean.AddressSelectedBean;
import cn.com.alnevex.nev.ui.activity.DefinedActivity;
import cn.com.alnevex.nev.ui.activity.PDFBrowse;
import cn.com.alnevex.nev.ui.activity.map.CommonAddressActivity;
import cn.com.alnevex.nev.ui.activity.map.FenceActivity;
import cn.com.alnevex.nev.ui.activity.map.MapServerActivity;
import cn.com.alnevex.nev.ui.activity.map.MarkDetailActivity;
import cn.com.alnevex.nev.ui.activity.map.MessageDetailActivity;
import cn.com.alnevex.nev.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's start (also the README's start command): MainActivity from its launcher intent, and each native screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {

    /**
     * getDeclaredField is called on CordovaActivity.class, not on the subclass, because it only
     * finds fields declared by that exact class; setAccessible lets the field be read whatever its
     * access.
     */
    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /**
     * The intent is the launcher intent that the package manager resolves from the manifest, so
     * this also exercises MainActivity's launcher entry; setup() takes the activity through
     * create, start, postCreate, resume and visible.
     */
    static MainActivity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return loaded(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
    }

    /**
     * Robolectric's WebView loads nothing: tells Cordova the page loaded, as a browser would, so that
     * its load timeout does not show an error in a later test.
     */
    public static <T extends CordovaActivity> T loaded(T activity) {
        try {
            // The cast holds only while Cordova renders with the system WebView engine.
            WebView web = (WebView) appView(activity).getView();
            // Both callbacks get the view's current URL, and they run in a browser's order:
            // started first, then finished.
            shadowOf(web).getWebViewClient().onPageStarted(web, appView(activity).getUrl(), null);
            shadowOf(web).getWebViewClient().onPageFinished(web, appView(activity).getUrl());
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked, so loaded can be used as a plain
            // expression in startMain and opens.
            throw new IllegalStateException(e);
        }
        return activity;
    }

    @Test
    public void mainActivityLoadsThePageWithItsPlugins() throws Exception {
        CordovaWebView appView = appView(startMain());

        // The start page is the bundled asset index.html, not a remote URL.
        assertEquals("file:///android_asset/www/index.html", appView.getUrl());
        // Each name is a plugin's service name; the assertion message names the one that is
        // missing.
        for (String plugin : new String[]{"elbeMexCommon", "InterfacePlugin", "MessageCenterPlugin"}) {
            assertNotNull(plugin, appView.getPluginManager().getPlugin(plugin));
        }
        // Prints the URL and the backend base URL, so the test output shows which backend the app
        // points at.
        System.out.println("loaded " + appView.getUrl() + " with plugins elbeMexCommon, InterfacePlugin,"
                + " MessageCenterPlugin; backend " + IMUserApplication.instance().getBaseUrl());
    }

    private static void opens(Class<? extends Activity> screen, Intent intent) {
        // setClass targets the caller's extras-only intent at the screen, so each call below only
        // has to supply its extras.
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Cordova screens are marked loaded, so their load timeout cannot fire in a later test.
        if (activity instanceof CordovaActivity) loaded((CordovaActivity) activity);
        assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
        // A content view with at least one child means that setContentView inflated a layout; an
        // empty content frame fails with the screen's name.
        assertFalse(screen.getSimpleName(), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0);
    }

    @Test
    public void eachNativeScreenOpensWithItsLayout() {
        // MainActivity is started first, as in the app, before any other screen is built.
        startMain();
        OpenSurServiceBean services = new OpenSurServiceBean();
        OpenSurServiceBean.LocationBean car = new OpenSurServiceBean.LocationBean();
        car.setLat(29.56);
        car.setLng(106.55);
        services.setLocation(car);
        // MapServerActivity gets its bean under "TAG_JUMP", with a car location and an empty funcs
        // list.
        services.setFuncs(new ArrayList<>());
        opens(MapServerActivity.class, new Intent().putExtra("TAG_JUMP", services));
        AddressSelectedBean address = new AddressSelectedBean();
        address.setType("home");
        opens(CommonAddressActivity.class, new Intent().putExtra("extra", address));
        // FenceActivity reads a JSON string under "extra"; its numbers are given as strings.
        opens(FenceActivity.class, new Intent().putExtra("extra", "{\"notifyType\":\"inwarn\",\"status\":\"ACTIVE\","
                + "\"distance\":\"500\",\"lat\":\"29.56\",\"lng\":\"106.55\",\"carLat\":\"29.57\",\"carLng\":\"106.56\"}"));
        opens(MarkDetailActivity.class, new Intent().putExtra("tag_from", 5)
                .putExtra("extra", "{\"name\":\"解放碑\",\"address\":\"渝中区\",\"lat\":\"29.557\",\"lng\":\"106.577\"}"));
        opens(MessageDetailActivity.class, new Intent().putExtra("extra",
                "{\"name\":\"渝A12345\",\"type\":\"EVENT_FENCE\",\"desc\":\"inwarn\",\"lat\":\"29.56\",\"lng\":\"106.55\"}"));
        opens(PDFBrowse.class, new Intent().putExtra("pdfName", "manual.pdf"));
        opens(DefinedActivity.class, new Intent().putExtra("TIP", "scan"));
        // JumpActivity is reached through a VIEW intent whose URI uses the app's alnevex scheme.
        opens(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("alnevex://nev?type=h5&path=home&param=1")));
        opens(OtherActivity.class, new Intent().putExtra("url", "file:///android_asset/www/index.html"));
        opens(WXEntryActivity.class, new Intent());
    }
}
