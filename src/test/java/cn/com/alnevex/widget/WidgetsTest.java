/*
 * Robolectric tests of the app's custom views. They cover BaseTitle's attributes, setting click
 * and back button, the line wrapping, sizes and margins of FlowLayout and FlexBoxLayout,
 * ServerItem's icon and text, and MyWebView's settings. setUp gives each test a new plain Activity
 * to host the views. lay() adds plain Views of fixed sizes, then runs one measure and layout pass
 * at an exact width with the height at most 1000. assertBounds compares each child's rectangle in
 * order, so the layout tests read as a table of sizes followed by a table of expected rectangles.
 */
package cn.com.alnevex.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import cn.com.alnevex.nev.R;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough: the views only need a context and, for BaseTitle's back
        // button, an activity to finish.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The app's own layout: attributes by index reach the views; setting clicks; back finishes. */
    @Test
    public void baseTitleReadsItsAttributesAndFinishesOnBack() {
        // Inflating the layout creates a BaseTitle from its XML attributes: the title and "保存"
        // text are shown and the image setting is hidden.
        activity.setContentView(R.layout.activity_common_address);
        BaseTitle title = activity.findViewById(R.id.mTitle);
        // One counter is shared by both titles, so the second title's click brings it to 2.
        AtomicInteger clicks = new AtomicInteger();
        title.setSettingListener(clicks::incrementAndGet);
        TextView settingTv = title.findViewById(R.id.settingTv);
        assertEquals("常用地址", ((TextView) title.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("保存", settingTv.getText().toString());
        assertEquals(View.VISIBLE, settingTv.getVisibility());
        assertEquals(View.GONE, title.findViewById(R.id.settingIv).getVisibility());
        settingTv.performClick();
        assertEquals(1, clicks.get());

        // The same view built from an attribute set: the image setting is shown with its drawable
        // and the text setting is hidden.
        BaseTitle icon = new BaseTitle(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageSettingShow, "true")
                .addAttribute(R.attr.imageSettingSrc, "@drawable/server_navi")
                .addAttribute(R.attr.textSettingShow, "false").build());
        icon.setSettingListener(clicks::incrementAndGet);
        ImageView settingIv = icon.findViewById(R.id.settingIv);
        assertEquals(View.VISIBLE, settingIv.getVisibility());
        assertEquals(R.drawable.server_navi, shadowOf(settingIv.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, icon.findViewById(R.id.settingTv).getVisibility());
        settingIv.performClick();
        assertEquals(2, clicks.get());
        // Built with no attributes, the title text is still set through setTitle.
        BaseTitle plain = new BaseTitle(activity);
        plain.setTitle("地点详情");
        assertEquals("地点详情", ((TextView) plain.findViewById(R.id.titleTv)).getText().toString());

        assertFalse(activity.isFinishing());
        // The title was inflated into this activity, so its back button finishes it.
        title.findViewById(R.id.backIv).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Adds children of the given sizes, measures at the given width (height wrap) and lays out. */
    private static void lay(ViewGroup group, int width, int[][] sizes) {
        for (int[] s : sizes) {
            // Each child is a plain View whose width and height are exact pixels from the table.
            group.addView(new View(group.getContext()), new ViewGroup.LayoutParams(s[0], s[1]));
        }
        // The width is exact and the height is at most 1000, so the group measures its own wrapped
        // height.
        group.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(1000, AT_MOST));
        // Laying out at the measured size places the children, which assertBounds then reads.
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
    }

    private static void assertBounds(ViewGroup group, int[][] rects) {
        for (int i = 0; i < rects.length; i++) {
            View c = group.getChildAt(i);
            assertEquals("child " + i, new Rect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]),
                    new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
        }
    }

    /** Children run left to right inside the padding; one that would cross it starts a new line. */
    @Test
    public void flowLayoutWrapsChildrenToLines() {
        FlowLayout flow = new FlowLayout(activity);
        // Left 10, top 5, right 20, bottom 7: children must end by 200 - 20 = 180.
        flow.setPadding(10, 5, 20, 7);
        lay(flow, 200, new int[][]{{80, 20}, {70, 30}, {60, 40}, {50, 10}, {60, 15}});
        // line 1: 10..90, 90..160 (160 + 60 > 180); height 30. line 2 at 5 + 30: 10..70, 70..120, 120..180.
        assertBounds(flow, new int[][]{{10, 5, 90, 25}, {90, 5, 160, 35}, {10, 35, 70, 75}, {70, 35, 120, 45},
                {120, 35, 180, 50}});
        assertEquals(35 + 40 + 7, flow.getMeasuredHeight());
        // An unspecified height gives the same 82, so the height does not depend on the AT_MOST
        // bound.
        flow.measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        assertEquals(35 + 40 + 7, flow.getMeasuredHeight());
        // wrap_content width ends at the right padding, for several lines and for one
        flow.measure(makeMeasureSpec(200, AT_MOST), makeMeasureSpec(1000, AT_MOST));
        assertEquals(200, flow.getMeasuredWidth());
        // Removing three children from index 2 leaves one line that ends at 160.
        flow.removeViews(2, 3);
        flow.measure(makeMeasureSpec(200, AT_MOST), makeMeasureSpec(1000, AT_MOST));
        // That line's right edge of 160 plus the right padding of 20 gives a measured width of
        // 180.
        assertEquals(160 + 20, flow.getMeasuredWidth());
        // a child's margins keep it off its neighbours
        FlowLayout spaced = new FlowLayout(activity);
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(50, 10);
        // Margins: left 3, top 4, right 5, bottom 6.
        margins.setMargins(3, 4, 5, 6);
        spaced.addView(new View(activity), margins);
        lay(spaced, 200, new int[][]{{60, 20}});
        // The first child sits at its left and top margins (3, 4). The second starts after the
        // right margin: 53 + 5 = 58.
        assertBounds(spaced, new int[][]{{3, 4, 53, 14}, {58, 0, 118, 20}});
    }

    /** Children are spaced by the dp gaps; one reaching the width starts a new line; height wraps the lines. */
    @Test
    public void flexBoxLayoutWrapsChildrenToLines() {
        FlexBoxLayout flex = new FlexBoxLayout(activity);
        // The gaps are in dp; the line below converts them to pixels with the display density.
        flex.setHorizontalSpace(4);
        flex.setVerticalSpace(6);
        float density = activity.getResources().getDisplayMetrics().density;
        // w = 60 - h makes each child plus its gap take exactly 60 px. At density 1, h = 4 and w =
        // 56.
        int h = Math.round(4 * density), v = Math.round(6 * density), w = 60 - h;
        View padded = new View(activity);
        // The vertical padding on a child does not move it: it is still placed at top 0 with its
        // 40 px height.
        padded.setPadding(0, 5, 0, 5);
        flex.addView(padded, new ViewGroup.LayoutParams(w, 40));
        lay(flex, 200, new int[][]{{w, 20}, {w, 30}, {w, 20}, {w, 10}});
        // line 1: the padded child and two more (left 0, 60, 120; 180 + w reaches 200); line 2 below 40.
        int top2 = 40 + v;
        assertBounds(flex, new int[][]{{0, 0, w, 40}, {60, 0, 60 + w, 20}, {120, 0, 120 + w, 30},
                {0, top2, w, top2 + 20}, {60, top2, 60 + w, top2 + 10}});
        assertEquals(top2 + 20, flex.getMeasuredHeight());
        // a chip added while the box keeps its size is placed too
        View late = new View(activity);
        flex.addView(late, new ViewGroup.LayoutParams(w, 10));
        flex.measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(1000, AT_MOST));
        flex.layout(0, 0, 200, top2 + 20);
        assertEquals(new Rect(120, top2, 120 + w, top2 + 10), new Rect(late.getLeft(), late.getTop(), late.getRight(), late.getBottom()));

        // with left padding a chip that ends short of the right padding keeps its line
        FlexBoxLayout inset = new FlexBoxLayout(activity);
        // Padding 10 on both sides. Two 85 px chips end at 180, short of the 190 inner edge, so
        // they share one line.
        inset.setPadding(10, 0, 10, 0);
        lay(inset, 200, new int[][]{{85, 20}, {85, 20}});
        assertBounds(inset, new int[][]{{10, 0, 95, 20}, {95, 0, 180, 20}});
        // One line of 20 px and no vertical padding, so the height is 20.
        assertEquals(20, inset.getMeasuredHeight());
    }

    @Test
    public void serverItemShowsItsIconAndText() {
        ServerItem item = new ServerItem(activity);
        // create() takes a drawable resource and a label; the asserts read them back from
        // serverIcon and serverDes.
        item.create(R.drawable.server_fence, "电子围栏");
        ImageView icon = item.findViewById(R.id.serverIcon);
        assertEquals(R.drawable.server_fence, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("电子围栏", ((TextView) item.findViewById(R.id.serverDes)).getText().toString());
    }

    @Test
    public void myWebViewRunsScriptsWithStorageAndNoZoom() {
        MyWebView web = new MyWebView(activity);
        WebSettings s = web.getSettings();
        // Scripts, DOM storage and database are all enabled.
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.getDatabaseEnabled());
        // Pages use the wide viewport and open fitted to the screen width.
        assertTrue(s.getUseWideViewPort() && s.getLoadWithOverviewMode());
        // Zoom and its built-in controls are off.
        assertFalse(s.getBuiltInZoomControls() || s.supportZoom());
        // Both scrollbars are disabled.
        assertFalse(web.isHorizontalScrollBarEnabled() || web.isVerticalScrollBarEnabled());
    }
}
