/*
 * Reads a whole file into a UTF-8 string on a new thread and passes it to the callback on that
 * same thread, so a caller that touches UI must switch threads itself.
 */
package cn.com.alnevex.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public interface ReadCallback {
        void onRead(String content);
    }

    /**
     * 在工作线程读取文本文件，并在该线程回调内容（读取失败时为空串）
     */
    public static void readTxtFile(final String path, final ReadCallback callback) {
        // A new thread is started on every call; nothing limits or reuses them.
        new Thread(() -> {
            String content = "";
            try (InputStream in = new FileInputStream(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, so the loop stops when n is not positive,
                // copying at most 4096 bytes per pass.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                content = out.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after the stream has closed, whether or not reading failed, so the callback is
            // always invoked exactly once.
            callback.onRead(content);
        }).start();
    }
}
