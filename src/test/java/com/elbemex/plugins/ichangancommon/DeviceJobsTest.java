/*
 * Robolectric tests that drive the elbeMexCommon plugin's app, device, network and file jobs, and
 * InterfacePlugin's catchCrashInfo, through a started Page. Each test first sets device state
 * through Robolectric shadows: permissions, package info, telephony, connectivity and fingerprint
 * hardware. It then checks each PluginResult's status and message. The page field is set by
 * Page.start in every test and must be set before answer, text or phone is used, because those
 * helpers go through it or its main activity.
 */
package com.elbemex.plugins.ichangancommon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import cn.com.alnevex.nev.OtherActivity;
import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** elbeMexCommon's app, device, network and file jobs and InterfacePlugin's catchCrashInfo, called as the page does. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Ordinals, because Cordova's PluginResult.getStatus returns the status as an int, not the
     * enum.
     */
    static final int OK = PluginResult.Status.OK.ordinal(), ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * The expected device id is SIM followed by IMEI, so a test can see which ids went into an
     * answer.
     */
    static final String IMEI = "865432109876543", SIM = "89860012345678901234", NAV = "com.example.navi";
    private Page page;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private PluginResult answer(String action, Object... args) throws Exception {
        return page.answer("elbeMexCommon", action, args);
    }

    /**
     * Fails with the action name and raw message unless the answer is OK. It returns the plain
     * string of a string answer; a JSON object or number answer has no getStrMessage and comes
     * back through getMessage.
     */
    private String text(String action, Object... args) throws Exception {
        PluginResult result = answer(action, args);
        assertEquals(action + " " + result.getMessage(), OK, result.getStatus());
        return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
    }

    /** A JSON answer's keys and values, in key order. */
    static String sorted(String json) {
        // Gson reads numbers as doubles and booleans as Boolean, so {"build":314,"ok":true} gives
        // "{build=314.0, ok=true}". Both sides of a comparison go through this, so they still
        // match.
        return new TreeMap<>(new Gson().fromJson(json, Map.class)).toString();
    }

    /**
     * Uses the telephony manager of page.main, so it needs a started page; both ids are set on the
     * same shadow that the jobs read.
     */
    private ShadowTelephonyManager phone(String imei) {
        ShadowTelephonyManager phone = shadowOf(page.main.getSystemService(TelephonyManager.class));
        phone.setDeviceId(imei);
        phone.setSimSerialNumber(SIM);
        return phone;
    }

    /**
     * A null info leaves the device with no active network.
     */
    static void network(NetworkInfo info) {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * Arguments are detailed state, type, subtype, isAvailable and state: an available, connected
     * network of the given type.
     */
    static NetworkInfo connected(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void appInfoJobsAnswerThisInstallAndDevice() throws Exception {
        // READ_PHONE_STATE is granted so the jobs may read the IMEI and SIM serial set below.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        page = Page.start();
        // Expected id example: "89860012345678901234" + "865432109876543".
        String pkg = app().getPackageName(), device = SIM + IMEI;
        // The mutable package info lets the test give this install a known version, which the jobs
        // then report.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(pkg);
        info.versionName = "3.1.4";
        info.versionCode = 314;
        phone(IMEI);
        // Each row is a job name and its expected answer. A JSONObject is compared key-sorted, so
        // key order doesn't matter; anything else is compared as text.
        Object[][] jobs = {
                {"getUpdateInfo", new JSONObject().put("packageName", pkg).put("versionCode", 314).put("versionName", "3.1.4").put("deviceId", device)},
                {"getAppInfo", new JSONObject().put("identifier", pkg).put("version", "3.1.4").put("build", 314)
                        .put("packageName", pkg).put("deviceId", device)},
                {"getVersion", "3.1.4"},
                {"getDeviceId", device}};
        for (Object[] job : jobs) {
            String answer = text((String) job[0]);
            if (job[1] instanceof JSONObject) {
                assertEquals((String) job[0], sorted(job[1].toString()), sorted(answer));
            } else {
                assertEquals((String) job[0], job[1], answer);
            }
        }
    }

    @Test
    public void deviceIdFallsBackToTheAndroidIdThenToTheBuild() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        page = Page.start();
        // An empty IMEI must make the job use ANDROID_ID after the SIM serial instead.
        phone("");
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals(SIM + "a1b2c3d4e5f60718", text("getDeviceId"));

        // Without the permission the IMEI, though set, must not appear. The answer then depends on
        // Build.MODEL, since two models give two different ids.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        phone(IMEI);
        ShadowBuild.setModel("NEV");
        String first = text("getDeviceId");
        ShadowBuild.setModel("NEV-X1");
        String second = text("getDeviceId");
        assertNotEquals(first, second);
        for (String id : new String[]{first, second}) {
            // Parsing and printing back gives the same text only for a UUID in canonical form.
            assertEquals(id, UUID.fromString(id).toString());
            assertFalse(id.contains(IMEI));
        }
    }

    @Test
    public void deviceInfoTellsNetworkSignalAndFingerprintStates() throws Exception {
        // hardware, enrolled, network, signal (dBm), signalType, fingerprint, systemFinger, userSystemFinger
        Object[][] rows = {
                {true, true, ConnectivityManager.TYPE_WIFI, -58, "WIFI", "enable", "on", "on"},
                {true, false, ConnectivityManager.TYPE_MOBILE, -73, "2G", "disable", "on", "off"},
                {false, false, ConnectivityManager.TYPE_MOBILE, -91, "2G", "disable", "off", "off"}};
        // Each row sets the fingerprint shadow before Page.start, then a fresh page reads the
        // states.
        for (Object[] row : rows) {
            ShadowFingerprintManager finger = Shadow.extract(app().getSystemService(FingerprintManager.class));
            finger.setIsHardwareDetected((Boolean) row[0]);
            finger.setHasEnrolledFingerprints((Boolean) row[1]);
            page = Page.start();
            int signal = (Integer) row[3];
            // Wi-Fi reports its strength through the WifiInfo RSSI. Mobile reports it through the
            // signal strengths handed to the phone-state listener the page registered; getListener
            // needs that registration, so this comes after Page.start.
            if ((Integer) row[2] == ConnectivityManager.TYPE_WIFI) {
                network(connected(ConnectivityManager.TYPE_WIFI, 0));
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setRssi(signal);
                shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
            } else {
                network(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
                ShadowTelephonyManager phone = phone(IMEI);
                // EDGE is the network type the second and third rows expect as "2G".
                phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
                phone.getListener().onSignalStrengthsChanged(new SignalStrength(new CellSignalStrengthCdma(),
                        new CellSignalStrengthGsm(signal, 0, 0), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                        new CellSignalStrengthLte(), new CellSignalStrengthNr()));
            }
            JSONObject info = new JSONObject(text("getDeviceInfo"));
            String states = info.getString("signalType") + " " + info.getInt("signalStrength") + " " + info.getString("fingerprint")
                    + " " + info.getString("systemFinger") + " " + info.getString("userSystemFinger");
            // For example, row 2 expects "2G -73 disable on off": hardware is present but nothing
            // is enrolled, so the system side is on and the user side off.
            assertEquals(row[4] + " " + signal + " " + row[5] + " " + row[6] + " " + row[7], states);
        }
    }

    @Test
    public void networkJobsTellWhetherAndHowTheDeviceIsOnline() throws Exception {
        // One page serves all rows; only the active network changes between them.
        page = Page.start();
        // network, isNetworkAvailable, isWifi (null: an error)
        Object[][] rows = {
                {null, 0, null},
                {connected(ConnectivityManager.TYPE_WIFI, 0), 1, 1},
                {connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE), 1, 0}};
        for (Object[] row : rows) {
            // Row 1 has no network: isNetworkAvailable answers "0" and isWifi fails. Row 2 is
            // Wi-Fi (1, 1); row 3 is LTE mobile (1, 0).
            network((NetworkInfo) row[0]);
            assertEquals(String.valueOf(row[1]), text("isNetworkAvailable"));
            PluginResult wifi = answer("isWifi");
            assertEquals(row[2] == null ? ERROR : OK, wifi.getStatus());
            // isWifi's number reaches the test only through getMessage.
            if (row[2] != null) assertEquals(String.valueOf(row[2]), wifi.getMessage());
        }
    }

    @Test
    public void appExistsAndOpenAppFindOtherAppsByPackage() throws Exception {
        page = Page.start();
        PackageInfo nav = new PackageInfo();
        nav.packageName = NAV;
        nav.versionName = "9.2.0";
        nav.applicationInfo = new ApplicationInfo();
        nav.applicationInfo.packageName = NAV;
        // The package alone is not enough to open it. A MAIN/LAUNCHER filter on an activity gives
        // the package manager a launch target, which openApp must start.
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.installPackage(nav);
        ComponentName main = new ComponentName(NAV, NAV + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);

        // Only an installed package's answer carries its version.
        assertEquals("{exists=true, version=9.2.0}", sorted(text("appExists", NAV)));
        assertEquals("{exists=false}", sorted(text("appExists", "com.example.none")));

        // The second argument's JSON fields must arrive as extras of their own types: string, int
        // and boolean.
        assertEquals(OK, answer("openApp", NAV, "{\"from\":\"car\",\"count\":3,\"night\":true}").getStatus());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(main, opened.getComponent());
        assertEquals("car", opened.getStringExtra("from"));
        assertEquals(3, opened.getIntExtra("count", 0));
        assertTrue(opened.getBooleanExtra("night", false));
        // Without the JSON argument the app still opens.
        assertEquals(OK, answer("openApp", NAV).getStatus());
        assertEquals(main, shadowOf(app()).getNextStartedActivity().getComponent());

        // A package that is not installed fails with a fixed message.
        PluginResult unknown = answer("openApp", "com.example.none", "{}");
        assertEquals(ERROR, unknown.getStatus());
        assertEquals("no this application", unknown.getStrMessage());
    }

    /** The fingerprint prompt still open while the page calls another job answers its own call. */
    @Test
    public void useFingerprintAnswersItsOwnCallAfterAnotherJob() throws Exception {
        // The prompt's call is kept as Answers, so its answer can be read after the getVersion
        // call has answered in between.
        page = Page.start();
        ShadowFingerprintManager finger = Shadow.extract(page.main.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setHasEnrolledFingerprints(true);
        Page.Answers prompt = page.call("elbeMexCommon", "useFingerprint", "指纹登录");
        text("getVersion");
        finger.authenticationSucceeds();
        // The first answer on the prompt's call, not on getVersion's, must carry the success
        // message.
        assertEquals("{\"message\":\"验证成功\"}", prompt.first().getMessage());
    }

    @Test
    public void getFilePathAnswersTheFilesFolderWithItsThemeFolder() throws Exception {
        page = Page.start();
        // The appTheme folder does not exist before the call; getFilePath must create it as well
        // as answer the files folder.
        File theme = new File(page.main.getFilesDir(), "appTheme");
        assertFalse(theme.exists());
        assertEquals(page.main.getFilesDir().getAbsolutePath(), text("getFilePath"));
        assertTrue(theme.isDirectory());
    }

    @Test
    public void startNewWebActivityOpensTheUrlInAnotherWebScreen() throws Exception {
        page = Page.start();
        String url = "file:///android_asset/www/index.html#/news/7";
        page.call("elbeMexCommon", "startNewWebActivity", url);
        // Robolectric only records started activities, so the test builds OtherActivity itself
        // from the recorded intent to see what it loads.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), intent.getComponent().getClassName());
        Activity other = StartTest.loaded(Robolectric.buildActivity(OtherActivity.class, intent).setup().get());
        // The web view is the first child of the activity's content view, and its URL must be the
        // one passed, fragment included.
        WebView web = (WebView) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, web.getUrl());
    }

    @Test
    public void catchCrashInfoAnswersTheStoredCrashOnce() throws Exception {
        page = Page.start();
        // The model is set before the crash so the stored record can carry it.
        ShadowBuild.setModel("NEV-X1");
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("电池过热");
        });
        // join waits until the thread has died of its uncaught exception, so the crash is stored
        // before catchCrashInfo is called.
        crash.start();
        crash.join();
        JSONObject stored = new JSONObject(page.answer("InterfacePlugin", "catchCrashInfo", "").getMessage());
        assertEquals("NEV-X1", stored.getString("phoneType"));
        assertTrue(stored.getString("errorStatck"), stored.getString("errorStatck").startsWith("java.lang.IllegalStateException: 电池过热"));
        // Reading the stored crash consumes it: a second call answers hasNoInfo=true.
        assertEquals("{hasNoInfo=true}", sorted(page.answer("InterfacePlugin", "catchCrashInfo", "").getMessage()));
    }
}
