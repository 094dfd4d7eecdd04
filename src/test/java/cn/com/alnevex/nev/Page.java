package cn.com.alnevex.nev;

import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The page's side of the app: calls a plugin found by name in MainActivity's PluginManager as the page does, and keeps its answers. */
public class Page {
    public final MainActivity main;

    public Page(MainActivity main) {
        this.main = main;
    }

    public static Page start() {
        return new Page(StartTest.startMain());
    }

    /** Runs action with the page's arguments (each a JSON value) and returns the callback that collects the answers. */
    public Answers call(String plugin, String action, Object... args) throws Exception {
        CordovaPlugin target = StartTest.appView(main).getPluginManager().getPlugin(plugin);
        assertNotNull(plugin, target);
        Answers answers = new Answers();
        target.execute(action, new JSONArray(args).toString(), answers);
        idle();
        return answers;
    }

    /** The first answer of action, waiting up to ten seconds for it. */
    public PluginResult answer(String plugin, String action, Object... args) throws Exception {
        return call(plugin, action, args).first();
    }

    /**
     * Waits for the status bar height that MainActivity tells the page 2 s after start, so that it
     * cannot land as the last script in the middle of a test that reads the last script.
     */
    public Page statusBarHeightTold() throws Exception {
        WebView web = (WebView) StartTest.appView(main).getView();
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("getStatusBarHeight"));
        return this;
    }

    /** The last script the app ran in the page (a javascript: URL). */
    public String lastScript() throws Exception {
        idle();
        return shadowOf((WebView) StartTest.appView(main).getView()).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for up to ten seconds. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
    }

    public static class Answers extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Answers() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public PluginResult first() throws InterruptedException {
            waitFor(() -> !results.isEmpty());
            assertNotNull("no answer", results.isEmpty() ? null : results.get(0));
            return results.get(0);
        }
    }
}
