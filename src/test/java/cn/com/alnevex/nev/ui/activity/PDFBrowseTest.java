/*
 * Writes a small PDF with PDFBox into the app's files/pdf directory and asks the page to open it
 * through elbeMexCommon's openPdf. It then builds the PDFBrowse that was started from that intent
 * and inspects the page list and the outline tree. The second test feeds a missing name, an
 * escaping name and a malformed file, and expects one toast for each, with no screen left open.
 * openPdf drains activities that were already started, so the intent it returns belongs to its own
 * call.
 */
package cn.com.alnevex.nev.ui.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** elbeMexCommon "openPdf" opens a manual of files/pdf in PDFBrowse: its pages, and its outline as a tree whose rows select pages. */
@RunWith(RobolectricTestRunner.class)
public class PDFBrowseTest {

    /**
     * Appends a child carrying a title and a destination page to parent, and returns it so that
     * calls can nest.
     */
    private static PDOutlineItem item(PDOutlineNode parent, String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(page);
        parent.addLast(item);
        return item;
    }

    /** A manual of six pages whose outline has four levels (the tree shows three). */
    private static void manual(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            // The outline is 概述 (page 0) containing 安全 (page 1), which contains 安全带 (page 3),
            // which contains 卡扣 (page 4); 保养 (page 2) is a second top-level entry.
            for (int i = 0; i < 6; i++) doc.addPage(new PDPage());
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem intro = item(outline, "概述", doc.getPage(0));
            item(item(item(intro, "安全", doc.getPage(1)), "安全带", doc.getPage(3)), "卡扣", doc.getPage(4));
            item(outline, "保养", doc.getPage(2));
            doc.save(file);
        }
    }

    /** The screen that openPdf starts, or null. */
    private static Intent openPdf(Page page, String name) throws Exception {
        while (shadowOf(page.main).getNextStartedActivity() != null) ;
        // Calls the plugin action the way the page's JavaScript would.
        page.call("elbeMexCommon", "openPdf", name);
        return shadowOf(page.main).getNextStartedActivity();
    }

    @Test
    public void openPdfShowsThePagesAndTheOutlineTreeWhoseRowsSelectTheirPage() throws Exception {
        Page page = Page.start();
        // The file sits in files/pdf; its name without ".pdf" becomes the section title checked
        // below.
        manual(new File(page.main.getFilesDir(), "pdf/用户手册.pdf"));

        PDFBrowse browse = Robolectric.buildActivity(PDFBrowse.class, openPdf(page, "用户手册.pdf")).setup().get();

        assertEquals("用户手册", ((TextView) browse.findViewById(R.id.section_name)).getText().toString());
        ListView pages = browse.findViewById(R.id.content_list);
        assertEquals(6, pages.getAdapter().getCount());
        ListView tree = browse.findViewById(R.id.tree_view);
        StringBuilder rows = new StringBuilder();
        // getView with a null convertView builds a fresh row for each index; a row's left padding
        // encodes its depth, 30 per level: 0, 30, 60.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            TextView row = (TextView) tree.getAdapter().getView(i, null, tree);
            rows.append(row.getPaddingLeft()).append(':').append(row.getText()).append(' ');
        }
        // 卡扣, the fourth level, has no row, so 保养 is row 3.
        assertEquals("0:概述 30:安全 60:安全带 0:保养", rows.toString().trim());
        // Maps tree row to page: row 0 概述 goes to page 0, 1 安全 to 1, 2 安全带 to 3, 3 保养 to 2.
        int[] pageOfRow = {0, 1, 3, 2};
        // Rows are clicked out of order (2, 1, 3), so each click has to move the list from a
        // different position.
        for (int row : new int[]{2, 1, 3}) {
            tree.performItemClick(null, row, row);
            // Lets any scroll posted to the main looper run before the first visible position is
            // read.
            shadowOf(browse.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("row " + row, pageOfRow[row], pages.getFirstVisiblePosition());
        }
    }

    /** A missing file, a path out of files/pdf and a file that is no PDF each end in the same toast. */
    @Test
    public void aMissingOrBrokenManualToastsToDownloadAgain() throws Exception {
        Page page = Page.start();
        File files = page.main.getFilesDir();
        // A valid manual is placed directly under files, so "../outside.pdf" would reach a real
        // document if the path were not kept inside files/pdf.
        manual(new File(files, "outside.pdf"));
        new File(files, "pdf").mkdirs();
        Files.write(new File(files, "pdf/broken.pdf").toPath(), "not a pdf".getBytes());
        for (String name : new String[]{"gone.pdf", "../outside.pdf", "broken.pdf"}) {
            // Clears toasts, so the text checked belongs to this name.
            ShadowToast.reset();
            Intent intent = openPdf(page, name);
            // Only broken.pdf may get as far as starting PDFBrowse, and that screen must then
            // finish itself during setup; the other two names must start nothing.
            if (intent != null) {
                assertEquals(name, "broken.pdf");
                assertTrue(Robolectric.buildActivity(PDFBrowse.class, intent).setup().get().isFinishing());
            }
            assertEquals(name, "文件出错请重新下载", ShadowToast.getTextOfLatestToast());
        }
        // Confirms that nothing else was queued by the three calls.
        assertNull(shadowOf(page.main).getNextStartedActivity());
    }
}
