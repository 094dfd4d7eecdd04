/*
 * Sends an ID-card photo to an OCR service and passes the service's raw reply to a Cordova
 * callback. idReco runs request on a new thread. request signs the call with YoutuSign,
 * Base64-encodes the file that readAll loads into a JSON body, and posts it with OkHttp. Every
 * failure, from signing to a non-2xx reply, is logged and ends in callbackContext.error.
 */
package cn.com.alnevex.changancv.tools;

import android.content.Context;

import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.util.InCallLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证OCR：图片Base64后签名POST到OCR服务（地址与密钥取自设置）
 */
public class IdRecoUtil {
    private static final String TAG = "IdRecoUtil";
    /**
     * Signature lifetime of 30 days in seconds (2,592,000), added to the current epoch second. The
     * 30L keeps the product in long arithmetic.
     */
    private static final long EXPIRED_SECONDS = 30L * 24 * 3600;
    /**
     * The body goes out with this content type; OkHttp encodes the string as UTF-8 because the
     * type names no charset.
     */
    private static final MediaType JSON = MediaType.parse("text/json");

    public static void idReco(final String imagePath, final CallbackContext callbackContext) {
        // The network call blocks, so it runs on a plain new thread, and the Cordova callback is
        // invoked from that thread.
        new Thread(() -> {
            try {
                callbackContext.success(request(imagePath));
            } catch (Exception e) {
                InCallLog.e(TAG, e.toString());
                // The caller sees only this fixed message; the cause goes to the log.
                callbackContext.error("识别失败");
            }
        }).start();
    }

    private static String request(String imagePath) throws IOException, JSONException {
        Context context = IMUserApplication.instance();
        String appId = context.getString(R.string.ocr_app_id);
        StringBuffer sign = new StringBuffer();
        // appSign writes the signature into sign. Only a return of 0 is treated as success, and
        // any other code stops before the image is read.
        int ret = YoutuSign.appSign(appId, context.getString(R.string.ocr_secret_id),
                context.getString(R.string.ocr_secret_key),
                System.currentTimeMillis() / 1000 + EXPIRED_SECONDS,
                context.getString(R.string.ocr_user_id), sign);
        if (ret != 0) {
            throw new IOException("sign failed: " + ret);
        }
        JSONObject json = new JSONObject();
        json.put("app_id", appId);
        // The whole file is held in memory both as raw bytes and as Base64 text, which is about a
        // third larger.
        json.put("image", Base64Util.encode(readAll(imagePath)));
        json.put("card_type", 0);
        Request request = new Request.Builder()
                .url(context.getString(R.string.ocr_url))
                .header("Authorization", sign.toString())
                .post(RequestBody.create(JSON, json.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status becomes an IOException, so idReco reports it through the same error
            // path.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // Returns the body text unparsed; the callback receives the service's reply as a
            // string.
            return response.body().string();
        }
    }

    private static byte[] readAll(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
