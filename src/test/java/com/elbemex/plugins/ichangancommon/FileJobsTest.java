/*
 * Robolectric tests of elbeMexCommon's file jobs, run against a fresh page before each test. Each
 * test writes files under the app's files folder: manuals under files/pdf, or car resource files.
 * It then calls a job and checks the files left on disk and the answer, dialog or toast. The
 * download tests use a URL on IMUserApplication's base URL. The refusal test also writes a token
 * into the backend field of WithBackend.
 */
package com.elbemex.plugins.ichangancommon;

import android.app.ProgressDialog;
import android.os.Environment;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;
import cn.com.alnevex.nev.application.IMUserApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The file jobs of elbeMexCommon: the manuals under files/pdf, car resource files under files/, and download. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest extends WithBackend {
    private Page page;
    private File files, pdfDir;

    /**
     * Runs before every test, so each one starts with a new page and the files and pdf folder
     * paths of its main activity.
     */
    @Before
    public void start() {
        page = Page.start();
        files = page.main.getFilesDir();
        pdfDir = new File(files, "pdf");
    }

    /**
     * Creates missing parent folders, so nested names such as car/info.json or pdf/x.pdf can be
     * written directly.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fileListNamesThePdfsAndDeletesUnfinishedDownloads() throws Exception {
        write(new File(pdfDir, "保养手册.pdf"), "a");
        write(new File(pdfDir, "QUICK.PDF"), "b");
        File partial = write(new File(pdfDir, "manual.pdf.tmp"), "c");

        // The answer is a JSON array of names, compared as a set because its order is not fixed.
        JSONArray names = new JSONArray(page.answer("elbeMexCommon", "fileList").getStrMessage());

        HashSet<Object> got = new HashSet<>();
        for (int i = 0; i < names.length(); i++) got.add(names.get(i));
        // The extension must match in any case (".pdf" and ".PDF"), while ".pdf.tmp" files are
        // left out of the list and deleted.
        assertEquals(new HashSet<>(Arrays.asList("保养手册.pdf", "QUICK.PDF")), got);
        assertFalse(partial.exists());
    }

    /** changePDFName renames a download inside files/pdf only. */
    @Test
    public void changePDFNameRenamesOnlyInsideThePdfFolder() throws Exception {
        // Each row is tempName, fileName, and the expected path under files, or null when the
        // rename must be refused. Row 2 targets files/out.pdf. Row 3's temp file lies at
        // files/secret.txt, outside the pdf folder.
        String[][] rows = {{"t1.tmp", "说明书.pdf", "pdf/说明书.pdf"}, {"t2.tmp", "../out.pdf", null},
                {"../secret.txt", "stolen.pdf", null}};
        for (String[] row : rows) {
            // Random content per row proves the renamed file is this row's temp file.
            String text = UUID.randomUUID().toString();
            File temp = write(new File(pdfDir, row[0]), text);
            page.call("elbeMexCommon", "changePDFName", new JSONObject().put("tempName", row[0]).put("fileName", row[1]).toString());
            File target = new File(pdfDir, row[1]);
            assertEquals(row[1], row[2] != null, target.exists());
            // A refused rename leaves the temp file in place; an accepted one moves it.
            assertEquals(row[1], row[2] == null, temp.exists());
            if (row[2] != null) assertEquals(text, read(new File(files, row[2])));
        }
    }

    /** getCarResourceInfo reads the file named after "files/" of the path, nothing outside files/. */
    @Test
    public void getCarResourceInfoReadsAFileUnderFilesOnly() throws Exception {
        String text = "{\"vin\":\"" + UUID.randomUUID() + "\"}";
        write(new File(files, "car/info.json"), text);
        // A file beside files, in the app's data folder, that a path escaping files/ would reach.
        write(new File(files.getParentFile(), "shared_prefs/x.xml"), "secret");
        // Each row is a path, the expected status and the expected message. Only an absolute path
        // under files is read; a "files/../" path and a path outside the app both fail with the
        // same message.
        Object[][] rows = {{files.getAbsolutePath() + "/car/info.json", PluginResult.Status.OK, text},
                {"files/../shared_prefs/x.xml", PluginResult.Status.ERROR, "文件路径异常"},
                {"/sdcard/car/info.json", PluginResult.Status.ERROR, "文件路径异常"}};
        for (Object[] row : rows) {
            PluginResult answer = page.answer("elbeMexCommon", "getCarResourceInfo", row[0]);
            assertEquals(row[0].toString(), ((PluginResult.Status) row[1]).ordinal(), answer.getStatus());
            assertEquals(row[2], answer.getStrMessage());
        }
    }

    @Test
    public void downloadShowsItsProgressThenTurnsThePdfsPagesIntoImages() throws Exception {
        // Two to four pages, so a fixed page count in the job would not pass by chance.
        int pages = 2 + new Random().nextInt(3);
        String url = IMUserApplication.instance().getBaseUrl() + "/filecloud/manual.pdf?pages=" + pages;

        assertEquals(PluginResult.Status.OK.ordinal(), page.answer("elbeMexCommon", "download", url).getStatus());

        // Taken right after the call answers: the progress dialog the download showed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        File dir = new File(Environment.getExternalStorageDirectory(), "inCall-EV");
        // Waits until the last page's image has bytes. The test expects one PNG per page, manual_1
        // to manual_<pages>, in the inCall-EV folder, and none beyond.
        Page.waitFor(() -> new File(dir, "manual_" + pages + ".png").length() > 0);
        for (int i = 1; i <= pages; i++) assertTrue("page " + i, new File(dir, "manual_" + i + ".png").exists());
        assertFalse(new File(dir, "manual_" + (pages + 1) + ".png").exists());
        // At the end the dialog shows 100, is dismissed, and a success toast follows.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadRefusesAnInvalidUrlAndReportsAMissingFile() throws Exception {
        // A bare file name is not a valid URL and fails at once, without a dialog.
        PluginResult answer = page.answer("elbeMexCommon", "download", "manual.pdf");
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("不正确的地址", answer.getStrMessage());

        // The token in the URL is registered on the backend for a phone, so the request reaches
        // the missing file.
        backend.tokens.put("file-token", "13900000001");
        String url = IMUserApplication.instance().getBaseUrl() + "/filecloud/filedown/down?token=file-token&dsshandle=missing";
        // The call itself answers OK; the failure shows only later, as the dialog closing and a
        // failure toast, with no "down" file left behind.
        assertEquals(PluginResult.Status.OK.ordinal(), page.answer("elbeMexCommon", "download", url).getStatus());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Page.waitFor(() -> !progress.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "inCall-EV/down").exists());
    }
}
