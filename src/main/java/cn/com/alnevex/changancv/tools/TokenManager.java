/*
 * Saves a login token, user id and car id to preferences, then on its own handler thread posts the
 * token to the server's welcome-page endpoint and syncs the reply with the local banner image
 * cache. Each item in the reply's "data" array is keyed by the MD5 of its image handle. Images not
 * yet cached are downloaded, and their validity window, priority, wallpaper id and update time are
 * stored as one dash-joined string in the "banner_cache" preferences, while link URLs go to
 * "url_cache". Keys the server did not return are then dropped, and among banners valid right now
 * only one per priority is kept.
 */
package cn.com.alnevex.changancv.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.com.alnevex.changancv.cache.BannerCache;
import cn.com.alnevex.changancv.cache.CacheUtil;
import cn.com.alnevex.changancv.view.SplashDialog;
import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.MainActivity;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.packaging.InterfacePlugin;
import cn.com.alnevex.util.BlueUtil;
import cn.com.alnevex.util.InCallLog;

import com.dtr.zxing.utils.NetWorkUtils;
import com.dtr.zxing.utils.getSchemeRegistrys;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A second initByTokenAndUserId call replaces httpClient and mHandlerThread, and the request
 * callbacks quit whichever thread the field holds at that moment.
 */
public class TokenManager {

    private static final String TAG = TokenManager.class.getSimpleName();
    /**
     * What the handler posted by initByTokenAndUserId is sent so that it starts the banner load.
     */
    private static final int MSG_INIT = 1;
    private Activity mContext;
    /**
     * Created as a SyncHttpClient, so post blocks the handler thread and the response callbacks
     * run on it before post returns.
     */
    private AsyncHttpClient httpClient;
    /**
     * A new thread is started for each online init call; loaderBannder quits it once the request
     * has ended.
     */
    private HandlerThread mHandlerThread;
    private final static int STATUS_PUT_ON = 1;
    private final static int STATUS_PUT_OFF = 0;

    public TokenManager(Activity context) {
        mContext = context;
    }

    /**
     * Preferences are written before the network check, so the ids are saved even offline; without
     * a network no thread or client is created. The token travels in a UserInfo message, so the
     * request runs on the handler thread and not on the caller's.
     */
    public void initByTokenAndUserId(String token, String userId, String carId) {
        saveUserInfo(token, userId, carId);
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            InCallLog.i(TAG, "network is not awaiable");
            return;
        }
        httpClient = new SyncHttpClient(getSchemeRegistrys.getSchemeRegistry());
        mHandlerThread = new HandlerThread("handler-thread");
        mHandlerThread.start();
        UserInfo userInfo = new UserInfo();
        userInfo.token = token;
        userInfo.userId = userId;
        // The anonymous Handler is bound to the new thread's looper, and the message is sent to it
        // right away.
        new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INIT) {
                    loaderBannder(((UserInfo) msg.obj).token);
                }
            }
        }.obtainMessage(MSG_INIT, userInfo).sendToTarget();
    }

    /**
     * The token is always stored, even when blank; user id and car id are stored only when
     * BlueUtil.isValidId accepts them. A valid user id that differs from the stored one clears
     * both caches first: with nothing stored the default "" differs from "u1", so a first login
     * also clears.
     */
    private void saveUserInfo(String token, String userId, String carId) {
        SPreUtil.setValue(mContext, "banner_token_key", token);
        if (BlueUtil.isValidId(userId)) {
            String lacalId = SPreUtil.getString(mContext, "banner_userId_key", "");
            if (!lacalId.equals(userId)) {
                clearBannnerCache();
            }
            SPreUtil.setValue(mContext, "banner_userId_key", userId);
        }
        if (BlueUtil.isValidId(carId)) {
            SPreUtil.setValue(mContext, "banner_carId_key", carId);
        }
    }

    /**
     * Sends the stored token and the NEV flag and hands the response to parseBannerResult. A blank
     * token skips the request. The handler thread is quit after a skip, a failure and a success.
     */
    private void loaderBannder(final String token) {
        if (TextUtils.isEmpty(token)) {
            mHandlerThread.quit();
            return;
        }
        // The base URL comes from the application object of the MainActivity instance, not from
        // mContext.
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication()).getBaseUrl();
        String url = baseUrl + "/appserver/api/appResource/getAppWelcomePage";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("isNev", InterfacePlugin.IS_NEV);
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InCallLog.i(TAG, "onFailure statusCode:" + statusCode);
                mHandlerThread.quit();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InCallLog.i(TAG, "loaderBannder responseString:" + responseString);
                // A reply without a "data" array throws here, which skips pruning and
                // de-duplication, but the thread is still quit in finally.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    parseBannerResult(token, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mHandlerThread.quit();
                }
            }
        });
    }

    /**
     * processBanner fills the list with every returned key before pruning, and pruning runs before
     * de-duplication so that only entries still wanted are compared. An empty "data" array leaves
     * the list empty, so every cached banner is removed.
     */
    private void parseBannerResult(String token, JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            processBanner(token, object, list);
        }
        //下架没有请求到的
        putOffBannerCache(list);
        //清理好优先级的pic。及解决同一个优先级多个图只留一张的问题。
        removeAvaibleSamePriority();
    }

    /**
     * Each map value holds "key-" plus the stored info, so after splitting, index 0 is the key and
     * index 5 is updateAt. For example, K1 with "100-200-1-w-50" is held as "K1-100-200-1-w-50",
     * giving split[5] = "50". Entries whose state is not AWAIABLE are left untouched. The loser of
     * each comparison is removed from BannerCache, banner_cache and url_cache, and all removals
     * are committed once at the end.
     */
    private void removeAvaibleSamePriority() {
        //同一优先级中只保留后台更新时间最新的一张
        Map<Integer, String> samePriority = new HashMap<>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("banner_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        Iterator<?> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            String key = entry.getKey();
            String picInfo = entry.getValue();
            SplashDialog.KeyState noAvaibleKey = SplashDialog.KeyState.EXPIRED;
            String[] picInfoKeys = picInfo.split("-");
            long upDate = 0;
            int priority = 0;
            // Fewer than three fields means no window or priority can be read, so the entry is
            // treated as expired and skipped.
            if (picInfoKeys.length < 3) {
                noAvaibleKey = SplashDialog.KeyState.EXPIRED;
            } else {
                try {
                    long startTime = Long.parseLong(picInfoKeys[0]);
                    long endTime = Long.parseLong(picInfoKeys[1]);
                    priority = Integer.parseInt(picInfoKeys[2]);
                    noAvaibleKey = getKeyState(key, startTime, endTime);
                    // updateAt is read only when all five fields are present; otherwise upDate
                    // stays 0.
                    if (picInfoKeys.length >= 5) {
                        upDate = Long.parseLong(picInfoKeys[4]);
                    }
                } catch (Exception e) {
                    upDate = 0;
                }
            }
            if (noAvaibleKey == SplashDialog.KeyState.AWAIABLE) {
                if (!samePriority.keySet().contains(priority)) {
                    samePriority.put(priority, key + "-" + picInfo);
                } else {
                    String samePriorityInfo = samePriority.get(priority);
                    String[] split = samePriorityInfo.split("-");
                    //原先同优先级的key
                    String samePriorityKey = split[0];
                    long samePriorityDate = 0;
                    // A kept entry without an update time counts as 0.
                    if (split.length >= 6) {
                        try {
                            //时间（不是第一次下载的时间，是后台的更新时间只有这个具有）作为判断依据
                            samePriorityDate = Long.parseLong(split[5]);
                        } catch (Exception e) {
                        }
                    }
                    // The comparison is strict, so on equal update times the entry met later in
                    // the iteration is the one removed.
                    if (upDate > samePriorityDate) {
                        //更新
                        samePriority.put(priority, key + "-" + picInfo);
                        //移除原先同优先级的旧图
                        BannerCache.getInstance().remove(samePriorityKey);
                        editor.remove(samePriorityKey);
                        removeUrlInfo(samePriorityKey);
                    } else {
                        //当前这张较旧，移除
                        BannerCache.getInstance().remove(key);
                        editor.remove(key);
                        removeUrlInfo(key);
                    }
                }
            }
        }
        editor.commit();
    }

    /**
     * Without a cached image the key counts as expired whatever its window says. Times are
     * compared against epoch milliseconds and both bounds are inclusive: start 1000, end 5000 and
     * now 3000 give AWAIABLE, while now 6000 gives EXPIRED and now 500 gives LONG_AFTER.
     */
    private SplashDialog.KeyState getKeyState(String key, Long startTime, Long endTime) {
        if (BannerCache.getInstance().get(key) == null) {
            return SplashDialog.KeyState.EXPIRED;
        }
        if (endTime < System.currentTimeMillis()) {
            return SplashDialog.KeyState.EXPIRED;
        } else if (startTime > System.currentTimeMillis()) {
            return SplashDialog.KeyState.LONG_AFTER;
        } else {
            return SplashDialog.KeyState.AWAIABLE;
        }
    }

    /**
     * The key is added to the list even when the image is already cached, so pruning keeps it. The
     * info string is written only together with a download, so a cached image keeps its first
     * stored window and priority; the link URL is rewritten on every call.
     */
    private void processBanner(String token, JSONObject jsonObject, List<String> list) {
        InCallLog.i(TAG, "processBanner");
        String validStart = jsonObject.optString("validStart");
        String validEnd = jsonObject.optString("validEnd");
        String url = jsonObject.optString("url");
        String imageHandler = jsonObject.optString("imageHandler");
        String wallpaperId = jsonObject.optString("wallpaperId");
        String priority = jsonObject.optString("priority");
        String updateAt = jsonObject.optString("updateAt");
        String md5Key = CacheUtil.encodeMd5(imageHandler);
        list.add(md5Key);
        String baseUrl = ((IMUserApplication) MainActivity.instance().getApplication()).getBaseUrl();
        // The download URL carries the token and the image handle as query parameters.
        String downUrl = baseUrl + "/filecloud/filedown/down?token=" + token + "&dsshandle=" + imageHandler;
        if (BannerCache.getInstance().get(md5Key) == null) {
            //缓存中没有
            BannerCache.getInstance().downAndSavePic(downUrl, md5Key);
            recordAppImgLog(wallpaperId, "downloadImage");
            saveCurrentPicInfo(md5Key, validStart + "-" + validEnd + "-" + priority + "-"+ wallpaperId + "-" + updateAt);
        }
        saveUrlInfo(md5Key, url);
    }

    /**
     * Any banner_cache key missing from this reply loses its preference entry, its cached image
     * and its link URL.
     */
    private void putOffBannerCache(List<String> list) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("banner_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        Iterator<?> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            String key = ((Map.Entry<String, String>) iterator.next()).getKey();
            if (!list.contains(key)) {
                editor.remove(key);
                BannerCache.getInstance().remove(key);
                removeUrlInfo(key);
            }
        }
        editor.commit();
    }

    private void saveCurrentPicInfo(String md5Key, String keyInfo) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("banner_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(md5Key, keyInfo);
        editor.commit();
    }

    private void saveUrlInfo(String md5Key, String url) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("url_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(md5Key, url);
        editor.commit();
    }

    private void removeUrlInfo(String md5Key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("url_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(md5Key);
        editor.commit();
    }

    /**
     * Returns the part before the first underscore: "dev_123" gives "dev", while a blank id or one
     * with no underscore gives "".
     */
    private static String getEnv(String userID) {
        String evn = "";
        if (!isEmpty(userID)) {
            int i = userID.indexOf("_");
            if (i >= 0) {
                evn = userID.substring(0, i);
            }
        }
        return evn;
    }

    /**
     * Strings made only of whitespace count as empty here.
     */
    private static boolean isEmpty(String str) {
        if (str == null || str.trim().length() <= 0) {
            return true;
        }
        return false;
    }

    private void clearBannnerCache() {
        clearPicInfoCache();
        clearUrlInfoCache();
    }

    /**
     * Evicts each cached image as well as its info entry.
     */
    private void clearPicInfoCache() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("banner_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        Iterator<?> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            String key = ((Map.Entry<String, String>) iterator.next()).getKey();
            editor.remove(key);
            BannerCache.getInstance().remove(key);
        }
        editor.commit();
    }

    /**
     * Only the link URL preferences are cleared; no images are touched.
     */
    private void clearUrlInfoCache() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("url_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        Iterator<?> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            String key = ((Map.Entry<String, String>) iterator.next()).getKey();
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Token and car id are read from preferences on the calling thread, and the report is sent on
     * a new thread so the banner loop does not wait for it.
     */
    private void recordAppImgLog(final String imageLocation, final String actionType) {
        final String token = SPreUtil.getString(mContext, "banner_token_key", "");
        final String carId = SPreUtil.getString(mContext, "banner_carId_key", "");
        new Thread() {
            @Override
            public void run() {
                BlueUtil.recordAppImgLog(token, carId, imageLocation, actionType);
            }
        }.start();
    }

    /**
     * Passes the login data to the handler, which reads only the token.
     */
    static class UserInfo {
        String token;
        String userId;
    }
}
