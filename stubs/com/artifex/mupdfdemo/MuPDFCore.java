// Stand-in for MuPDF's viewer library (not served by any registry here): a PDF document opened with pdfbox-android.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {
    private PDDocument doc;
    private PDFRenderer renderer;
    private boolean needsPassword;

    /**
     * Unlike MuPDF, which opens documents with its native library, this stub loads the file with
     * pdfbox-android; a password-protected file only sets needsPassword and leaves the document
     * unopened.
     */
    public MuPDFCore(Context context, String path) throws Exception {
        PDFBoxResourceLoader.init(context.getApplicationContext());
        try {
            doc = PDDocument.load(new File(path));
            renderer = new PDFRenderer(doc);
        } catch (InvalidPasswordException e) {
            needsPassword = true;
        }
    }

    public synchronized int countPages() {
        return doc == null ? 0 : doc.getNumberOfPages();
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public synchronized OutlineItem[] getOutline() {
        PDDocumentOutline outline = doc == null ? null : doc.getDocumentCatalog().getDocumentOutline();
        if (outline == null) {
            return null;
        }
        List<OutlineItem> items = new ArrayList<>();
        flatten(outline, 0, items);
        return items.toArray(new OutlineItem[0]);
    }

    private void flatten(PDOutlineNode node, int level, List<OutlineItem> items) {
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                PDPage dest = item.findDestinationPage(doc);
                page = dest == null ? -1 : doc.getPages().indexOf(dest);
            } catch (IOException e) {
            }
            items.add(new OutlineItem(level, item.getTitle(), page));
            flatten(item, level + 1, items);
        }
    }

    /** Renders page (0-based) scaled to width pixels (or at 72 dpi when width <= 0). */
    public synchronized Bitmap renderPage(int page, int width) throws IOException {
        PDPage p = doc.getPage(page);
        PDRectangle box = p.getCropBox();
        float pageWidth = p.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
        return renderer.renderImage(page, width > 0 ? width / pageWidth : 1f);
    }

    public synchronized void onDestroy() {
        if (doc != null) {
            try {
                doc.close();
            } catch (IOException e) {
            }
        }
        doc = null;
        renderer = null;
    }
}
