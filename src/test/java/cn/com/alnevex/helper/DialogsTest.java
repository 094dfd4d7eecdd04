/*
 * Robolectric tests that drive four dialogs on a plain Activity by clicking their views, checking
 * what their listeners receive and whether they stay open. Each listener appends a line to calls,
 * so a single assertEquals checks both the order and the arguments of the callbacks. JUnit makes a
 * new test instance per test, so calls starts empty each time. Dialogs that a helper shows
 * internally are found through ShadowDialog.getLatestDialog.
 */
package cn.com.alnevex.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.alnevex.changancv.view.CommomDialog;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.bean.PoiBean;
import cn.com.alnevex.widget.SearchDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * Records listener calls in order; the listeners also write in whether the dialog was still
     * showing.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the text of the view with that id, which must be a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Picking a map app hands the end point on and keeps the sheet; cancel closes it. */
    @Test
    public void naviDialogHandsTheEndPointToTheChosenApp() {
        LatLng end = new LatLng(29.56, 106.55);
        NaviDialog navi = new NaviDialog(activity);
        navi.setNaviListener(new NaviDialog.NaviListener() {
            @Override public void gaode(LatLng p) { calls.add("gaode " + p.latitude + "," + p.longitude); }
            @Override public void baidu(LatLng p) { calls.add("baidu " + p.latitude + "," + p.longitude); }
        });
        // The sheet is shown internally and fetched as the latest dialog.
        navi.showNaviMapDialog(end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Baidu is clicked first, so the expected list proves both the order and that each app
        // gets the same point.
        dialog.findViewById(R.id.btn_baidu).performClick();
        dialog.findViewById(R.id.btn_gaode).performClick();
        assertEquals(Arrays.asList("baidu 29.56,106.55", "gaode 29.56,106.55"), calls);
        // Two picks leave the sheet open; only cancel closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel_map).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Back does not close it; the next button closes it before the listener runs. */
    @Test
    public void needPermissionDialogLeavesOnlyThroughNext() {
        NeedPermissionDialog dialog = new NeedPermissionDialog(activity);
        // access returns the dialog so show() can be chained; the listener records whether the
        // dialog was showing when it ran.
        dialog.access(() -> calls.add("access, showing " + dialog.isShowing())).show();
        // Back is pressed directly on the dialog, and it must stay shown.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nextBtn).performClick();
        // "showing false" shows the dismiss happened before the listener ran.
        assertEquals(Arrays.asList("access, showing false"), calls);
    }

    /** Texts reach the layout; confirm keeps the dialog open; cancel closes it, listener or not. */
    @Test
    public void commomDialogConfirmKeepsItAndCancelCloses() {
        // The listener receives the dialog and a confirm flag; the setters return the dialog so
        // they chain.
        CommomDialog dialog = new CommomDialog(activity, R.style.DialogTheme, "确认删除？",
                (d, confirm) -> calls.add(d.isShowing() + " " + confirm))
                .setTitle("删除").setPositiveButton("删").setNegativeButton("留");
        dialog.show();
        assertEquals(Arrays.asList("删除", "确认删除？", "删", "留"), Arrays.asList(text(dialog, R.id.title),
                text(dialog, R.id.content), text(dialog, R.id.submit), text(dialog, R.id.cancel)));
        // Submit calls the listener with true while the dialog is showing and leaves it open.
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(dialog.isShowing());
        // Cancel calls the listener with false, seeing the dialog still showing, and then closes
        // it.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("true true", "true false"), calls);

        // Built without a listener; the texts checked below are the defaults.
        CommomDialog plain = new CommomDialog(activity, R.style.DialogTheme, "无监听");
        plain.show();
        assertEquals("提示 确定 取消", text(plain, R.id.title) + " " + text(plain, R.id.submit) + " " + text(plain, R.id.cancel));
        plain.findViewById(R.id.cancel).performClick();
        assertFalse(plain.isShowing());
    }

    private static PoiBean poi(String name, String sub) {
        PoiBean bean = new PoiBean();
        bean.setName(name);
        bean.setSubName(sub);
        // Both places share one point; the test tells them apart by name only.
        bean.setLatLonPoint(new LatLonPoint(29.5, 106.5));
        return bean;
    }

    /** Typing reports the text; the rows show the places; picking one reports it and closes. */
    @Test
    public void searchDialogReportsTypingAndThePickedPlace() {
        ArrayList<PoiBean> pois = new ArrayList<>(Arrays.asList(poi("解放碑", "渝中区"), poi("观音桥", "江北区")));
        SearchDialog search = new SearchDialog(activity);
        search.setPoiSelectedListener(new SearchDialog.PoiSelectedListener() {
            @Override public void selected(PoiBean bean) { calls.add("selected " + bean.getName()); }
            @Override public void poiName(String name) { calls.add("typed " + name); }
        });
        search.insertPois(pois);
        search.showSearchDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchEt)).setText("观音");
        // Runs posted main-thread work so the rows are laid out before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.findViewById(R.id.searchItems);
        // Both inserted places remain as rows after typing, in insertion order, the second being
        // 观音桥.
        assertEquals(2, rows.getChildCount());
        assertEquals("江北区", ((TextView) rows.getChildAt(1).findViewById(R.id.addressTv)).getText().toString());
        // Clicking that row reports 观音桥 and closes the dialog.
        rows.getChildAt(1).performClick();
        assertEquals(Arrays.asList("typed 观音", "selected 观音桥"), calls);
        assertFalse(dialog.isShowing());
    }
}
