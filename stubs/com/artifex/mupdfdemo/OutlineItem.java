// Stand-in for MuPDF's viewer library (not served by any registry here): one outline entry (depth, title, 0-based page).
package com.artifex.mupdfdemo;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
