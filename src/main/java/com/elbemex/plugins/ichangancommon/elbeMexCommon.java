/*
 * Bridges calls from the Cordova web layer to native Android features. Each action string reaching
 * execute is routed to a handler for downloads, map navigation, the message center, push account
 * binding, password login, WeChat and QQ third-party login and binding, fingerprint checks, device
 * and app info, or PDF files under the app's files directory. Most handlers answer through the
 * CallbackContext they are given. The WeChat, QQ, SMS, bind and ID-recognition flows instead store
 * it in the static mAllbackContext, which their asynchronous callbacks answer later. The QQ login
 * runs in a fixed order: loginByQQ, then loginByQQListener, then unionIdUiListener, then a server
 * POST, then disposeLoginByQQResponse. WeChat login runs getWxState first and then goWxLogin.
 */
package com.elbemex.plugins.ichangancommon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.com.alnevex.changancv.tools.AllKey;
import cn.com.alnevex.changancv.tools.GsonUtil;
import cn.com.alnevex.changancv.tools.IdRecoUtil;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.changancv.tools.TokenManager;
import cn.com.alnevex.helper.CordovaCallbackUtils;
import cn.com.alnevex.helper.FingerHelper;
import cn.com.alnevex.helper.ResultBuilder;
import cn.com.alnevex.manager.MessageCenterManager;
import cn.com.alnevex.motorcade.OpenSurServiceBean;
import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.motorcade.utils.MyUtils;
import cn.com.alnevex.nev.MainActivity;
import cn.com.alnevex.nev.OtherActivity;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.nev.bean.AddressSelectedBean;
import cn.com.alnevex.nev.entity.WXIDInfoEntry;
import cn.com.alnevex.nev.entity.WXIsBindInfoEntity;
import cn.com.alnevex.nev.ui.activity.DefinedActivity;
import cn.com.alnevex.nev.ui.activity.PDFBrowse;
import cn.com.alnevex.nev.ui.activity.map.CommonAddressActivity;
import cn.com.alnevex.nev.ui.activity.map.FenceActivity;
import cn.com.alnevex.nev.ui.activity.map.MapServerActivity;
import cn.com.alnevex.nev.ui.activity.map.MarkDetailActivity;
import cn.com.alnevex.nev.ui.activity.map.MessageDetailActivity;
import cn.com.alnevex.packaging.InterfacePlugin;
import cn.com.alnevex.packaging.RequestBindInfoDTO;
import cn.com.alnevex.packaging.RequestThirdTokenDTO;
import cn.com.alnevex.packaging.ResultOfBindAccessTokenDTO;
import cn.com.alnevex.packaging.UrlInfo;
import cn.com.alnevex.sso.BaseUtils;
import cn.com.alnevex.sso.RSAUtils;
import cn.com.alnevex.sso.SsoCallback;
import cn.com.alnevex.sso.SsoManager;
import cn.com.alnevex.util.DownloadUtil;
import cn.com.alnevex.util.FileUtils;
import cn.com.alnevex.util.MapUtils;
import cn.com.alnevex.util.NetworkUtil;
import cn.com.alnevex.util.PackageUtil;
import cn.com.alnevex.utils.cac.CryptionUtil;
import cn.com.alnevex.utils.cac.KeyUtil;
import cn.com.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.R;
import com.alnevex.FingerPrintLib.FingerPrintConstant;
import com.alnevex.FingerPrintLib.manager.BiometricPromptManager;
import com.dtr.zxing.utils.NetWorkUtils;
import com.dtr.zxing.utils.getSchemeRegistrys;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * A single plugin instance serves every action, so its instance fields carry state from one call
 * to the next.
 */
public class elbeMexCommon extends CordovaPlugin {

    /**
     * Log prefix for the push-account binding messages written by sendUserInfo.
     */
    private static final String TAG_XG = "XG_LOG    ";
    /**
     * Rebuilt from the current CallbackContext at the start of every execute call. useFingerprint
     * copies it before the prompt's callbacks run.
     */
    private ResultBuilder callbackBuilder;

    /**
     * Static, so it is shared by every instance. goWxLogin, goWxSms, getAccessToken, goWxBind and
     * idRecognition overwrite it. A newer call therefore redirects the reply of any flow still
     * pending, such as a QQ login waiting on the server.
     */
    public static CallbackContext mAllbackContext;
    /**
     * Request code used to launch the scanner. onActivityResult does not compare against it: any
     * non-QQ result that carries data is treated as a scan.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Built with the scheme registry from getSchemeRegistrys. In the code shown it is used only by
     * login; the bind and QQ requests create their own OkHttpClient.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient(getSchemeRegistrys.getSchemeRegistry());
    /**
     * Recreated and registered on each WeChat login attempt in goWxLogin.
     */
    private IWXAPI iwxapi;
    /**
     * Set by disposeLoginByQQResponse when the QQ account has no linked user yet.
     */
    private String bindToken;
    /**
     * Created lazily by loginByQQ. loginByQQListener later stores the openid and access token in
     * it, and unionIdUiListener reads them back.
     */
    private Tencent mTencent;//qq登录组件
    private String TAG = elbeMexCommon.class.getSimpleName();
    /**
     * 打印大小
     */
    private String printSize;

    /**
     * Dispatches on the exact action string. It returns true when an action is handled and false
     * for an unknown one, which Cordova reports to the caller as an invalid action. Some branches
     * answer the callback before their work finishes. Others never answer it: hideLoadingImg, the
     * map launches, userLogin, sendUserInfo, share, and the detail-screen openers.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Created before dispatch so the builder always wraps the callback of the call now
        // running.
        callbackBuilder = CordovaCallbackUtils.create(callbackContext);
        LogUtil.d("vue_method---> elbeMexCommon." + action);
        LogUtil.d("vue_method---> elbeMexCommon." + "args" + args);
        // The URL is checked before any UI is shown. The download then starts on the UI thread
        // because downLoadFile creates a ProgressDialog. Success is reported at once, before the
        // file arrives; the outcome reaches the user only through toasts.
        if (action.equals("download")) {
            String url = args.getString(0);
            if (!URLUtil.isValidUrl(url)) {
                callbackContext.error("不正确的地址");
                return true;
            }
            cordova.getActivity().runOnUiThread(() -> downLoadFile(url));
            callbackContext.success();
            return true;
        } else if (action.equals("startGaode")) {
            // If any of lat, lng or name is missing, the JSONException is swallowed. No navigation
            // starts and the callback is never answered.
            try {
                JSONObject data = args.getJSONObject(0);
                double lat = data.getDouble("lat");
                double lng = data.getDouble("lng");
                String name = data.getString("name");

                LatLng latLng = new LatLng(lat, lng);
                MapUtils.startNaviGao(new WeakReference<>(cordova.getActivity()), latLng, name);
            } catch (Exception e) {
            }
            return true;
        } else if (action.equals("startBaidu")) {
            try {
                JSONObject data = args.getJSONObject(0);
                double lat = data.getDouble("lat");
                double lng = data.getDouble("lng");
                String name = data.getString("name");

                LatLng latLng = new LatLng(lat, lng);
                MapUtils.startNaviBaidu(new WeakReference<>(cordova.getActivity()), latLng, name);
            } catch (Exception e) {
            }
            return true;
        } else if (action.equals("appExists")) {

            // Replies with a JSON-formatted string built by appInstalledOrNot, not a JSONObject.
            callbackContext.success(appInstalledOrNot(args.getString(0)));
            return true;
        } else if (action.equals("getDeviceId")) {
            callbackContext.success(InterfacePlugin.deviceID(cordova.getActivity()));
            return true;
        } else if (action.equals("hideLoadingImg")) {
            MainActivity.instance().hideSplash();
            return true;
        } else if (action.equals("scanBarCode")) {
            // Both camera and storage must be granted. On grant the scanner opens for a result,
            // and setActivityResultCallback routes that result to this plugin's onActivityResult.
            // The scan text goes to window.callBackData, not to this callback. A denial does
            // nothing.
            AndPermission.with(cordova.getActivity())
                    .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                    .onGranted(permissions -> {
                        String tip = args.optString(0);
                        Intent mainIntent = new Intent(cordova.getActivity(), DefinedActivity.class);
                        mainIntent.putExtra("TIP", tip);
                        cordova.getActivity().startActivityForResult(mainIntent, SCANNIN_GREQUEST_CODE);
                        this.cordova.setActivityResultCallback(this);
                    })
                    .onDenied(permissions -> {
                    })
                    .start();
            return true;
        } else if (action.equals("openApp")) {
            String packageName = args.getString(0);
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. Both cases give the "no this application" error.
            Intent intent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                callbackContext.error("no this application");
                return true;
            } else {
                //前端如果传了额外数据就进行处理
                String data = args.optString(1);
                // optString(1) gives "" when no second argument is passed. new JSONObject("") then
                // throws into the catch below, and the app is still launched, just with no extras.
                JSONObject json = null;
                try {
                    json = new JSONObject(data);

                    Iterator<String> keys = json.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        Object o = json.get(key);
                        // Only String, Integer and Boolean values become extras. For example,
                        // {"a":"x","n":5,"f":1.5,"o":{}} adds a and n; the double f and the nested
                        // object o are dropped.
                        if (json.get(key) instanceof String) {
                            intent.putExtra(key, o.toString());
                        } else if (json.get(key) instanceof Integer) {
                            intent.putExtra(key, (int) o);
                        } else if (json.get(key) instanceof Boolean) {
                            intent.putExtra(key, (boolean) o);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                cordova.getActivity().startActivity(intent);
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
                // Reports the exception text and also returns false from execute.
                return false;
            }
            return true;
        } else if (action.equals("getUpdateInfo")) {
            getUpdateInfo(callbackContext);
            return true;
        } else if (action.equals("getDeviceInfo")) {
            getDeviceInfo(callbackContext);
            return true;
        } else if (action.equals("useFingerprint")) {
            useFingerprint(args.getString(0), callbackContext);
            return true;
        } else if (action.equals("openAddressSelector")) {
            openAddressSelector(args);
            return true;
        } else if (action.equals("openFenceDetail")) {
            openFenceDetail(args);
            return true;
        } else if (action.equals("openPoiDetail")) {
            openPoiDetail(args);
            return true;
        } else if (action.equals("openMapMessageDetail")) {
            openMapMessageDetail(args);
            return true;
        } else if (action.equals("updateCarLocation")) {
            updateCarLocation(args);
            return true;
        } else if (action.equals("encryptPinCode")) {
            encryptPinCode(args, callbackContext);
            return true;
        } else if (action.equals("getAppInfo")) {
            getAppInfo(callbackContext);
            return true;
        } else if (action.equals("openSurService")) {
            // Builds the parcel for MapServerActivity from args[0]. isPop picks the transition,
            // location is optional, and funcs must be present: optJSONArray returns null when it
            // is missing, and the loop below would then fail.
            JSONObject jsonObject = args.getJSONObject(0);
            OpenSurServiceBean bean = new OpenSurServiceBean();
            bean.setPop(jsonObject.optBoolean("isPop"));
            JSONObject loacationJson = jsonObject.optJSONObject("location");
            // Without a car position the screen opens with none and waits for the car's broadcast.
            if (loacationJson != null) {
                OpenSurServiceBean.LocationBean locationBean = new OpenSurServiceBean.LocationBean();
                locationBean.setLat(loacationJson.optDouble("lat"));
                locationBean.setLng(loacationJson.optDouble("lng"));
                bean.setLocation(locationBean);
            }
            JSONArray funcs = jsonObject.optJSONArray("funcs");
            ArrayList<OpenSurServiceBean.FunctionBean> functionBeans = new ArrayList<>();
            for (int i = 0; i < funcs.length(); i++) {
                JSONObject json = funcs.optJSONObject(i);
                OpenSurServiceBean.FunctionBean functionBean = new OpenSurServiceBean.FunctionBean();
                functionBean.setEnable(json.optInt("enable"));
                functionBean.setPage(json.optString("page"));
                functionBean.setType(json.optString("type"));
                functionBean.setBadge(json.optString("badge"));
                // param arrives as a JSON string and is parsed into a raw Map for the function
                // entry.
                functionBean.setParam(GsonUtil.parseJsonWithGson(json.optString("param"), Map.class));
                functionBeans.add(functionBean);
            }
            bean.setFuncs(functionBeans);
            //跳转
            Intent intent = new Intent(cordova.getActivity(), MapServerActivity.class);
            intent.putExtra("TAG_JUMP", bean);
            cordova.getActivity().startActivity(intent);
            // The pair of transition resources is picked by isPop. It must be applied right after
            // startActivity to affect this launch.
            if (bean.isPop()) {
                cordova.getActivity().overridePendingTransition(R.attr.dayModeSrc, R.attr.amap_navi_color_hint_route_header_input);
            } else {
                cordova.getActivity().overridePendingTransition(R.attr.amap_navi_color_bg_route_header, R.attr.amap_navi_img_back_left_route_header);

            }
            return true;
        } else if (action.equals("logout")) {
            logout(args, callbackContext);
            return true;
        } else if (action.equals("userLogin")) {
            // Runs on Cordova's thread pool. Only the token length is logged, never the token
            // itself. The callback is not answered here.
            cordova.getThreadPool().execute(() -> {
                String userToken = args.optString(0);
                String mUserId = args.optString(1);
                LogUtil.d("userToken length = " + userToken.length());
                MessageCenterManager.getInstance(cordova.getActivity()).userLogin(userToken, mUserId);
            });
            return true;
        } else if (action.equals("getLatestMessage")) {
            // These three message-center queries run on the thread pool. Each passes
            // callbackContext on, so MessageCenterManager answers it when it is done.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String carId = args.optString(0);
                    String mUserId = args.optString(1);
                    boolean isMain = args.optBoolean(2);
                    MessageCenterManager.getInstance(cordova.getActivity()).getLatestMessage(carId, mUserId, isMain, callbackContext);
                }
            });
            return true;
        } else if (action.equals("requestDataFromCache")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String mUserId = args.optString(0);
                    String carId = args.optString(1);
                    String messageType = args.optString(2);
                    int pageIndex = args.optInt(3);
                    int pageSize = args.optInt(4);
                    MessageCenterManager.getInstance(cordova.getActivity()).requestDataFromCache(mUserId, carId, messageType, pageIndex, pageSize, callbackContext);
                }
            });
            return true;
        } else if (action.equals("refreshCacheData")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String mUserId = args.optString(0);
                    String carId = args.optString(1);
                    String messageType = args.optString(2);
                    MessageCenterManager.getInstance(cordova.getActivity()).refreshCacheData(mUserId, carId, messageType, callbackContext);
                }
            });
            return true;
        } else if (action.equals("markAsRead")) {
            // markAsRead, deleteMessage and getUnReadMessage run on the calling thread and leave
            // answering the callback to MessageCenterManager.
            String messageIds = args.optString(0);
            MessageCenterManager.getInstance(cordova.getActivity()).markAsRead(messageIds, callbackContext);
            return true;
        } else if (action.equals("deleteMessage")) {
            String ids = args.optString(0);
            MessageCenterManager.getInstance(cordova.getActivity()).deleteMessage(ids, callbackContext);
            return true;
        } else if (action.equals("getUnReadMessage")) {
            String userId = args.optString(0);
            MessageCenterManager.getInstance(cordova.getActivity()).getUnReadMessage(userId, callbackContext);
            return true;
        } else if (action.equals("sendUserInfo")) {
            // Stores token, userId and carId through TokenManager, then binds the push account to
            // userId. The bind outcome is only logged; the web side gets no reply.
            TokenManager tokenManager = new TokenManager(cordova.getActivity());
            String token = args.optString(0);
            String userId = args.optString(1);
            String carId = args.optString(2);
            LogUtil.d(TAG_XG + "  userId = " + userId + "  carId = " + carId);
            tokenManager.initByTokenAndUserId(token, userId, carId);


            //推送绑定
            XGPushManager.appendAccount(cordova.getActivity().getApplicationContext(), userId, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    LogUtil.d(TAG_XG + " " + "绑定成功" + " i = " + flag);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    LogUtil.d(TAG_XG + "  " + "绑定失败" + " i = " + errCode + "  s = " + msg);
                }
            });
            return true;
        } else if (action.equals("isNetworkAvailable")) {
            // Answers 1 or 0 instead of a boolean.
            callbackContext.success(NetWorkUtils.isNetworkAvailable(cordova.getActivity()) ? 1 : 0);
            return true;
        } else if (action.equals("isWifi")) {

            String netTypeName = MyUtils.getNetTypeName(cordova.getActivity());
            // MyUtils reports no connection with the literal text "无网络". That gives an error with
            // an empty message; "WIFI" gives 1, and any other network type gives 0.
            if (netTypeName.equals("无网络")) {
                callbackContext.error("");
            } else if (netTypeName.equals("WIFI")) {
                callbackContext.success(1);
            } else {
                callbackContext.success(0);
            }
            return true;
        } else if (action.equals("refreshToken")) {
            refreshToken(args, callbackContext);
            return true;
        } else if (action.equals("fileList")) {

            // Lists the files/pdf directory through MyUtils with the "pdf" extension argument.
            callbackContext.success(MyUtils.getOrDeletepdf(cordova.getActivity().getFilesDir().getAbsolutePath() + "/pdf", "pdf"));
            return true;
        } else if (action.equals("openPdf")) {
            String pdfName = args.getString(0);
            // fileInside rejects names that escape the pdf directory. For example, "../x.pdf"
            // gives null, and the user sees the re-download toast. PDFBrowse receives only the
            // name, not a path.
            File file = fileInside(new File(cordova.getActivity().getFilesDir().getAbsolutePath() + "/pdf"), pdfName);
            if (file != null && file.exists()) {
                //打开文件
                Intent intent = new Intent(cordova.getActivity(), PDFBrowse.class);
                intent.putExtra("pdfName", pdfName);
                cordova.getActivity().startActivity(intent);
            } else {
                ToastUtil.show(cordova.getActivity(), "文件出错请重新下载");
            }
            return true;
        } else if (action.equals("changePDFName")) {
            // Both names are checked with fileInside, so neither the source nor the target can
            // leave the pdf directory. The result of renameTo is not checked and no reply is sent.
            String json = args.getString(0);
            JSONObject jsonObject = new JSONObject(json);
            String tempName = jsonObject.getString("tempName");
            String name = jsonObject.getString("fileName");
            File pdfDir = new File(cordova.getActivity().getFilesDir().getAbsolutePath() + "/pdf");
            File file = fileInside(pdfDir, tempName);
            File target = fileInside(pdfDir, name);
            if (file != null && target != null && file.exists()) {
                file.renameTo(target);
            }
            return true;
        } else if (action.equals("goWxLogin")) {
            //获取微信是否登录成功的返回结果，在activity的回调里面
            mAllbackContext = callbackContext;
            try {
                String data = args.getString(0);
                // An empty argument returns false from execute, the same response as an unknown
                // action. mAllbackContext has already been replaced by this call.
                if (TextUtils.isEmpty(data)) return false;
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = GsonUtil.parseJsonWithGson(data, type);
                if (map.isEmpty()) return false;
                // type "qq" must register this plugin for activity results first, because the QQ
                // login screen reports back through onActivityResult. type "wx" starts by fetching
                // a state value from the server.
                if ("qq".equals(map.get("type"))) {
                    this.cordova.setActivityResultCallback(this);
                    loginByQQ();
                } else if ("wx".equals(map.get("type"))) {
                    getWxState(args);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        } else if (action.equals("goWxSms")) {
            mAllbackContext = callbackContext;
            goWxSms(args, callbackContext);
            return true;
        } else if (action.equals("getAccessToken")) {
            mAllbackContext = callbackContext;
            getAccessToken(args, callbackContext);
            return true;
        } else if (action.equals("goWxBind")) {
            mAllbackContext = callbackContext;
            newBind(args, callbackContext);
            return true;
        } else if (action.equals("decryptContent")) {
            decryptContent(args, callbackContext);
            return true;
        } else if (action.equals("getVersion")) {
            getVersion(callbackContext);
            return true;
        } else if (action.equals("idRecognition")) {
            idRecognition(args, callbackContext);
            return true;
        } else if (action.equals("setBaseUrl")) {
            setBaseUrl(args, callbackContext);
            return true;
        } else if (action.equals("share")) {
            share(args, callbackContext);
            return true;
        } else if (action.equals("getMessageTypeTrunks")) {
            callbackContext.success(MessageCenterManager.getInstance(cordova.getActivity()).buildMessageTypeTrunks());
            return true;
        } else if (action.equals("getXGToken")) {
            String token = XGPushConfig.getToken(cordova.getContext());
            callbackContext.success(TextUtils.isEmpty(token) ? "" : token);
            return true;
        } else if (action.equals("getCarResourceInfo")) {
            String filePath = args.getString(0);
            LogUtil.d("getCarResourceInfo  path = " + filePath);
            String[] spitFilePath = null;
            // Keeps only the part after "files/" and resolves it under the app's own files
            // directory. For example, ".../files/car/info.txt" becomes getFilesDir()/car/info.txt.
            // A path without "files/", or one whose remainder escapes that directory, gives an
            // error.
            if (filePath.contains("files/")) {
                spitFilePath = filePath.split("files/");
            }
            if (spitFilePath == null || spitFilePath.length < 2
                    || fileInside(cordova.getContext().getFilesDir(), spitFilePath[1]) == null) {
                callbackContext.error("文件路径异常");
            } else {
                String realPath = cordova.getContext().getFilesDir() + File.separator + spitFilePath[1];
                LogUtil.d("getCarResourceInfo  realPath = " + realPath);
                // The read callback may arrive on a worker thread, as the thread-name logs show.
                // The reply is posted to the UI thread before success is sent.
                FileUtils.readTxtFile(realPath, content -> {
                    LogUtil.d("getCarResourceInfo  Thread = " + Thread.currentThread().getName());
                    LogUtil.d("getCarResourceInfo  content = " + content);
                    cordova.getActivity().runOnUiThread(() -> {
                        LogUtil.d("getCarResourceInfo  Thread = " + Thread.currentThread().getName());
                        callbackContext.success(content);
                    });
                });
            }
            return true;
        } else if (action.equals("login")) {
            login(args, callbackContext);
            return true;
        } else if (action.equals("getFilePath")) {
            getFilePath(callbackContext);
            return true;
        } else if (action.equals("shareWeChatMoments")) {
            shareWeChatMoments(args, callbackContext);
            return true;
        } else if (action.equals("startNewWebActivity")) {
            startNewWebActivity(args.getString(0));
            return true;
        }

        return false;
    }

    /**
     * Returns the child only if its canonical path lies strictly inside base. The trailing
     * separator stops a sibling such as "pdfX" from passing, and stops base itself from being
     * returned. For example, base /files/pdf with "../a" resolves to /files/a and gives null. It
     * also returns null on an IOException.
     */
    private static File fileInside(File base, String name) {
        try {
            File file = new File(base, name);
            if (file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens OtherActivity with the given string as its "url" extra.
     */
    private void startNewWebActivity(String url) {
        Intent intent = new Intent(cordova.getActivity(), OtherActivity.class);
        intent.putExtra("url", url);
        cordova.getActivity().startActivity(intent);
    }

    private void downLoadFile(String url) {
        // Clearing printSize marks the size text as not yet computed, so each new download sets
        // the dialog's size label again. This method must run on the UI thread, because it creates
        // and shows the dialog.
        printSize = "";
        ProgressDialog mProgressDialog = new ProgressDialog(cordova.getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置对话框 显示内容
        mProgressDialog.setMessage("正在下载中......");
        mProgressDialog.show();

        // "inCall-EV" is passed to DownloadUtil as the target name. All three listener callbacks
        // may arrive off the UI thread, so each posts its dialog work to the UI thread.
        DownloadUtil.get().download(url, "inCall-EV", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String filePath) {
                Log.d(TAG, "onDownloadSuccess filePath=" + filePath);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        ToastUtil.show(cordova.getContext(), "下载成功");
                        // After the dialog closes, the PDF-to-image conversion runs on a separate
                        // thread. It is skipped below API 21.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    DownloadUtil.pdfToImage(filePath);
                                }
                            }
                        }).start();
                    }
                });
            }

            @Override
            public void onDownloading(long total, long downloaded, int progress) {
                Log.d(TAG, "onDownloading progress=" + progress);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The size text is computed once, on the first progress event that reports
                        // a nonzero total. Later events only move the bar.
                        if (TextUtils.isEmpty(printSize)) {
                            if (total != 0) {
                                printSize = getPrintSize(total);
                                // A fixed string replaces the dialog's default current/maximum
                                // number text. The bar therefore shows, for example, "5.00MB"
                                // instead of byte counts.
                                mProgressDialog.setProgressNumberFormat(printSize);
                            }
                        }
                        // progress is treated as a percentage, with the maximum held at 100.
                        mProgressDialog.setProgress(progress);
                        mProgressDialog.setMax(100);
                    }
                });

            }

            @Override
            public void onDownloadFailed() {
                Log.d(TAG, "onDownloadFailed");
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        ToastUtil.show(cordova.getContext(), "下载失败");
                    }
                });
            }
        });
    }

    /**
     * 把字节数转换为带单位的大小
     *
     * @param size 字节数
     * @return 带单位的大小
     */
    private String getPrintSize(long size) {
        // Divides by 1024 at each step. Below 1 MB it truncates to whole B or KB; for example,
        // 2047 bytes gives "1KB". For MB it keeps two decimals from the KB value: 1572864 bytes is
        // 1536 KB, then 1536*100/1024 = 150, which gives "1.50MB". The "0" pad makes 1.05 print as
        // "1.05" and not "1.5".
        long size_kb;
        //如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }
        //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
        //因为还没有到达要使用另一个单位的时候
        //接下去以此类推
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        } else {
            size_kb = size;
            size = size / 1024;
        }
        if (size < 1024) {
            long size_mb = size_kb * 100 / 1024;
            return String.valueOf(size_mb / 100) + "."
                    + (size_mb % 100 < 10 ? "0" : "") + String.valueOf(size_mb % 100) + "MB";
        } else {
            //否则如果要以GB为单位的，先除于1024再作同样的处理
            size = size * 100 / 1024;
            // Here size holds whole megabytes times 100/1024. For example, 2048 MB gives 200,
            // which prints as "2.00GB"; the remainder below one megabyte is already dropped.
            return String.valueOf(size / 100) + "."
                    + (size % 100 < 10 ? "0" : "") + String.valueOf(size % 100) + "GB";
        }
    }

    private void showToast(String toast) {
        Toast.makeText(cordova.getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fails at once with a toast when the WeChat package is not installed. args[0] is the title
     * and args[2] the link; args[1] is not read. The text and image are fixed.
     */
    public void shareWeChatMoments(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (!PackageUtil.hasApkInstalled(cordova.getActivity(), "com.tencent.mm")) {
            ToastUtil.show(cordova.getActivity(), "请先下载微信");
            callbackContext.error("");
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // setPlatform sends the share directly to WeChat Moments instead of showing the platform
        // chooser. The listener below maps completion to success and both error and cancel to
        // error("").
        oks.setPlatform(WechatMoments.NAME);
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(args.getString(0));
        // text是分享文本，所有平台都需要这个字段
        oks.setText("流量领取");
        //分享网络图片
        oks.setImageUrl("https://mmbiz.qlogo.cn/mmbiz_png/hLiat7fxiajVG1XQbVMLH54D6AMqCU6GWxiafUIgOibMqmaN8Uk7E7hjByTbhkpqPTkspyXxBwdcG4OnItJqCvumuA/0?wx_fmt=png");
        // url在微信、豆瓣、QQ、QQ空间和Linked-in中使用
        oks.setUrl(args.getString(2));
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                callbackContext.success();
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                callbackContext.error("");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                callbackContext.error("");
            }
        });
        oks.show(this.cordova.getActivity());
    }

    /**
     * Makes sure an appTheme folder exists under the files directory. It replies with the files
     * directory itself, not the appTheme path.
     */
    private void getFilePath(CallbackContext callbackContext) {
        String path = cordova.getActivity().getFilesDir().getAbsolutePath();
        File file = new File(path, "appTheme");
        if (!file.exists()) {
            file.mkdirs();
        }
        callbackContext.success(path);
    }

    public String getBaseURL() {
        return IMUserApplication.instance().getBaseUrl();
    }

    public void login(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Posts the login form to the current base URL plus UrlInfo.LoginUrl2. Every field of
        // args[0] is sent as a string. phone and password are replaced by their RSA-encrypted,
        // encoded forms. deviceId, an empty push id, GPS, app version, current address and map
        // type are added.
        String serverUrl = getBaseURL();
        String url = serverUrl + UrlInfo.LoginUrl2;
        RequestParams params = null;
        try {
            // The RSA public key is stored encoded in AllKey and is decoded here before use.
            byte[] pwdKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
            String pwdKeyStr = new String(pwdKey);
            LogUtil.d("publicKey  1 = " + pwdKey);
            LogUtil.d("publicKey  2 = " + pwdKeyStr);

            Map<String, String> dateArgs = jsonToMap(args.getJSONObject(0));

            params = new RequestParams(dateArgs);


            params.put("deviceId", InterfacePlugin.deviceID(this.cordova.getContext()));
            params.put("imPushId", "");

            String sPhone = "";
            String sPwd = "";
            // An empty phone, or the literal text "undefined", reuses the encrypted phone saved by
            // an earlier login. A new value is encrypted and saved, replacing the stored one.
            // Password follows the same rule below.
            if (TextUtils.isEmpty(dateArgs.get("phone")) || dateArgs.get("phone").equals("undefined")) {
                sPhone = SPreUtil.getString(cordova.getContext(), "phone", "");
            } else {
                sPhone = BaseUtils.encode(RSAUtils.encryptByPublicKey(dateArgs.get("phone").getBytes(), pwdKey));
                SPreUtil.setValue(cordova.getContext(), "phone", sPhone);
            }
            if (TextUtils.isEmpty(dateArgs.get("password")) || dateArgs.get("password").equals("undefined")) {
                sPwd = SPreUtil.getString(cordova.getContext(), "password", "");
            } else {
                sPwd = BaseUtils.encode(RSAUtils.encryptByPublicKey(dateArgs.get("password").getBytes(), pwdKey));
                SPreUtil.setValue(cordova.getContext(), "password", sPwd);
            }
            params.put("phone", sPhone);
            params.put("password", sPwd);
            params.put("gps", getGPSLocation());
            params.put("appVersion", getVersion());
            params.put("mobileLocation", getCurAddress());
            params.put("mapType", "GAODE");

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("[\"code\": \"-1\", \"message\": \"未获取到数据\"]");
            return;
        }
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("网络开小差");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsObject = new JSONObject(responseString);
                    // The server's success flag decides the outcome. On success, data.mobile is
                    // saved as "phoneNum"; if it is missing, the JSONException path reports the
                    // fixed error text.
                    if (jsObject.getBoolean("success")) {
                        JSONObject data = jsObject.getJSONObject("data");
                        String mobile = data.getString("mobile");
                        SPreUtil.setValue(cordova.getContext(), "phoneNum", mobile);
                        callbackContext.success(jsObject);
                    } else {
                        callbackContext.error(jsObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("[\"code\": \"-1\", \"message\": \"未获取到数据\"]");
                }
            }
        });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersion() {
        // Returns "unknown" if the app's own package cannot be found.
        String packageName = this.cordova.getActivity().getPackageName();
        PackageManager manager = this.cordova.getActivity().getPackageManager();
        String versionName = "unknown";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    private String getCurAddress() {
        return IMUserApplication.instance().getCurAddress();
    }

    private String getGPSLocation() {
        // Casts the host activity to MainActivity, so the plugin depends on running inside it.
        // Both coarse and fine location permissions must be held. The result is "lat,lng", for
        // example "29.56,106.55", and "0.0,0.0" when permission is missing or no fix exists.
        MainActivity mainActivity = (MainActivity) (this.cordova.getActivity());
        if (PermissionHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                && PermissionHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            Location location = mainActivity.getLocation();
            return location != null ? location.getLatitude() + "," + location.getLongitude() : "0.0,0.0";
        }
        return "0.0,0.0";
    }


    public void share(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("in Call-EV");
        // args[0] and args[1] become destId and myId in the share page query. setUrl builds the
        // same address, while siteUrl uses /static without the /appserver prefix. The values are
        // not URL-encoded.
        oks.setTitleUrl(((IMUserApplication) MainActivity.instance().getApplication()).getBaseUrl() + "/appserver/static/share.html?destId=" + args.getString(0)+"&myId="+args.getString(1));
        // text是分享文本，所有平台都需要这个字段
        oks.setText("看看我要去哪，点击获取我的行车目的地");

        //分享网络图片
        oks.setImageUrl("https://mmbiz.qlogo.cn/mmbiz_png/hLiat7fxiajVG1XQbVMLH54D6AMqCU6GWxiafUIgOibMqmaN8Uk7E7hjByTbhkpqPTkspyXxBwdcG4OnItJqCvumuA/0?wx_fmt=png");

        // url在微信、豆瓣、QQ、QQ空间和Linked-in中使用
        oks.setUrl(((IMUserApplication) MainActivity.instance().getApplication()).getBaseUrl() + "/appserver/static/share.html?destId=" + args.getString(0)+"&myId="+args.getString(1));
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(this.cordova.getActivity().getString(cn.com.alnevex.nev.R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(((IMUserApplication) MainActivity.instance().getApplication()).getBaseUrl() + "/static/share.html?destId=" + args.getString(0)+"&myId="+args.getString(1));

        // No result listener is set, so this action never answers its callback.
        oks.show(this.cordova.getActivity());

    }

    public void setBaseUrl(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // A base URL containing the fixed demo server address calls WXIDInfoEntry.getInfo(false);
        // any other calls getInfo(true). Only then is the URL stored on the application, where
        // getBaseURL and share read it.
        String baseUrl = args.getString(0);
        if (baseUrl.contains("http://demo-server.example")) {
            WXIDInfoEntry.getInfo(false);
        } else {
            WXIDInfoEntry.getInfo(true);
        }
        IMUserApplication.instance().setBaseUrl(baseUrl);
        callbackContext.success("");
        args.get(1);
    }


    private void idRecognition(JSONArray args, CallbackContext callbackContext) {
        // Replaces the shared static callback, which IdRecoUtil then answers. A missing path or no
        // network fails at once with an empty message.
        mAllbackContext = callbackContext;
        String path = null;
        try {
            path = args.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(path) && NetWorkUtils.isNetworkAvailable(this.cordova.getActivity())) {
            IdRecoUtil.idReco(path.contains("file://") ? path.replace("file://", "") : path, mAllbackContext);
        } else {
            mAllbackContext.error("");
        }
    }

    private void getVersion(CallbackContext callbackContext) {
        // Same lookup as getVersion() but answers the callback, with "unknown" when the package is
        // not found.
        String packageName = this.cordova.getActivity().getPackageName();
        PackageManager manager = this.cordova.getActivity().getPackageManager();
        String versionName = "unknown";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        callbackContext.success(versionName);
    }

    private void decryptContent(JSONArray args, CallbackContext callbackContext) {
        try {
            // Decrypts args[0] with the same public key used by login. The input is decoded with
            // BaseUtils and the RSA output is read as a String. Any failure, including bad
            // encoding or a wrong key, gives "decrypt fail!!".
            byte[] pwdKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
            String password = args.optString(0);
            byte[] encryptedData = BaseUtils.decode(password);
            String decryptedData = new String(RSAUtils.decryptByPublicKey(encryptedData, pwdKey));
            callbackContext.success(decryptedData);
        } catch (Exception e) {
            callbackContext.error("decrypt fail!!");
        }
    }

    private void newBind(JSONArray args, CallbackContext callbackContext) {
        String phone = "";
        String pwd = "";
        String vercode = "";
        String csrfToken = "";
        // Links a third-party login to an account using mobile, password, vercode and the
        // bindToken from the earlier unbind reply. If args[0] lacks a field, the catch leaves the
        // remaining values empty and the request is still sent.
        String url = WXIDInfoEntry.server + "cac/api/v3/oauth2login/token/bind";
        try {
            JSONObject dataObject = args.getJSONObject(0);
            phone = dataObject.getString("mobile");
            pwd = dataObject.getString("password");
            vercode = dataObject.getString("vercode");
            csrfToken = dataObject.getString("bindToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBindInfoDTO bindInfoDTO = new RequestBindInfoDTO();
        bindInfoDTO.setAppid(WXIDInfoEntry.CAC_APP_ID);
        bindInfoDTO.setMobile(phone);
        bindInfoDTO.setCsrfToken(csrfToken);
        bindInfoDTO.setVercode(vercode);
        // The password and the app id (as seccode) are both encrypted with the public key from
        // WXIDInfoEntry before serialization.
        bindInfoDTO.setPassword(CryptionUtil.encrypt(pwd, KeyUtil.publicKeyBase64ToKey(WXIDInfoEntry.PUB_KEY)));
        bindInfoDTO.setSeccode(CryptionUtil.encrypt(WXIDInfoEntry.CAC_APP_ID, KeyUtil.publicKeyBase64ToKey(WXIDInfoEntry.PUB_KEY)));
        String mString = new Gson().toJson(bindInfoDTO);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, mString);
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();

        // OkHttp runs these callbacks on a background thread. The toast is therefore posted to the
        // UI thread, while the Cordova callback is answered directly.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackContext.error("绑定失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    String s = "";
                    try {
                        s = response.body().string();
                        LogUtil.d("wxlogin   response length = " + s.length());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    ResultOfBindAccessTokenDTO shakeResultAccessTokenDTO = gson.fromJson(s, ResultOfBindAccessTokenDTO.class);
                    // Status code "0" means bound. The reply is a WXIsBindInfoEntity with "bind"
                    // and the new access and refresh tokens, turned into a JSONObject through
                    // Gson.
                    if ("0".equals(shakeResultAccessTokenDTO.getStatusCode())) {
                        WXIsBindInfoEntity wxIsBindInfoEntity;

                        wxIsBindInfoEntity = new WXIsBindInfoEntity("bind", shakeResultAccessTokenDTO.getAccessToken(),
                                shakeResultAccessTokenDTO.getRefreshToken());
                        String json = gson.toJson(wxIsBindInfoEntity);
                        try {
                            callbackContext.success(new JSONObject(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        elbeMexCommon.this.cordova.getActivity().runOnUiThread(() -> {
                            Toast.makeText(elbeMexCommon.this.cordova.getContext(), shakeResultAccessTokenDTO.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                        callbackContext.error("绑定失败");
                    }
                } else {
                    // The unsuccessful response is closed because its body is never read.
                    response.close();
                    callbackContext.error("网络请求错误");
                }
            }
        });
    }

    private void goWxSms(JSONArray args, CallbackContext callbackContext) {
        // A reply that parses as JSON is sent back through success whatever its status_code, so
        // the web side must read status_code itself. Only HTTP failures, transport errors and
        // parse errors go to error.
        SsoManager.getInstance().getWxSms(args, new SsoCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsObject = new JSONObject(response.body().string());
                        if (jsObject.getString("status_code").equals("0")) {
                            callbackContext.success(jsObject);
                        } else {
                            callbackContext.success(jsObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error("");
                    }
                } else {
                    callbackContext.error("");
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                callbackContext.error("");
            }
        });

    }

    private void getAccessToken(JSONArray args, CallbackContext callbackContext) {
        String token = "";
        try {
            token = args.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Exchanges args[0] for tokens using the redirect URI, app id, client secret and grant
        // type from WXIDInfoEntry. Its reply rules match goWxSms: any parsed JSON goes to success.
        SsoManager.getInstance().getAccessToken(token, WXIDInfoEntry.redirect_uri, WXIDInfoEntry.CAC_APP_ID, WXIDInfoEntry.client_secret, WXIDInfoEntry.grant_type, new SsoCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String ret = response.body().string();
                        JSONObject jsObject = new JSONObject(ret);
                        if (jsObject.getString("status_code").equals("0")) {
                            callbackContext.success(jsObject);
                        } else {
                            callbackContext.success(jsObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error("");
                    }
                } else {
                    callbackContext.error("");
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                callbackContext.error("");
            }
        });

    }

    //首先获取微信登录的 state
    private void getWxState(JSONArray args) {
        // Asks the server for a "wechat" login state, sending a random integer as the local state.
        // The body is read and parsed before the HTTP status is checked, so an error body that is
        // JSON is passed to the error callback. Non-JSON ends in error("").
        Random random = new Random();
        SsoManager.getInstance().getStatusCode("wechat", WXIDInfoEntry.redirect_uri,
                "" + random.nextInt(), WXIDInfoEntry.CAC_APP_ID, new SsoCallback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String ret = response.body().string();
                            JSONObject jsObject = new JSONObject(ret);
                            if (response.isSuccessful()) {
                                String otherState = jsObject.getString("otherState");
                                if (!TextUtils.isEmpty(otherState)) {
                                    // A non-empty otherState starts the WeChat request; an empty
                                    // one fails with the server's JSON.
                                    goWxLogin(otherState);
                                } else {
                                    mAllbackContext.error(jsObject);
                                }
                            } else {
                                mAllbackContext.error(jsObject);
                            }
                        } catch (Exception e) {
                            mAllbackContext.error("");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Call call, IOException e) {
                        mAllbackContext.error("");
                    }
                });

    }

    private void goWxLogin(String state) {
        // The API is created and registered again on every attempt. The authorization result comes
        // back outside this plugin, so nothing here answers mAllbackContext on success.
        iwxapi = WXAPIFactory.createWXAPI(this.cordova.getActivity(), WXIDInfoEntry.WX_APP_ID, true);
        iwxapi.registerApp(WXIDInfoEntry.WX_APP_ID);
        String wxInstalled = isWxInstalled(this.cordova.getActivity());
        // isWxInstalled returns one of these two literals. Without WeChat only a toast appears,
        // posted to the UI thread because this runs in an OkHttp callback.
        if (wxInstalled == "true") {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = state;
            iwxapi.sendReq(req);
        } else if (wxInstalled == "false") {
            cordova.getActivity().runOnUiThread(() -> {
                ToastUtil.show(cordova.getActivity(), "请先安装微信，如已安装微信请到系统设置开启访问应用列表权限");
            });
        }
    }

    public static String isWxInstalled(Context context) {
        // Scans the full installed-package list for the WeChat package name. If the package list
        // is not visible to the app, this returns "false" even when WeChat is installed, as the
        // toast in goWxLogin tells the user.
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return "true";
                }
            }
        }
        return "false";
    }


    private void loginByQQ() {
        if (mTencent == null)
            mTencent = Tencent.createInstance(WXIDInfoEntry.QQ_APP_ID, this.cordova.getActivity());
        // Requests the "all" scope. The result reaches loginByQQListener through onActivityResult,
        // which is why execute registers the activity-result callback before calling this.
        mTencent.login(this.cordova.getActivity(), "all", loginByQQListener);
    }

    private void disposeLoginByQQResponse(Response response) {
        // Handles the server's reply to the QQ token request. A non-empty access token means an
        // existing account and answers "bind" with both tokens. Otherwise a non-empty bindToken is
        // kept in the field and answers "unbind". If status is "0" but neither token is set, no
        // reply is sent.
        Gson gson = new Gson();
        ResultOfBindAccessTokenDTO shakeResultAccessTokenDTO = null;
        try {
            shakeResultAccessTokenDTO = gson.fromJson(response.body().string(), ResultOfBindAccessTokenDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shakeResultAccessTokenDTO.getStatusCode().equals("0")) {
            JSONObject jsonObject;
            if (shakeResultAccessTokenDTO.getAccessToken() != null && shakeResultAccessTokenDTO.getAccessToken().length() > 0) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("isBind", "bind");
                    jsonObject.put("token", shakeResultAccessTokenDTO.getAccessToken());
                    jsonObject.put("refreshToken", shakeResultAccessTokenDTO.getRefreshToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAllbackContext.success(jsonObject);
            } else if (shakeResultAccessTokenDTO.getBindToken() != null && shakeResultAccessTokenDTO.getBindToken().length() > 0) {
                jsonObject = new JSONObject();
                bindToken = shakeResultAccessTokenDTO.getBindToken();
                try {
                    jsonObject.put("isBind", "unbind");
                    jsonObject.put("bindToken", shakeResultAccessTokenDTO.getBindToken());
                    jsonObject.put("refreshToken", shakeResultAccessTokenDTO.getRefreshToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAllbackContext.success(jsonObject);
            }
        } else {
            // A non-zero status sends the whole DTO as JSON to the error callback. The server
            // message is toasted on the UI thread, since this runs in an OkHttp callback.
            mAllbackContext.error(new Gson().toJson(shakeResultAccessTokenDTO));
            String message = shakeResultAccessTokenDTO.getMessage();
            cordova.getActivity().runOnUiThread(() -> {
                Toast.makeText(cordova.getContext(), message, Toast.LENGTH_SHORT).show();
            });
        }
    }


    /**
     * 使用qq登录 的第一步
     */
    public IUiListener loginByQQListener = new IUiListener() {
        // Stores the openid and access token on mTencent so the UnionInfo request below is made
        // with them. Only a JSONObject response moves on to the union-id step.
        @Override
        public void onComplete(Object response) {
            Toast.makeText(cordova.getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "onComplete: ");
            if (response != null && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    String openid = jsonObject.getString("openid");
                    String access_token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    mTencent.setOpenId(openid);
                    mTencent.setAccessToken(access_token, expires_in);
                    // 获取UnionID
                    UnionInfo unionInfo = new UnionInfo(cordova.getActivity(), mTencent.getQQToken());
                    // The second step continues in unionIdUiListener, which makes the server call.
                    unionInfo.getUnionId(unionIdUiListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // QQ errors and cancels in this first step only show toasts; mAllbackContext is not
        // answered.
        @Override
        public void onError(UiError uiError) {
            Log.e(TAG, String.format("ErrorCode: %d\nErrorMessage: %s\n ErrorDetail: %s", uiError.errorCode, uiError.errorMessage, uiError.errorDetail));
            Toast.makeText(cordova.getActivity(), uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Log.e(TAG, "onCancel: ");
            Toast.makeText(cordova.getActivity(), "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 使用qq登录，第二步获取unionId
     */
    private IUiListener unionIdUiListener = new IUiListener() {
        // Sends the QQ token, openid, union id, QQ app id and expiry to the server's QQ token
        // endpoint, with the app id encrypted as seccode. If reading "unionid" fails, the body
        // stays "" and is still posted.
        @Override
        public void onComplete(Object response) {
            String unionid = "";
            String requestJsonStr = "";
            if (response != null && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    unionid = jsonObject.getString("unionid");
                    RequestThirdTokenDTO requestThirdTokenDTO = new RequestThirdTokenDTO();
                    requestThirdTokenDTO.setAppid(WXIDInfoEntry.CAC_APP_ID);
                    requestThirdTokenDTO.setSeccode(CryptionUtil.encrypt(WXIDInfoEntry.CAC_APP_ID, KeyUtil.publicKeyBase64ToKey(WXIDInfoEntry.PUB_KEY)));
                    requestThirdTokenDTO.setThirdAccessToken(mTencent.getQQToken().getAccessToken());
                    requestThirdTokenDTO.setThirdRefreshToken("");
                    requestThirdTokenDTO.setThirdOpenid(mTencent.getOpenId());
                    requestThirdTokenDTO.setThirdUid(unionid);
                    requestThirdTokenDTO.setThirdAppid(mTencent.getAppId());
                    requestThirdTokenDTO.setThirdExpire((int) mTencent.getExpiresIn());
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    requestJsonStr = gson.toJson(requestThirdTokenDTO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 登录cac
                OkHttpClient client = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, requestJsonStr);
                Request request = new Request.Builder()
                        .post(body)
                        .url(WXIDInfoEntry.server + "cac/api/v3/oauth2login/token/qq")
                        .build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        mAllbackContext.error("网络请求错误");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a successful HTTP reply is parsed. Failures and non-2xx codes both
                        // give "网络请求错误".
                        if (response.isSuccessful()) {
                            disposeLoginByQQResponse(response);
                        } else {
                            mAllbackContext.error("网络请求错误");
                        }
                    }
                });
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Unlike the first step, an error here does answer the shared callback.
            mAllbackContext.error(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            Toast.makeText(cordova.getContext(), "取消操作", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 刷新token
     */
    private void refreshToken(JSONArray args, CallbackContext callbackContext) {
        // args[0] must be an object. An empty refreshToken falls back to the one saved by the last
        // successful refresh. The body is parsed before the HTTP status is checked; on success the
        // new refresh_token replaces the saved one.
        JSONObject dataObject = null;
        try {
            dataObject = args.getJSONObject(0);
        } catch (Exception e) {
            callbackContext.error("");
            return;
        }
        Map<String, String> dataMap = jsonToMap(dataObject);
        String refreshToken = dataMap.get("refreshToken");
        if (TextUtils.isEmpty(refreshToken)) {
            refreshToken = SPreUtil.getString(cordova.getContext(), "refreshToken", "");

        }
        SsoManager.getInstance().refreshToken(refreshToken, new SsoCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String value = response.body().string();
                    JSONObject jsObject = new JSONObject(value);
                    if (response.isSuccessful()) {
                        // 保存本地 refresh token
                        SPreUtil.setValue(cordova.getContext(), "refreshToken", jsObject.get("refresh_token"));
                        callbackContext.success(jsObject);
                    } else {
                        callbackContext.error("");
                    }
                } catch (Exception e) {
                    callbackContext.error("");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                callbackContext.error("");
            }
        });
    }


    /**
     * 将json对象转换为map
     */
    public HashMap<String, String> jsonToMap(JSONObject jsonObject) {
        //取出json中的key
        Iterator<String> iterator = jsonObject.keys();
        // Every value is read with getString, which turns non-string values into text; for
        // example, {"n":5,"ok":true} gives "5" and "true". Nested objects become their JSON text.
        // A key that fails is logged and skipped.
        String key = null;
        HashMap<String, String> valueMap = new HashMap<String, String>();

        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                valueMap.put(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueMap;
    }

    /**
     * 退出登录
     */
    public void logout(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Uses toString so a numeric user id also works. It unbinds the push account for that id;
        // the result is only logged, and the web side gets no reply.
        String userId = args.get(0).toString();
        LogUtil.d("UserId = " + userId);
        //注销推送
        XGPushManager.delAccount(cordova.getActivity().getApplicationContext(), userId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtil.d("InterfacePlugin  " + "解绑成功 userId = " + userId + " i = " + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtil.d("InterfacePlugin  " + "解绑失败 userId = " + userId + " i = " + errCode + " s = " + msg);
            }
        });
    }


    public void encryptPinCode(JSONArray args, CallbackContext callbackContext) {
        // Unlike login, this uses the separate PIN key from AllKey. On failure, the fixed text
        // "加密失败" is sent through success, so the web side must compare against it.
        String originPinCode = args.optString(0);
        try {
            byte[] key = BaseUtils.decode(AllKey.instance().getPingKey());
            byte[] pwd = RSAUtils.encryptByPublicKey(originPinCode.getBytes(), key);
            String newPinCode = BaseUtils.encode(pwd);
            callbackContext.success(newPinCode);
        } catch (Exception e) {
            callbackContext.success("加密失败");
            e.printStackTrace();
        }
    }

    /**
     * 更新车辆位置
     */
    public void updateCarLocation(JSONArray args) {
        // Sends an implicit broadcast with action "updateCarLocation" and the raw JSON string as
        // its "extra".
        String carInfoJson = args.optString(0);
        Intent mIntent = new Intent("updateCarLocation");//action与接收器相同
        mIntent.putExtra("extra", carInfoJson);
        cordova.getActivity().sendBroadcast(mIntent);
    }


    /**
     * 打开消息详情
     */
    public void openMapMessageDetail(JSONArray args) {
        // Passes the raw JSON string straight to MessageDetailActivity.
        String extra = args.optString(0);
        Intent marketDetail = new Intent(cordova.getActivity(), MessageDetailActivity.class);
        marketDetail.putExtra("extra", extra);
        cordova.getActivity().startActivity(marketDetail);
    }

    /**
     * 打开目的地详情
     */
    public void openPoiDetail(JSONArray args) {
        // lat or lng that is missing, empty or the text "undefined" shows the wait-for-location
        // toast instead. For example, {"lat":"undefined","lng":"106.5"} opens nothing. Otherwise
        // the raw JSON is passed on, marked as coming from a location.
        String data = args.optString(0);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> map = GsonUtil.parseJsonWithGson(data, type);
        String lat = map.get("lat");
        String lng = map.get("lng");
        if ("undefined".equals(lat) || "undefined".equals(lng) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            Toast.makeText(cordova.getContext(), cordova.getContext().getString(cn.com.alnevex.nev.R.string.wait_location_get), Toast.LENGTH_SHORT).show();
        } else {
            Intent marketDetail = new Intent(cordova.getActivity(), MarkDetailActivity.class);
            marketDetail.putExtra("extra", data);
            marketDetail.putExtra(MarkDetailActivity.TAG_FROM, MarkDetailActivity.FROM_LOCATION);
            cordova.getActivity().startActivity(marketDetail);
        }
    }

    /**
     * 打开电子围栏详情
     */
    public void openFenceDetail(JSONArray args) {
        // Passes the raw JSON string straight to FenceActivity.
        String extra = args.optString(0);
        Intent marketDetail = new Intent(cordova.getActivity(), FenceActivity.class);
        marketDetail.putExtra("extra", extra);
        cordova.getActivity().startActivity(marketDetail);
    }

    /**
     * 选择地址
     * type:
     * addrId:,
     * token: ,
     */
    public void openAddressSelector(JSONArray args) {
        // A non-empty addrId means the whole argument is parsed into the bean. Without it, only
        // type, token and active are copied into a new bean.
        String extra = args.optString(0);
        AddressSelectedBean addressSelectedBean = null;
        JSONObject obj = args.optJSONObject(0);
        if (!TextUtils.isEmpty(obj.optString("addrId"))) {
            addressSelectedBean = GsonUtil.parseJsonWithGson(extra, AddressSelectedBean.class);
        } else {
            addressSelectedBean = new AddressSelectedBean();
            String type = obj.optString("type");
            String token = obj.optString("token");
            String active = obj.optString("active");
            addressSelectedBean.setType(type);
            addressSelectedBean.setToken(token);
            addressSelectedBean.setActive(active);
        }

        Intent pointer = new Intent(cordova.getActivity(), CommonAddressActivity.class);
        pointer.putExtra("extra", addressSelectedBean);
        cordova.getActivity().startActivity(pointer);
    }

    /**
     * 判断应用是否已安装
     *
     * @param uri 包名
     * @return 是否存在及版本号的json字符串
     */
    private String appInstalledOrNot(String uri) {
        // For example, an installed package with version 1.2 gives
        // {"exists":true,"version":"1.2"}. A missing package gives {"exists":false}.
        PackageManager pm = cordova.getActivity().getPackageManager();
        String result = "{\"exists\":false}";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            result = "{\"exists\":true,\"version\":\"" + packageInfo.versionName + "\"}";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;

    }

    //二维码扫描返回信息请求码值为 1
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying either of these two request codes go to the QQ SDK, with
        // loginByQQListener as the listener, and stop here. Everything else is treated as a scan
        // result.
        if (requestCode == 10100 || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginByQQListener);
            Tencent.handleResultData(data, loginByQQListener);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 二维码扫描的页面
        if (data == null || "".equals(data)) {
            return;
        }
        // A result without extras would leave bundle null.
        Bundle bundle = data.getExtras();
        /** 显示扫描到的内容 */

        Log.v("返回回来的数据", bundle.getString("result") + "','"
                + bundle.getDouble("longitude") + "','" + bundle.getDouble("latitude")
                + "','" + bundle.getString("address") + "','" + bundle.getString("city"));
        // 扫描结果作为 JS 字符串字面量传入，避免注入
        String JS_CALL_CODE = "javascript:" + "window.callBackData(" + JSONObject.quote(String.valueOf(bundle.getString("result"))) + ")";
        // The scan text is inserted through JSONObject.quote, so a result such as ab"c becomes
        // "ab\"c". A missing result becomes the text "null".
        webView.loadUrl(JS_CALL_CODE);
    }

    /**
     * 获取App信息
     */
    private void getAppInfo(CallbackContext callbackContext) {
        // Replies with identifier, version, build (the versionCode), packageName and deviceId.
        // JSONObject.wrap turns the map into a JSONObject.
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        String packageName = cordova.getActivity().getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            Map<String, Object> map = new HashMap<>();
            //应用包名
            map.put("identifier", packageName);
            //应用版本
            map.put("version", packageInfo.versionName);
            //应用 Build号
            map.put("build", packageInfo.versionCode);
            //应用包名
            map.put("packageName", packageInfo.packageName);
            //设备ID
            map.put("deviceId", InterfacePlugin.deviceID(cordova.getActivity()));
            JSONObject jsonObject = (JSONObject) JSONObject.wrap(map);
            callbackContext.success(jsonObject);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callbackContext.error("");
        }
    }

    /**
     * 获取升级信息
     */
    private void getUpdateInfo(CallbackContext callbackContext) {
        // Same lookup as getAppInfo but with versionCode and versionName keys, as the update check
        // expects.
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        String packageName = cordova.getActivity().getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            Map<String, Object> map = new HashMap<>();
            map.put("packageName", packageName);
            map.put("versionCode", packageInfo.versionCode);
            map.put("versionName", packageInfo.versionName);
            map.put("deviceId", InterfacePlugin.deviceID(cordova.getActivity()));
            JSONObject jsonObject = (JSONObject) JSONObject.wrap(map);
            callbackContext.success(jsonObject);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callbackContext.error("");
        }
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo(CallbackContext callbackContext) {
        // signalStrength comes from the Wi-Fi signal when the network type is exactly "WIFI", and
        // from MainActivity's mobile signal otherwise.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", InterfacePlugin.deviceID(cordova.getActivity()));
        map.put("systemVersion", android.os.Build.VERSION.RELEASE);
        map.put("phoneModel", android.os.Build.MODEL);
        //网络类型
        map.put("signalType", NetworkUtil.getNetworkType(cordova.getActivity()));
        //指纹模块
        String fingerprint = FingerHelper.fingerEnable ? "enable" : "disable";
        map.put("fingerprint", fingerprint);
        LogUtil.d("elbeMexCommon      "  +"fingerprint = " + fingerprint);
        if (NetworkUtil.getNetworkType(cordova.getActivity()).equals("WIFI")) {
            //wifi大小
            map.put("signalStrength", NetworkUtil.getWifiSignal(cordova.getActivity()));
        } else {
            //移动信号
            map.put("signalStrength", MainActivity.instance().getSignalStrength());
        }
        String systemFinger;
        String userSystemFinger;
        BiometricPromptManager biometricPromptManager = BiometricPromptManager.from(cordova.getActivity());
        // Maps the fingerprint state to two flags. Full system support gives systemFinger on and
        // userSystemFinger on. Enrolled fingerprints without that support give on and off. Neither
        // gives off and off.
        if (biometricPromptManager.isBiometricPromptEnable() == FingerPrintConstant.SYSTEM_SUPPORT_FINGER) {
            //系统模块生效
            systemFinger = "on";
            //用户是否打开指纹
            userSystemFinger = "on";
        } else {
            //用户是否有指纹数据
            if (biometricPromptManager.fingerExist()) {
                //系统模块生效
                systemFinger = "on";
                //用户是否打开指纹
                userSystemFinger = "off";
            } else {
                //系统模块生效
                systemFinger = "off";
                //用户是否打开指纹
                userSystemFinger = "off";
            }
        }
        map.put("systemFinger", systemFinger);
        map.put("userSystemFinger", userSystemFinger);

        JSONObject jsonObject = (JSONObject) JSONObject.wrap(map);
        LogUtil.d("getDeviceInfo " + jsonObject.toString());
        callbackContext.success(jsonObject);
    }

    /**
     * 调用指纹
     */
    private void useFingerprint(String title, CallbackContext callbackContext) {
        // execute replaces callbackBuilder on every later call, so the prompt keeps this call's own
        ResultBuilder builder = callbackBuilder;
        // The cancellation signal is created here and is not kept. onUsePassword and onFailed do
        // nothing, so a failed match leaves the prompt open. Only success, error and cancel answer
        // the caller.
        CancellationSignal cancel = new CancellationSignal();
        BiometricPromptManager biometricPromptManager = BiometricPromptManager.from(cordova.getActivity());
        biometricPromptManager.authenticateFingerPrint(cancel,
                new BiometricPromptManager.OnBiometricIdentifyCallback() {
                    @Override
                    public void onUsePassword() {
                    }

                    @Override
                    public void onSucceeded(String result) {
                        builder.oneParams("message", "验证成功")
                                .success();
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onError(int code, String reason) {
                        builder.oneParams("code", -1)
                                .oneParams("message", "指纹验证失败")
                                .fail();
                    }

                    @Override
                    public void onCancel() {
                        callbackContext.error("取消指纹验证");
                    }
                }, null, null);
    }
}
