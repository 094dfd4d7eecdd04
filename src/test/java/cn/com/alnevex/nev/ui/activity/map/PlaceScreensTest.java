/*
 * Covers the place screens opened from the page: CommonAddressActivity with its nearby list, tips
 * and save; FenceActivity with its radius, dialogs, save and delete; MarkDetailActivity with a
 * given point, geocoding and navigation apps; and MessageDetailActivity. It reuses
 * MapServerActivityTest's helpers. It extends WithBackend, so the save test can register a token
 * in backend.tokens. The CommonAddressActivity tests pause the Choreographer and advance the main
 * looper in 20 ms steps, so callbacks and layout run only inside frames and settle.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;
import cn.com.alnevex.nev.R;

import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.app;
import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.markers;
import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.pageCall;
import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.rows;
import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.start;
import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.started;
import static cn.com.alnevex.nev.ui.activity.map.MapServerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest extends WithBackend {
    /** The user at 解放碑步行街 (重庆). */
    private static final double[] USER = {29.557530, 106.577118};

    /**
     * The nameTv text of each bound row, in adapter order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        return names;
    }

    /**
     * CommonAddressActivity lays out anew on every frame, so its frames follow the clock as on a device
     * (frames() runs some; settle() runs them until done holds).
     */
    private static CommonAddressActivity address(Page page, JSONObject extra) throws Exception {
        // While the Choreographer is paused, frames run only as the main looper's clock advances,
        // which frames() controls.
        ShadowChoreographer.setPaused(true);
        page.call("elbeMexCommon", "openAddressSelector", extra);
        CommonAddressActivity screen = started(CommonAddressActivity.class);
        // Twenty steps give 400 ms of looper time for the first fix and nearby search.
        frames(20);
        return screen;
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits in wall-clock time, up to 10 s with 10 ms sleeps, so work off the main thread has
        // real time to finish; if done never holds, it returns quietly and the caller's assertions
        // fail.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            frames(1);
        }
    }

    @Test
    public void addingListsNearbyPlacesOnTheFixAndAfterMovesThenTipsAndAPickMovesTheMap() throws Exception {
        CommonAddressActivity screen = address(start(true, USER[0], USER[1]), new JSONObject().put("type", "home"));
        RecyclerView list = screen.findViewById(R.id.addressItems);
        assertEquals(Arrays.asList("解放碑步行街", "大都会东方广场", "解放碑地下停车场", "中石化解放碑加油站", "国家电网解放碑充电桩",
                "洪崖洞公共停车场", "洪崖洞", "朝天门汽车美容洗车", "渝中区好车洗车"), names(list));

        // Moving the camera to the car's square at zoom 15 replaces the list with places around
        // the new centre.
        screen.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.566570, 106.587830), 15));
        frames(20);
        assertEquals(Arrays.asList("朝天门广场", "特来电朝天门充电桩", "朝天门停车场", "重庆来福士", "重庆大剧院", "朝天门汽车美容洗车", "洪崖洞"), names(list));

        ((EditText) screen.findViewById(R.id.poiInputEt)).setText("观音桥");
        frames(20);
        assertEquals(Collections.singletonList("观音桥步行街"), names(list));
        rows(list).get(0).performClick();
        frames(20);
        assertEquals(new LatLng(29.575260, 106.532620), screen.aMap.getCameraPosition().target);
        assertEquals(new LatLng(29.575260, 106.532620), screen.aMap.getMapScreenMarkers().get(0).getPosition());
        assertEquals("观音桥步行街", text(screen, R.id.poiInputEt));
        assertEquals(Collections.singletonList("观音桥步行街"), names(list));
    }

    @Test
    public void tipsListOnlyPlacesAndAFailedSearchToastsAndKeepsTheList() throws Exception {
        CommonAddressActivity screen = address(start(true, USER[0], USER[1]), new JSONObject().put("type", "home"));
        RecyclerView list = screen.findViewById(R.id.addressItems);
        // The tips for "加油" are all places, giving four stations.
        List<String> stations = Arrays.asList("中石化解放碑加油站", "中石油两路口加油站", "中石化菜园坝加油站", "中石化江北嘴加油站");
        ((EditText) screen.findViewById(R.id.poiInputEt)).setText("加油");
        frames(20);
        assertEquals(stations, names(list));

        // No active network makes the device offline, so the next tip and nearby searches fail.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.poiInputEt)).setText("观音桥");
        frames(20);
        screen.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.566570, 106.587830), 15));
        frames(20);
        // The failure toasts no_result while the earlier stations stay listed.
        assertEquals(app().getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(stations, names(list));
    }

    @Test
    public void editingStartsAtTheSavedPoint() throws Exception {
        CommonAddressActivity screen = address(start(true, USER[0], USER[1]), new JSONObject().put("addrId", "9")
                .put("type", "work").put("name", "公司").put("lat", 39.90943).put("lng", 116.45921));
        assertEquals(new LatLng(39.90943, 116.45921), screen.aMap.getCameraPosition().target);
        assertEquals("公司", text(screen, R.id.poiInputEt));
        assertTrue(names(screen.findViewById(R.id.addressItems)).isEmpty());
    }

    @Test
    public void saveCreatesTheAddressAndHandsItToThePageOrToastsAndStays() throws Exception {
        // backend.tokens maps a token to a phone number; only "map-token" is registered, so
        // "unknown-token" takes the rejection path.
        backend.tokens.put("map-token", "13900000001");
        for (String token : new String[]{"map-token", "unknown-token"}) {
            Page page = start(true, USER[0], USER[1]).statusBarHeightTold();
            CommonAddressActivity screen = address(page, new JSONObject().put("type", "home").put("token", token).put("active", "1"));
            ((EditText) screen.findViewById(R.id.poiInputEt)).setText("家");
            // settingTv in the title bar saves; both paths end in a toast, which is why settle
            // waits for one.
            screen.findViewById(R.id.mTitle).findViewById(R.id.settingTv).performClick();
            settle(() -> ShadowToast.getLatestToast() != null);
            if (token.equals("map-token")) {
                assertTrue(screen.isFinishing());
                JSONObject saved = new JSONObject(pageCall(page, "getUsualAddress").getString(0)).getJSONObject("data");
                assertEquals("家", saved.getString("name"));
                assertEquals("home", saved.getString("type"));
                // The map was not moved, so the saved point is the user's fix.
                assertEquals(USER[0], saved.getDouble("lat"), 1e-9);
                assertEquals(USER[1], saved.getDouble("lng"), 1e-9);
            } else {
                assertEquals("token无效，请重新登录", ShadowToast.getTextOfLatestToast());
                assertFalse(screen.isFinishing());
            }
            // Clearing the toast makes the next round's settle wait for its own toast.
            ShadowToast.reset();
        }
    }

    private static FenceActivity fence(Page page, String distance) throws Exception {
        // The fence arrives as a JSON string, with its numbers as strings.
        page.call("elbeMexCommon", "openFenceDetail", new JSONObject().put("fenceId", "f1").put("fenceName", "家附近")
                .put("notifyPhone", "13800000000").put("notifyType", "inwarn").put("status", "ACTIVE").put("distance", distance)
                .put("lat", "29.5575").put("lng", "106.5771").put("carLat", "29.5666").put("carLng", "106.5878").toString());
        return started(FenceActivity.class);
    }

    private static Circle circle(FenceActivity screen) throws Exception {
        // Reads FenceActivity's circle field by reflection to check the drawn radius and centre.
        java.lang.reflect.Field f = FenceActivity.class.getDeclaredField("circle");
        f.setAccessible(true);
        return (Circle) f.get(screen);
    }

    @Test
    public void radiusStepsBy100MetresBelow1KmAnd1KmAboveWithin500MTo50Km() throws Exception {
        Page page = start(true, USER[0], USER[1]);
        // Each row holds the start distance, the buttons to click, the labels shown after each
        // click and the final circle radius. From 900: +100 gives 1km, +1 km gives 2km, -1 km
        // gives 1km, -100 gives 900m. 500 cannot go lower and 50000 cannot go higher.
        Object[][] table = {{"900", new int[]{R.id.addBtn, R.id.addBtn, R.id.reduceBtn, R.id.reduceBtn}, "1km 2km 1km 900m", 900},
                {"500", new int[]{R.id.reduceBtn}, "500m", 500}, {"50000", new int[]{R.id.addBtn}, "50km", 50000}};
        for (Object[] row : table) {
            FenceActivity screen = fence(page, (String) row[0]);
            List<String> shown = new ArrayList<>();
            for (int button : (int[]) row[1]) {
                screen.findViewById(button).performClick();
                shown.add(text(screen, R.id.radiusTv));
            }
            assertEquals(row[2], String.join(" ", shown));
            assertEquals((int) row[3], circle(screen).getRadius(), 0);
        }
    }

    @Test
    public void dialogsSwitchAndMapEditTheFenceThatOkHandsToThePage() throws Exception {
        Page page = start(true, USER[0], USER[1]).statusBarHeightTold();
        FenceActivity screen = fence(page, "900");
        // Ids are kept as strings so that the table stays a String[][]; the phone "12345678" is
        // rejected with a toast and the old number stays.
        String[][] inputs = {{"" + R.id.nameTv, "公司附近"}, {"" + R.id.alertTelTv, "12345678"}};
        for (String[] input : inputs) {
            screen.findViewById(Integer.parseInt(input[0])).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.inputEt)).setText(input[1]);
            dialog.findViewById(R.id.okTv).performClick();
        }
        assertEquals("公司附近", text(screen, R.id.nameTv));
        assertEquals("13800000000", text(screen, R.id.alertTelTv));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.alertModeTv).performClick();
        // Item 1 of the mode list is 出围预警, which is saved as notifyType "outwarn".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("出围预警", text(screen, R.id.alertModeTv));
        // The switch turns ACTIVE into INACTIVE for the save.
        screen.findViewById(R.id.enableSwitch).performClick();
        screen.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.56, 106.58), 13));
        // The circle follows the camera target, and its centre becomes the saved lat and lng.
        assertEquals(new LatLng(29.56, 106.58), circle(screen).getCenter());
        assertTrue(circle(screen).isVisible());

        screen.findViewById(R.id.okBtn).performClick();
        JSONObject saved = new JSONObject(pageCall(page, "saveFence").getString(0));
        assertEquals("公司附近", saved.getString("fenceName"));
        assertEquals("13800000000", saved.getString("notifyPhone"));
        assertEquals("outwarn", saved.getString("notifyType"));
        assertEquals("INACTIVE", saved.getString("status"));
        // The radius was not touched, so it stays "900".
        assertEquals("900", saved.getString("distance"));
        assertEquals(29.56, saved.getDouble("lat"), 1e-9);
        assertEquals(106.58, saved.getDouble("lng"), 1e-9);
    }

    @Test
    public void deleteHandsTheFenceToThePage() throws Exception {
        Page page = start(true, USER[0], USER[1]).statusBarHeightTold();
        FenceActivity screen = fence(page, "900");
        screen.findViewById(R.id.mTitle).findViewById(R.id.settingTv).performClick();
        // Confirming the dialog's positive button hands only the fenceId to deleteFence.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("f1", pageCall(page, "deleteFence").getString(0));
    }

    @Test
    public void poiDetailShowsTheGivenPlaceOrWaitsForItsPoint() throws Exception {
        Page page = start(true, USER[0], USER[1]);
        // Without lat nothing starts and the screen toasts wait_location_get; the second call,
        // with both coordinates, opens the detail.
        page.call("elbeMexCommon", "openPoiDetail", new JSONObject().put("name", "公司").put("address", "建国门外大街1号").put("lng", "116.45921"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.wait_location_get), ShadowToast.getTextOfLatestToast());

        page.call("elbeMexCommon", "openPoiDetail", new JSONObject().put("name", "公司").put("address", "建国门外大街1号")
                .put("lat", "39.90943").put("lng", "116.45921"));
        MarkDetailActivity screen = started(MarkDetailActivity.class);
        assertEquals("公司", text(screen, R.id.addressTv));
        assertEquals("建国门外大街1号", text(screen, R.id.addressDetailTv));
        // A given point is drawn with map_point_mark2 and centred.
        assertEquals(Collections.singletonList(new LatLng(39.90943, 116.45921)), markers(screen.aMap, R.mipmap.map_point_mark2));
        assertEquals(new LatLng(39.90943, 116.45921), screen.aMap.getCameraPosition().target);
    }

    @Test
    public void poiDetailWithoutAPointGeocodesItsName() throws Exception {
        start(true, USER[0], USER[1]);
        // the last row: no network
        Object[][] table = {{"洪崖洞", new LatLng(29.563010, 106.579163), "重庆市渝中区嘉陵江滨江路88号"}, {"火星基地", null, ""}, {"洪崖洞", null, ""}};
        for (Object[] row : table) {
            // Compared by identity, so the network goes off just before the last row.
            if (row == table[2]) shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            // Built directly with tag_from 5 and a name only, so the screen must geocode the name;
            // a name with no match and an offline lookup both leave no marker and empty texts.
            Intent intent = new Intent(app(), MarkDetailActivity.class).putExtra("tag_from", 5)
                    .putExtra("extra", new JSONObject().put("name", row[0]).put("status", "1").toString());
            MarkDetailActivity screen = Robolectric.buildActivity(MarkDetailActivity.class, intent).setup().get();
            Page.idle();
            assertEquals(row[1] == null ? Collections.emptyList() : Collections.singletonList(row[1]), markers(screen.aMap, R.mipmap.map_point_mark1));
            assertEquals(row[1] == null ? "" : row[0], text(screen, R.id.addressTv));
            assertEquals(row[2], text(screen, R.id.addressDetailTv));
        }
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package so that the screens' installed-app checks find it.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void navigationDialogStartsBaidusRouteInBd09OrToastsWhenGaodeIsMissing() throws Exception {
        Page page = start(true, USER[0], USER[1]);
        // Only the Baidu package is installed, so the Gaode button toasts and starts nothing.
        install("com.baidu.BaiduMap");
        page.call("elbeMexCommon", "openPoiDetail", new JSONObject().put("name", "天安门").put("lat", "39.908692").put("lng", "116.397477"));
        MarkDetailActivity screen = started(MarkDetailActivity.class);
        screen.findViewById(R.id.navBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_gaode).performClick();
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        dialog.findViewById(R.id.btn_baidu).performClick();
        Intent route = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        String destination = route.getData().getQueryParameter("destination");
        assertTrue(destination, destination.startsWith("name:天安门|latlng:"));
        // The text after "latlng:" (7 characters) is split into latitude and longitude.
        String[] bd = destination.substring(destination.indexOf("latlng:") + 7).split(",");
        // The route's point is in BD-09, shifted from the given GCJ-02 point: 39.908692 becomes
        // about 39.915 (+0.0063) and 116.397477 becomes about 116.404 (+0.0065), within 3e-4.
        assertEquals(39.915, Double.parseDouble(bd[0]), 3e-4);
        assertEquals(116.404, Double.parseDouble(bd[1]), 3e-4);
    }

    @Test
    public void startGaodeAndStartBaiduActions() throws Exception {
        Page page = start(true, USER[0], USER[1]);
        // Only the Gaode package is installed in this test, so startGaode starts a route and
        // startBaidu toasts.
        install("com.autonavi.minimap");
        page.call("elbeMexCommon", "startGaode", new JSONObject().put("lat", 29.56301).put("lng", 106.579163).put("name", "洪崖洞"));
        Uri route = shadowOf(app()).getNextStartedActivity().getData();
        assertEquals("androidamap", route.getScheme());
        // The route passes the given coordinates through unchanged as dlat and dlon.
        assertEquals("29.56301", route.getQueryParameter("dlat"));
        assertEquals("106.579163", route.getQueryParameter("dlon"));
        assertEquals("洪崖洞", route.getQueryParameter("dname"));

        page.call("elbeMexCommon", "startBaidu", new JSONObject().put("lat", 29.56301).put("lng", 106.579163).put("name", "洪崖洞"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("您尚未安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageDetailShowsItsFieldsTitleByTypeAndMarkerByDesc() throws Exception {
        Page page = start(true, USER[0], USER[1]);
        // Each row holds type, desc, lat, the expected title and the marker icon; REMIND with an
        // empty lat expects no title, no marker and a toast, and its 0 icon is never read.
        Object[][] table = {{"EVENT_FENCE", "出围", "29.5666", "电子围栏", R.mipmap.map_point_mark2},
                {"IGNITION", "点火", "29.5666", "车辆点熄火", R.mipmap.map_point_mark1}, {"REMIND", "保养", "", "", 0}};
        for (Object[] row : table) {
            ShadowToast.reset();
            page.call("elbeMexCommon", "openMapMessageDetail", new JSONObject().put("name", "渝A12345").put("time", "2024-05-01 08:00")
                    .put("address", "朝东路1号").put("type", row[0]).put("desc", row[1]).put("lat", row[2]).put("lng", "106.5878").toString());
            MessageDetailActivity screen = started(MessageDetailActivity.class);
            // All five texts are compared as one list, so a failure shows every field.
            assertEquals(Arrays.asList("渝A12345", "2024-05-01 08:00", row[1], "朝东路1号", row[3]), Arrays.asList(text(screen, R.id.plateTv),
                    text(screen, R.id.timeTv), text(screen, R.id.typeTv), text(screen, R.id.addressTv), title(screen)));
            if (row[2].equals("")) {
                assertEquals("位置信息缺失", ShadowToast.getTextOfLatestToast());
                assertTrue(screen.aMap.getMapScreenMarkers().isEmpty());
                // Without a point, the camera falls back to the user's fix.
                assertEquals(new LatLng(USER[0], USER[1]), screen.aMap.getCameraPosition().target);
            } else {
                assertEquals(Collections.singletonList(new LatLng(29.5666, 106.5878)), markers(screen.aMap, (int) row[4]));
                assertEquals(new LatLng(29.5666, 106.5878), screen.aMap.getCameraPosition().target);
            }
        }
    }

    /**
     * The title text inside the screen's title bar.
     */
    private static String title(android.app.Activity screen) {
        return text(screen.findViewById(R.id.mTitle), R.id.titleTv);
    }

    @Test
    public void aGrantFromTheSystemDialogStartsLocationOnAMapScreen() throws Exception {
        // No permissions, so the screen asks, and the map shows nothing until the grant.
        Page page = start(false, USER[0], USER[1]);
        page.call("elbeMexCommon", "openMapMessageDetail", new JSONObject().put("type", "IGNITION").put("desc", "点火")
                .put("lat", "29.5666").put("lng", "106.5878").toString());
        MessageDetailActivity screen = started(MessageDetailActivity.class);
        assertTrue(screen.aMap.getMapScreenMarkers().isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();

        // Grants exactly what was requested, then delivers the result as the system dialog would.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Page.idle();
        assertEquals(Collections.singletonList(new LatLng(29.5666, 106.5878)), markers(screen.aMap, R.mipmap.map_point_mark1));
        assertTrue(screen.aMap.isMyLocationEnabled());
    }
}
