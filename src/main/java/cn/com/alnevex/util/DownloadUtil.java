/*
 * Downloads a file asynchronously into a folder of external storage and reports progress, success
 * or failure to a listener. pdfToImage renders each page of a PDF into PNG files beside it. A
 * single DownloadUtil and its OkHttpClient are shared through get(), while the static pdfToImage
 * does not use that instance. On failure, download deletes the target file.
 */
package cn.com.alnevex.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.alnevex.nev.application.IMUserApplication;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(long total, long current, int progress);

        void onDownloadFailed();
    }

    /**
     * Lazy singleton guarded by the class lock.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * 下载到 外部存储/saveDir/文件名，回调在下载线程
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                InCallLog.e(TAG, e.toString());
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // saveDir is taken relative to the external storage root.
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                // The file name is the URL's last path segment: ".../files/report.pdf" gives
                // report.pdf, and an empty segment falls back to "download". An existing file with
                // that name is overwritten.
                String name = Uri.parse(url).getLastPathSegment();
                File file = new File(dir, TextUtils.isEmpty(name) ? "download" : name);
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body takes the same failure path as an I/O
                    // error, so the listener gets onDownloadFailed in every failure case.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // isDirectory is checked first because mkdirs returns false when the folder
                    // already exists.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    long total = body.contentLength();
                    long current = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            current += n;
                            // Progress is a percentage only when the length is known: 512 of 2048
                            // bytes gives 25, and an unknown length (-1) always reports 0.
                            // Multiplying before dividing keeps integer precision.
                            listener.onDownloading(total, current, total > 0 ? (int) (current * 100 / total) : 0);
                        }
                    }
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (IOException e) {
                    InCallLog.e(TAG, e.toString());
                    // Removes the target file, including any partly written bytes, before
                    // reporting failure.
                    file.delete();
                    listener.onDownloadFailed();
                }
            }
        });
    }

    /**
     * PDF的每一页转为同目录下的PNG：name.pdf → name_1.png, name_2.png ...
     */
    public static void pdfToImage(String pdfPath) {
        // PDFBox-Android needs its resource loader initialised with a context before loading; this
        // call repeats on every conversion.
        PDFBoxResourceLoader.init(IMUserApplication.instance());
        File pdf = new File(pdfPath);
        // Strips a final ".pdf" in any letter case: Manual.PDF gives Manual, so the pages become
        // Manual_1.png, Manual_2.png and so on.
        String base = pdf.getName().replaceFirst("(?i)\\.pdf$", "");
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap bitmap = renderer.renderImage(i);
                try (OutputStream out = new FileOutputStream(new File(pdf.getParentFile(), base + "_" + (i + 1) + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Each page bitmap is recycled after writing, so only one page's pixels are held
                // at a time.
                bitmap.recycle();
            }
        } catch (IOException e) {
            // A load or write failure is only logged, and pages already written stay on disk.
            InCallLog.e(TAG, e.toString());
        }
    }
}
