/*
 * Caches banner bitmaps by key at two levels: an in-memory LruCache limited by bitmap bytes, and
 * one file per key in a "banner" folder under the app cache directory. get looks in memory first,
 * then decodes the file and copies the result into memory. downAndSavePic streams a URL to a
 * temporary file, checks that it decodes, renames it into place and fills memory. remove clears
 * both levels for one key.
 */
package cn.com.alnevex.changancv.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.util.InCallLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动页图片缓存：先内存，再应用缓存目录下的文件
 */
public class BannerCache {
    private static final String TAG = "BannerCache";
    private static BannerCache instance;
    /**
     * The limit is a sixteenth of the maximum heap, counted in bytes through sizeOf. For example,
     * a 256 MB heap allows 16 MB of bitmaps before the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized BannerCache getInstance() {
        if (instance == null) {
            instance = new BannerCache();
        }
        return instance;
    }

    /**
     * The key is used as the file name inside the banner folder, so a key that contains a
     * separator points into a subfolder.
     */
    private File file(String key) {
        return new File(new File(IMUserApplication.instance().getCacheDir(), "banner"), key);
    }

    public Bitmap get(String key) {
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            File file = file(key);
            // A missing file, or one that fails to decode, leaves bitmap null and null is
            // returned. Only a successful decode is copied into memory.
            if (file.isFile() && (bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())) != null) {
                memory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void remove(String key) {
        memory.remove(key);
        // The result of delete is ignored, so removing a key that has no file is not an error.
        file(key).delete();
    }

    /**
     * 同步下载图片并存入缓存，须在工作线程调用
     */
    public void downAndSavePic(String url, String key) {
        // Writing to a sibling .tmp file first means get never reads a half-written download under
        // the real name.
        File file = file(key);
        File tmp = new File(file.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // Creates the banner folder on the first download; its result is unchecked, and a
            // failure shows up as an IOException from FileOutputStream.
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(tmp.getAbsolutePath());
            // The download is decoded before it replaces the old file, so content that is not an
            // image never reaches the cache. A failed rename is reported the same way.
            if (bitmap == null || !tmp.renameTo(file)) {
                throw new IOException("not an image: " + url);
            }
            memory.put(key, bitmap);
        } catch (IOException | IllegalArgumentException e) {
            InCallLog.e(TAG, "downAndSavePic " + e);
        } finally {
            // Runs on every path. After a successful rename, tmp no longer exists; otherwise this
            // deletes the partial download.
            tmp.delete();
        }
    }
}
