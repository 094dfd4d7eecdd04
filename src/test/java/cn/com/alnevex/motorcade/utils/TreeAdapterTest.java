/*
 * Checks SimpleTreeAdapter against a six-node outline: which rows show as nodes expand and
 * collapse, how far each row is indented, and which node and index a row click reports.
 */
package cn.com.alnevex.motorcade.utils;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TreeAdapterTest {

    /**
     * Renders each row fresh and records its left padding and text, so the string shows indent and
     * order: a root row reads 0:name and its child 30:name.
     */
    private static String rows(SimpleTreeAdapter<FileBean> adapter, ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, list);
            sb.append(row.getPaddingLeft()).append(':').append(row.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * An outline as PDFBrowse builds it: rows follow the expanded nodes, indented by level, and a
     * click hands on the node with its index among all nodes (the outline entry).
     */
    @Test
    public void expandingAndCollapsingChangesTheRowsAndClicksGiveTheOutlineIndex() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Each FileBean gets an id, a parent id (-1 for a root) and a name; only roots show at
        // first.
        List<FileBean> outline = Arrays.asList(new FileBean(1, -1, "概述", 1), new FileBean(2, 1, "安全", 2),
                new FileBean(3, 2, "安全带", 3), new FileBean(4, 1, "仪表", 5), new FileBean(5, 4, "指示灯", 6),
                new FileBean(6, -1, "保养", 9));
        SimpleTreeAdapter<FileBean> adapter = new SimpleTreeAdapter<>(list, activity, outline, 0);
        list.setAdapter(adapter);
        List<String> clicks = new ArrayList<>();
        adapter.setOnTreeNodeClickListener((node, position) -> clicks.add(node.getName() + "@" + position));

        assertEquals("0:概述 0:保养", rows(adapter, list));
        // With only roots showing, row 1 is 保养, and the click reports 5, its place among all six
        // nodes, not its row.
        list.performItemClick(null, 1, 1);
        adapter.expandOrCollapse(0);
        assertEquals("0:概述 30:安全 30:仪表 0:保养", rows(adapter, list));
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        // Row 3 is now 保养, which has no children, so the row count stays 4.
        adapter.expandOrCollapse(3);
        assertEquals(4, adapter.getCount());
        // Expanding 安全 shows 安全带 one level deeper, indented 60.
        adapter.expandOrCollapse(1);
        assertEquals("0:概述 30:安全 60:安全带 30:仪表 0:保养", rows(adapter, list));
        // Collapsing the root hides all its descendants, including the expanded 安全 branch.
        adapter.expandOrCollapse(0);
        assertEquals("0:概述 0:保养", rows(adapter, list));
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("保养@5", "仪表@3", "保养@5", "保养@5"), clicks);
    }
}
