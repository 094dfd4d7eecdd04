/*
 * Opens MapServerActivity through elbeMexCommon's openSurService with the car at CAR and the
 * user's last GPS fix at USER. It checks the service grid, category searches, marker taps, the
 * search dialog, the traffic toggle, car position updates and the permission flow. Calls back into
 * the page are read from page.lastScript and parsed by pageCall into a JSONArray of arguments. The
 * order is: start sets the fix and permissions before Page.start, then a page action queues a
 * screen, and started builds it. PlaceScreensTest imports app, start, started, markers, rows, text
 * and pageCall from here.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unlike the other classes, this one does not extend WithBackend, so it starts no backend server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapServerActivityTest {
    /**
     * READ_PHONE_STATE is granted and denied together with the two location permissions.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /** The car at 朝天门广场 (重庆), the user at 天安门广场 (北京). */
    static final LatLng CAR = new LatLng(29.566570, 106.587830);
    /**
     * Kept as two doubles; CAR is a LatLng because it is compared with marker positions.
     */
    static final double[] USER = {39.903738, 116.397827};
    private Page page;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user's fix as LocationManager knows it, and (when granted) the location permissions. */
    static Page start(boolean granted, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Sets the fix as the GPS provider's last known location.
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // When granted is false nothing changes, so the permissions stay as Robolectric starts
        // them, without these grants.
        if (granted) shadowOf(app()).grantPermissions(LOCATION);
        Page page = Page.start();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        return page;
    }

    /** The screen that the last action started, built as the system would. */
    static <T extends Activity> T started(Class<T> screen) {
        // Consumes the next started intent and fails with both class names if another screen was
        // started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Page.idle();
        return activity;
    }

    /** The positions of the markers with that icon. */
    static List<LatLng> markers(AMap map, int icon) {
        List<LatLng> found = new ArrayList<>();
        // Filters the map's screen markers by icon resource id; the result keeps the map's marker
        // order, and the tests compare it as an ordered list.
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getOptions().getIcon().getResId() == icon) found.add(m.getPosition());
        }
        return found;
    }

    /** A list's rows, each bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder that is bound as the adapter would bind it, so
            // rows can be read and clicked without a layout pass.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The arguments of the last call into the page, which must be of function. */
    static JSONArray pageCall(Page page, String function) throws Exception {
        String script = page.lastScript();
        assertTrue(script, script.startsWith("javascript:" + function + "("));
        // "javascript:" is 11 characters and "(" one more, so the arguments start at
        // function.length() + 12; for openSubService that is 14 + 12 = 26. Dropping the last
        // character removes ")", and the brackets turn the comma-separated arguments into a JSON
        // array.
        return new JSONArray("[" + script.substring(function.length() + 12, script.length() - 1) + "]");
    }

    static JSONObject func(String type, int enable, String page, String param) throws Exception {
        // org.json drops a key that is put with a null value, so a null param leaves no "param"
        // entry.
        return new JSONObject().put("type", type).put("enable", enable).put("page", page).put("param", param);
    }

    private MapServerActivity open(JSONObject... funcs) throws Exception {
        // The car's position is sent as numbers, and isPop is false.
        page.call("elbeMexCommon", "openSurService", new JSONObject().put("isPop", false)
                .put("location", new JSONObject().put("lat", CAR.latitude).put("lng", CAR.longitude))
                .put("funcs", new JSONArray(Arrays.asList(funcs))));
        return started(MapServerActivity.class);
    }

    @Before
    public void setUp() {
        // Every test starts with permissions granted and the fix at USER;
        // aGrantFromTheSystemDialogStartsLocation revokes them again.
        page = start(true, USER[0], USER[1]);
    }

    @Test
    public void gridShowsEnabledServicesAndATapHandsTheServiceToThePage() throws Exception {
        // wifi has enable 0, so three tiles are expected; radio is the third, with an empty label
        // and no icon.
        JSONObject[] funcs = {func("manual", 1, "https://manual.example/book", null), func("fence", 1, "fenceList", "{\"carId\":\"7\"}"),
                func("wifi", 0, "wifi", null), func("radio", 1, "radio", null)};
        List<View> tiles = rows(open(funcs).findViewById(R.id.serverItems));
        page.statusBarHeightTold();
        assertEquals(3, tiles.size());
        assertEquals("行车说明书", text(tiles.get(0), R.id.serverDes));
        assertEquals("电子围栏", text(tiles.get(1), R.id.serverDes));
        assertEquals("", text(tiles.get(2), R.id.serverDes));
        assertNull(((ImageView) tiles.get(2).findViewById(R.id.serverIcon)).getDrawable());

        // Each row holds the tile index, the expected kind and page, and the expected param: the
        // tile's own param with fromSurService "1" added, or that key alone when the tile has
        // none.
        String[][] taps = {{"0", "h5", "https://manual.example/book", "{\"fromSurService\":\"1\"}"},
                {"1", "app", "fenceList", "{\"carId\":\"7\",\"fromSurService\":\"1\"}"}};
        for (String[] tap : taps) {
            // A fresh screen is opened for each tap, because a tap finishes the screen.
            MapServerActivity screen = open(funcs);
            rows(screen.findViewById(R.id.serverItems)).get(Integer.parseInt(tap[0])).performClick();
            JSONArray call = pageCall(page, "openSubService");
            assertEquals(tap[1], call.getString(0));
            assertEquals(tap[2], call.getString(1));
            // Both sides are parsed before comparison, so only their content matters.
            assertEquals(new JSONObject(tap[3]).toString(), new JSONObject(call.getString(2)).toString());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void navToCarOpensTheCarsDetailWhichNamesThePlaceThere() throws Exception {
        rows(open(func("navToCar", 1, "", null)).findViewById(R.id.serverItems)).get(0).performClick();
        MarkDetailActivity detail = started(MarkDetailActivity.class);
        // tag_from 4 is the value a car detail receives; markerTapOpensTheDetailWithItsCategory
        // sees the same value for the car marker.
        assertEquals(4, detail.getIntent().getIntExtra("tag_from", -1));
        assertEquals("车辆位置", text(detail.findViewById(R.id.mTitle), R.id.titleTv));
        assertEquals("朝天门广场", text(detail, R.id.addressTv));
        assertEquals("重庆市渝中区朝东路1号", text(detail, R.id.addressDetailTv));
        assertEquals(Collections.singletonList(CAR), markers(detail.aMap, R.drawable.point_car));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesSearchAroundTheCarThenAroundTheUser() throws Exception {
        MapServerActivity screen = open();
        // The first category search is centred on the car, so both green markers lie near CAR and
        // the car marker stays.
        screen.findViewById(R.id.oilRb).performClick();
        Page.idle();
        AMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        assertEquals(Arrays.asList(new LatLng(29.572600, 106.578900), new LatLng(29.561100, 106.574200)),
                markers(map, R.drawable.map_point_green));
        assertEquals(Collections.singletonList(CAR), markers(map, R.drawable.point_car));

        // After userBtn, the next category search centres on the user's fix in 北京, and choosing
        // clearRb unchecks oilRb.
        screen.findViewById(R.id.userBtn).performClick();
        screen.findViewById(R.id.clearRb).performClick();
        Page.idle();
        assertFalse(((android.widget.CheckBox) screen.findViewById(R.id.oilRb)).isChecked());
        assertEquals(Arrays.asList(new LatLng(39.898300, 116.416900), new LatLng(39.911700, 116.417200)),
                markers(map, R.drawable.map_point_green));
        assertEquals(Collections.singletonList(CAR), markers(map, R.drawable.point_car));
    }

    @Test
    public void markerTapOpensTheDetailWithItsCategory() throws Exception {
        MapServerActivity screen = open();
        screen.findViewById(R.id.chargeRb).performClick();
        Page.idle();
        List<Marker> shown = ((MapView) screen.findViewById(R.id.mapView)).getMap().getMapScreenMarkers();
        // The car marker comes first in the map's list and tags its detail with 4; the second
        // marker is a charging result, tagged 0. tag_point carries the tapped marker's position.
        Object[][] taps = {{shown.get(1), 0, new LatLng(29.564600, 106.588400)}, {shown.get(0), 4, CAR}};
        for (Object[] tap : taps) {
            // onMarkerClick is called directly on the screen, as the map would call it.
            screen.onMarkerClick((Marker) tap[0]);
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(MarkDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tap[1], intent.getIntExtra("tag_from", -1));
            assertEquals(tap[2], intent.getParcelableExtra("tag_point"));
        }
    }

    @Test
    public void searchBoxTipsInTheUsersCityAndAPickedTipGoesToThePage() throws Exception {
        MapServerActivity screen = open();
        page.statusBarHeightTold();
        screen.findViewById(R.id.searchBtn).performClick();
        // searchBtn opens a dialog; tips for "站" come from the user's city, so five 北京 places are
        // listed.
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.searchEt)).setText("站");
        Page.idle();
        List<View> tips = rows(search.findViewById(R.id.searchItems));
        List<String> names = new ArrayList<>();
        for (View row : tips) names.add(text(row, R.id.nameTv));
        assertEquals(Arrays.asList("北京站", "北京西站", "中石化前门加油站", "中石油东单加油站", "中石化西单加油站"), names);

        // Picking the second tip sends searchDetail with that tip's name, address, point and
        // fromSurService, then dismisses the dialog.
        tips.get(1).performClick();
        JSONArray call = pageCall(page, "openSubService");
        assertEquals("searchDetail", call.getString(1));
        JSONObject param = new JSONObject(call.getString(2));
        assertEquals("北京西站", param.getString("name"));
        assertEquals("莲花池东路118号", param.getString("address"));
        assertEquals(39.8949, param.getDouble("lat"), 1e-9);
        assertEquals(116.3215, param.getDouble("lng"), 1e-9);
        assertEquals("1", param.getString("fromSurService"));
        assertFalse(search.isShowing());
    }

    @Test
    public void trafficToggles() throws Exception {
        MapServerActivity screen = open();
        AMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        // Each click on roadCb flips the map's traffic layer.
        screen.findViewById(R.id.roadCb).performClick();
        assertTrue(map.isTrafficEnabled());
        screen.findViewById(R.id.roadCb).performClick();
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void updateCarLocationMovesTheCarMarkerWhileTheScreenLives() throws Exception {
        MapServerActivity screen = open();
        AMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        // The new position is given as strings; the car marker moves there instead of being added.
        page.call("elbeMexCommon", "updateCarLocation", new JSONObject().put("lat", "29.5611").put("lng", "106.5742"));
        Page.idle();
        assertEquals(Collections.singletonList(new LatLng(29.5611, 106.5742)), markers(map, R.drawable.point_car));

        // locationBtn centres on the car's current position, not on the one it was opened with.
        screen.findViewById(R.id.locationBtn).performClick();
        assertEquals(new LatLng(29.5611, 106.5742), map.getCameraPosition().target);
    }

    @Test
    public void aCategoryBeforeTheCarsPositionIsKnownToasts() throws Exception {
        // No location is passed, so a category tap has no centre and only toasts.
        page.call("elbeMexCommon", "openSurService", new JSONObject().put("isPop", false).put("funcs", new JSONArray()));
        MapServerActivity screen = started(MapServerActivity.class);
        Page.idle();
        ShadowToast.reset();
        screen.findViewById(R.id.oilRb).performClick();
        Page.idle();
        assertEquals("尚未获取车辆位置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGrantFromTheSystemDialogStartsLocation() throws Exception {
        // Revoked before the screen opens, so the map shows no markers until the grant.
        shadowOf(app()).denyPermissions(LOCATION);
        MapServerActivity screen = open();
        AMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        assertTrue(map.getMapScreenMarkers().isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();

        shadowOf(app()).grantPermissions(LOCATION);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not deliver the result itself, so the test grants in the shadow first
        // and then calls onRequestPermissionsResult as the system dialog would.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Page.idle();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(Collections.singletonList(CAR), markers(map, R.drawable.point_car));
        assertEquals(USER[0], map.getMyLocation().getLatitude(), 1e-9);
    }
}
