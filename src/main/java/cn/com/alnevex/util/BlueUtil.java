/*
 * Checks ids coming from the page, and posts one splash-image action log to the app's base address
 * with a blocking OkHttp call on a shared client.
 */
package cn.com.alnevex.util;

import android.text.TextUtils;

import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.packaging.UrlInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BlueUtil {
    private static final String TAG = "BlueUtil";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 非空、且不是页面传来的 "null" / "undefined"
     */
    public static boolean isValidId(String id) {
        // Rejects null, blank and the texts "null" or "undefined" after trimming. " undefined " is
        // invalid, while "0" passes.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(id.trim())
                && !"null".equals(id.trim()) && !"undefined".equals(id.trim());
    }

    /**
     * 记录启动页图片的用户行为（下载、触摸、忽略）。同步请求，须在工作线程调用
     */
    public static void recordAppImgLog(String token, String carId, String imageLocation, String actionType) {
        // Without a usable token nothing is sent. An invalid carId is sent as an empty value
        // rather than stopping the log.
        if (!isValidId(token)) {
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("token", token)
                .add("carId", isValidId(carId) ? carId : "")
                .add("imageLocation", imageLocation == null ? "" : imageLocation)
                .add("actionType", actionType)
                .build();
        Request request = new Request.Builder()
                .url(IMUserApplication.instance().getBaseUrl() + UrlInfo.RECORD_APP_IMG_LOG)
                .post(body)
                .build();
        // try-with-resources closes the response. Only the status code is logged; network and
        // address errors are logged and swallowed.
        try (Response response = client.newCall(request).execute()) {
            InCallLog.i(TAG, "recordAppImgLog " + actionType + ": " + response.code());
        } catch (IOException | IllegalArgumentException e) {
            InCallLog.e(TAG, "recordAppImgLog " + e);
        }
    }
}
