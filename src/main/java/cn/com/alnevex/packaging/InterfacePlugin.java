/*
 * A Cordova plugin that maps action names sent from the web page to native handlers. Each handler
 * answers through the CallbackContext it was given. Most handlers read positional arguments or a
 * flattened JSON object into RequestParams, post them as a form to the application's base URL plus
 * a UrlInfo path through the one shared AsyncHttpClient, and reply with the parsed JSON body or a
 * fixed network-error message. Some fields are encrypted with a key from AllKey before sending.
 * Car control takes two requests: createPinVerifyCode obtains a code, then carControlByVerify
 * sends the command with it. goWxBind runs three SSO requests in a row and keeps its callback in a
 * static field. Helpers derive a device id and read crash details stored through SPreUtil.
 */
package cn.com.alnevex.packaging;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.alnevex.changancv.tools.AllKey;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.MainActivity;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.nev.entity.WXIDInfoEntry;
import cn.com.alnevex.nev.entity.WXIsBindInfoEntity;
import cn.com.alnevex.sso.AccessData;
import cn.com.alnevex.sso.BaseUtils;
import cn.com.alnevex.sso.RSAUtils;
import cn.com.alnevex.sso.SsoCallback;
import cn.com.alnevex.sso.SsoManager;

import com.dtr.zxing.utils.getSchemeRegistrys;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class InterfacePlugin extends CordovaPlugin {
    private static final String TAG = "InterfacePlugin";
    /**
     * Set from args[0] by the updateFlag action; it is public static, so other classes can read
     * the value without holding this plugin.
     */
    public static Boolean UP_FLAG = false;
    /**
     * Holds the callback for the three-step SSO bind chain between its async requests. It is
     * static, so starting a second goWxBind replaces it, and any later replies from the first
     * chain then answer the newer context.
     */
    public static CallbackContext mAllbackContext;
    private JSONArray argsinfo;
    /**
     * blCallback, mTimes, mTokenFailTimes and mToken are put back to their start values by stop();
     * a failed getCarControlInfo also sets blCallback and clears mToken.
     */
    private boolean blCallback = false;
    private int mTimes = 0;
    private String mPhone = "", mPwd = "";
    public static String IS_NEV;
    private int mTokenFailTimes = 0;
    private String mToken = "";
    private String access_token;
    /**
     * Static and assigned by getBaseURL and catchCrashInfo; getErrorLOG reads it without assigning
     * it, so one of those two must have run first.
     */
    private static IMUserApplication application;
    private Timer mTimer;
    private TimerTask task;

    /**
     * One client per plugin instance, built with the scheme registry from getSchemeRegistrys.
     * Every plain HTTP post in this class goes through it; the SSO steps use SsoManager instead.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient(getSchemeRegistrys.getSchemeRegistry());


    /**
     * Cancels the timer and its task and sets both to null, so a second call skips them, then
     * resets the counters and token that hold polling state.
     */
    public void stop() {
        blCallback = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        mTimes = 0;
        mTokenFailTimes = 0;
        mToken = "";
    }

    // 获取baseURL
    public String getBaseURL() {
        // Looks up the application through MainActivity.instance() on every call and caches it in
        // the static field. This needs a live MainActivity instance.
        application = (IMUserApplication) MainActivity.instance().getApplication();
        return application.getBaseUrl();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The log reads args[0], so an action sent with an empty array throws JSONException here,
        // before dispatch.
        LogUtil.d("vue_method---> InterfacePlugin." + action + "   " + args.getString(0));
        // Returning true tells Cordova that the action was handled; the final false reports an
        // unknown action name to the page.
        if (action.equals("catchCrashInfo")) {
            catchCrashInfo(args, callbackContext);
            return true;
        } else if (action.equals("updateFlag")) {
            // This branch never calls the callback, so the page's success and error handlers for
            // updateFlag are not invoked.
            UP_FLAG = args.getBoolean(0);
            return true;
        } else if (action.equals("regist")) {
            regist(args, callbackContext);
            return true;
        } else if (action.equals("getControlInfoByTaskId")) {
            getControlInfoByTaskId(args, callbackContext);
            return true;
        } else if (action.equals("sendAuthCode")) {
            sendAuthCode(args, callbackContext);
            return true;
        } else if (action.equals("checkAuthCode")) {
            checkAuthCode(args, callbackContext);
            return true;
        } else if (action.equals("findPassword")) {
            findPassword(args, callbackContext);
            return true;
        } else if (action.equals("validatePassword")) {
            validatePassword(args, callbackContext);
            return true;
        } else if (action.equals("updatePassword")) {
            updatePassword(args, callbackContext);
            return true;
        } else if (action.equals("updatePhone")) {
            updatePhone(args, callbackContext);
            return true;
        } else if (action.equals("carCreate")) {
            carCreate(args, callbackContext);
            return true;
        } else if (action.equals("addDevice")) {
            addDevice(args, callbackContext);
            return true;
        } else if (action.equals("unbind")) {
            unbind(args, callbackContext);
            return true;
        } else if (action.equals("unbindCar")) {
            unbindCar(args, callbackContext);
            return true;
        } else if (action.equals("setPin")) {
            setPin(args, callbackContext);
            return true;
        } else if (action.equals("getControlStatus")) {
            getControlStatus(args, callbackContext);
            return true;
        } else if (action.equals("carControl")) {
            carControl(args, callbackContext);
            return true;
        } else if (action.equals("getCarControlInfo")) {
            getCarControlInfo(args, callbackContext);
            return true;
        } else if (action.equals("confirmFindPin")) {
            confirmFindPin(args, callbackContext);
            return true;
        } else if (action.equals("loginFan")) {
            loginFan(args, callbackContext);
            return true;
        } else if (action.equals("callnative")) {
            callnative(args, callbackContext);
            return true;
        } else if (action.equals("encryptContent")) {
            encryptContent(args, callbackContext);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes the password key with BaseUtils.decode, encrypts the bytes of args[0] with it, and
     * returns the BaseUtils.encode text. optString gives "" for a missing argument, so empty input
     * is still encrypted rather than rejected. Any exception is reported as "encrypt fail!!".
     */
    private void encryptContent(JSONArray args, CallbackContext callbackContext) {
        try {
            byte[] publicKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
            byte[] values = RSAUtils.encryptByPublicKey(args.optString(0).getBytes(),
                    publicKey);
            callbackContext.success(BaseUtils.encode(values));
        } catch (Exception e) {
            callbackContext.error("encrypt fail!!");
        }
    }


    /**
     * First step of the bind chain. With status_code "0", the redirectUrl is passed on to
     * getCacInfo. Any other status code is returned to the page as a success carrying the raw
     * JSON, so the page checks status_code itself. A non-2xx reply or a parse error gives an empty
     * error with no toast.
     */
    public void goWxBind(JSONArray args, CallbackContext callbackContext) {
        mAllbackContext = callbackContext;
        SsoManager.getInstance().goWxBind(args, new SsoCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        // The response body can be read only once, so the text is kept in res and
                        // parsed from there.
                        String res = response.body().string();
                        JSONObject req = new JSONObject(res);
                        //sso微信第一个接口请求成功
                        if (req.getString("status_code").equals("0")) {
                            String location = req.getString("redirectUrl");
                            getCacInfo(location);
                        } else {
                            mAllbackContext.success(req);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mAllbackContext.error("");
                    }
                } else {
                    mAllbackContext.error("");
                }
            }

            @Override
            public void onFailed(Call call, IOException e) { //sso微信第一个接口请求失败
                loginError();
                mAllbackContext.error("");
            }
        });
    }


    /**
     * Second step. The body is expected to hold a query string, and the value after '=' in each of
     * the first two '&' pairs is taken. For "x?t=abc&s=def", cac_token is "abc" and base64 is
     * "def". A body without '?', with fewer than two pairs, or with a pair that has no '=' throws
     * ArrayIndexOutOfBoundsException, which the catch turns into a toast and an empty error.
     */
    private void getCacInfo(String sso) {
        SsoManager.getInstance().getCacInfo(sso, new SsoCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        String[] params_1 = body.split("\\?");
                        String[] params_2 = params_1[1].split("&");
                        String[] params_21 = params_2[0].split("=");
                        // split("=") cuts at every '=', so a pair "s=de=f" gives "de" here and
                        // loses the rest.
                        String[] params = params_2[1].split("=");
                        String cac_token = params_21[1];
                        String base64 = params[1];
                        getAccessToken(cac_token, base64);
                    } catch (Exception e) {
                        loginError();
                        mAllbackContext.error("");
                        e.printStackTrace();
                    }
                } else {
                    loginError();
                    mAllbackContext.error("");
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                loginError();
                mAllbackContext.error("");
            }
        });
    }


    /**
     * Third step. It exchanges cac_token, together with the WXIDInfoEntry constants, for tokens.
     * With status_code "0", the body is mapped by Gson to AccessData, and the access and refresh
     * tokens are wrapped in a WXIsBindInfoEntity tagged "bind". Any other status code is returned
     * as a success with the raw JSON.
     */
    public void getAccessToken(String cac_token, String base64) {
        SsoManager.getInstance().getAccessToken(cac_token, WXIDInfoEntry.redirect_uri, WXIDInfoEntry.CAC_APP_ID,
                WXIDInfoEntry.client_secret, WXIDInfoEntry.grant_type, new SsoCallback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            try {
                                String body = response.body().string();
                                JSONObject resJson = new JSONObject(body);
                                if ("0".equals(resJson.getString("status_code"))) {
                                    Gson gson = new Gson();
                                    AccessData accessData = gson.fromJson(body, AccessData.class);
                                    String accessToken = accessData.getAccessToken();
                                    String refreshToken = accessData.getRefreshToken();
                                    // The entity goes through Gson to text and then to a
                                    // JSONObject because CallbackContext.success takes a
                                    // JSONObject, not an arbitrary bean.
                                    String json = gson.toJson(new WXIsBindInfoEntity("bind", accessToken, refreshToken));
                                    JSONObject object = new JSONObject(json);
                                    mAllbackContext.success(object);
                                } else {
                                    mAllbackContext.success(resJson);
                                }
                            } catch (Exception e) {
                                mAllbackContext.error("");
                                loginError();
                                e.printStackTrace();
                            }
                        } else {
                            mAllbackContext.error("");
                        }
                    }

                    @Override
                    public void onFailed(Call call, IOException e) {
                        loginError();
                        mAllbackContext.error("");
                    }
                });
    }


    /**
     * The SSO callbacks may arrive on a thread other than the main thread, so the toast is posted
     * through runOnUiThread.
     */
    public void loginError() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(cordova.getActivity(), "登录失败!");
            }
        });

    }

    /**
     * A general pass-through. args[0] is used as the full URL, with no base URL in front, and the
     * args[1] object is flattened to string fields. A bad argument is reported with the exception
     * message, and the method returns before any request is made.
     */
    private void callnative(JSONArray args, final CallbackContext callbackContext) {
        // 参数0为请求url，参数1为请求参数集合
        RequestParams params = null;
        String url = "";

        try {
            url = args.getString(0);
            HashMap<String, String> regist_map = jsonToMap(args.getJSONObject(1));
            params = new RequestParams(regist_map);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
            return;
        }

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the fixed-message handlers, this one passes the server's raw reply text
                // through as the error.
                callbackContext.error(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(responseString);
                }
            }

        });
    }

    // 保存加密后的手机号和密码
    private void loginFan(JSONArray args, CallbackContext callbackContext) {
        try {
            byte[] publicKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
            Map<String, String> params = jsonToMap(args.getJSONObject(0));

            // 使用这个公钥加密密码
            byte[] values = RSAUtils.encryptByPublicKey(params.get("password").getBytes(),
                    publicKey);
            String base64Value = BaseUtils.encode(values);
            SPreUtil.setValue(IMUserApplication.instance(), "password", base64Value);

            byte[] phoneValues = RSAUtils.encryptByPublicKey(params.get("phone").getBytes(),
                    publicKey);
            String phoneValue = BaseUtils.encode(phoneValues);
            SPreUtil.setValue(IMUserApplication.instance(), "phone", phoneValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 确认找回pin码
    private void confirmFindPin(JSONArray args, CallbackContext callbackContext) {
        String url = getBaseURL() + UrlInfo.ConfirmFindPinUrl;
        RequestParams params = null;
        try {
            byte[] publicKey = BaseUtils.decode(AllKey.instance().getPingKey());
            Map<String, String> map = jsonToMap(args.getJSONObject(0));
            // 加密pin码
            params = new RequestParams(map);
            byte[] values = RSAUtils.encryptByPublicKey(map.get("pin").getBytes(),
                    publicKey);
            String base64Value = BaseUtils.encode(values);
            // The map constructor has already put the plain pin. Removing it first keeps add,
            // which appends a value, from sending the plain pin alongside the encrypted one.
            params.remove("pin");
            params.add("pin", base64Value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.d("confirmFindPin  fail " + statusCode + "   " + responseString);
                callbackContext.error(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    LogUtil.d("confirmFindPin  success " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(responseString);
                }
            }
        });
    }

    /**
     * Reports a stored crash once. When "phoneType" is non-empty, it returns that value and
     * "errorStatck", then clears both keys so the next call finds nothing. Otherwise it answers
     * {"hasNoInfo": true}. The keys are cleared only after success is sent, so a JSONException in
     * put leaves them in place.
     */
    public void catchCrashInfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        application = (IMUserApplication) MainActivity.instance().getApplication();
        if (!SPreUtil.getString(application, "phoneType", "").equals("")) {
            JSONObject n_json = new JSONObject();
            try {
                n_json.put("phoneType", SPreUtil.getString(application, "phoneType", ""));
                n_json.put("errorStatck", SPreUtil.getString(application, "errorStatck", ""));
                callbackContext.success(n_json);
                SPreUtil.setValue(application, "phoneType", "");
                SPreUtil.setValue(application, "errorStatck", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject re_json = new JSONObject();
            re_json.put("hasNoInfo", true);
            callbackContext.success(re_json);
        }
    }

    /**
     * Positional arguments are 0 mobile, 1 userName, 2 password, 3 gender, 4 birthday, 5 imgPath,
     * 6 authcode and 7 email. Any HTTP failure gives the same fixed message, whatever the status
     * code.
     */
    public void regist(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.RegistUrl;
        RequestParams params = new RequestParams();
        params.put("mobile", args.getString(0));
        params.put("userName", args.getString(1));
        // A JavaScript null reaches getString as the text "null", in any letter case here, so
        // password and email are left out of the form rather than sent as that word.
        if (!"null".equalsIgnoreCase(args.getString(2))) {
            params.put("password", args.getString(2));
        }
        params.put("gender", args.getString(3));
        params.put("birthday", args.getString(4));
        params.put("imgPath", args.getString(5));
        params.put("authcode", args.getString(6));
        if (!"null".equalsIgnoreCase(args.getString(7))) {
            params.put("email", args.getString(7));
        }
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Sends id, taskId and token from args 0 to 2. Unlike most handlers here, no isNev field is
     * added.
     */
    public void getControlInfoByTaskId(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.TaskIdUrl;
        RequestParams params = new RequestParams();
        params.put("id", args.getString(0));
        params.put("taskId", args.getString(1));
        params.put("token", args.getString(2));

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Sends contact (args[0]), usage (args[1]) and isNev, and returns the server's JSON as it is.
     */
    public void sendAuthCode(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        String url = getBaseURL() + UrlInfo.SendAuthCodeUrl;
        RequestParams params = new RequestParams();
        params.put("contact", args.getString(0));
        params.put("usage", args.getString(1));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Argument order is contact, type, authcode, usage. The lower-case "authcode" field name
     * matches regist, while other endpoints use "authCode"; each must stay as its server expects.
     */
    public void checkAuthCode(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.CheckAuthCodeUrl;
        RequestParams params = new RequestParams();

        params.put("contact", args.getString(0));
        params.put("type", args.getString(1));
        params.put("authcode", args.getString(2));
        params.put("usage", args.getString(3));
        params.put("isNev", IS_NEV);
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Sends phone, the new password and authCode in args order 0 to 2. The password is posted as
     * received, with no encryption in this method.
     */
    public void findPassword(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.FindPasswordUrl;
        RequestParams params = new RequestParams();

        params.put("phone", args.getString(0));
        params.put("password", args.getString(1));
        params.put("authCode", args.getString(2));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Argument order is password, authCode, contact, token.
     */
    public void validatePassword(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.ValidatePasswordUrl;
        RequestParams params = new RequestParams();

        params.put("password", args.getString(0));
        params.put("authCode", args.getString(1));
        params.put("contact", args.getString(2));
        params.put("token", args.getString(3));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * The new password comes first in args, then the token, then the current password.
     */
    public void updatePassword(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.UpdatePasswordUrl;
        RequestParams params = new RequestParams();

        params.put("newPassword", args.getString(0));
        params.put("token", args.getString(1));
        params.put("password", args.getString(2));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Takes a JSON object rather than positional args. optJSONObject returns null when args[0] is
     * missing or not an object, and jsonToMap then throws a NullPointerException out of execute.
     * The password is encrypted with the password key and newPhoneNum with the pin key.
     */
    public void updatePhone(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Map<String, String> map = jsonToMap(args.optJSONObject(0));
        String url = getBaseURL() + UrlInfo.UpdatePhoneUrl;
        RequestParams params = new RequestParams(map);
        try {
            byte[] publicKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
            byte[] pinPublicKey = BaseUtils.decode(AllKey.instance().getPingKey());
            byte[] values = RSAUtils.encryptByPublicKey(map.get("password").getBytes(),
                    publicKey);
            String base64Value = BaseUtils.encode(values);
            // put replaces the plain value copied from the map, so only the encrypted password is
            // sent; confirmFindPin needs remove because it uses add.
            params.put("password", base64Value);

            byte[] phoneValues = RSAUtils.encryptByPublicKey(map.get("newPhoneNum").getBytes(),
                    pinPublicKey);
            String phoneValue = BaseUtils.encode(phoneValues);
            params.put("newPhoneNum", phoneValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Sends the vin and token, plus isNev.
     */
    public void carCreate(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.CarCreateUrl;
        RequestParams params = new RequestParams();

        params.put("vin", args.getString(0));
        params.put("token", args.getString(1));
        params.put("isNev", IS_NEV);
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Argument order is carId, deviceNumber, typeId, authCode, token.
     */
    public void addDevice(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.AddDeviceUrl;
        RequestParams params = new RequestParams();

        params.put("carId", args.getString(0));
        params.put("deviceNumber", args.getString(1));
        params.put("typeId", args.getString(2));
        params.put("authCode", args.getString(3));
        params.put("token", args.getString(4));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Argument order is tuid, carId, authCode, token.
     */
    public void unbind(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.UnbindUrl;
        RequestParams params = new RequestParams();

        params.put("tuid", args.getString(0));
        params.put("carId", args.getString(1));
        params.put("authCode", args.getString(2));
        params.put("token", args.getString(3));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    public void unbindCar(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.UnbindCarUrl;
        JSONObject jsonObject = args.getJSONObject(0);
        HashMap<String, String> map = jsonToMap(jsonObject);
        RequestParams params = new RequestParams(map);
        // Added after the map, so it replaces any isNev the page put in the object.
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Argument order is carId, pin, password, authCode, token, type. The pin and password are sent
     * as received.
     */
    public void setPin(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.SetPinUrl;
        RequestParams params = new RequestParams();

        params.put("carId", args.getString(0));
        params.put("pin", args.getString(1));
        params.put("password", args.getString(2));
        params.put("authCode", args.getString(3));
        params.put("token", args.getString(4));
        params.put("type", args.getString(5));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }

    /**
     * Sends carId and token, plus isNev.
     */
    public void getControlStatus(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.GetControlStatusUrl;
        RequestParams params = new RequestParams();

        params.put("carId", args.getString(0));
        params.put("token", args.getString(1));
        params.put("isNev", IS_NEV);

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }


    /**
     * Entry point for a car command. It flattens the args[0] object and reads its token, then
     * hands everything to createPinVerifyCode. The command itself is sent only after that request
     * succeeds. A missing object makes jsonToMap throw a NullPointerException.
     */
    public void carControl(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = args.optJSONObject(0);
        HashMap<String, String> map = jsonToMap(jsonObject);
        String token = jsonObject.optString("token");
        createPinVerifyCode(token, args, map, callbackContext);
    }

    /**
     * Posts the flattened object to CarControlUrl with pin set to "" and, when present,
     * wifiPassword replaced by its encryption under the password key. An empty wifiPassword is
     * sent as "".
     */
    private void verifyPinCode(JSONArray args, Map<String, String> map, final CallbackContext callbackContext) {
        JSONObject jsonObject = args.optJSONObject(0);
        String url = getBaseURL() + UrlInfo.CarControlUrl;
        RequestParams params = new RequestParams(map);

        params.put("isNev", IS_NEV);

        try {
            String wifiPassword = jsonObject.optString("wifiPassword");
            params.put("pin", "");
            if (!wifiPassword.isEmpty()) {
                byte[] publicKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
                params.put("wifiPassword", BaseUtils.encode(RSAUtils.encryptByPublicKey(wifiPassword.getBytes(), publicKey)));
            } else {
                params.put("wifiPassword", wifiPassword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This overload takes a context, headers and an explicit content type. Null context and
        // headers are passed, and the form content type is named.
        httpClient.post(null, url, null, params, "application/x-www-form-urlencoded", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }


    /**
     * Sends id, carId and token. A failure also sets blCallback and clears mToken, the same fields
     * stop() resets; success leaves them unchanged.
     */
    public void getCarControlInfo(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + UrlInfo.GetCarControlInfoUrl;
        RequestParams params = new RequestParams();

        params.put("id", args.getString(0));
        params.put("carId", args.getString(1));
        params.put("token", args.getString(2));
        params.put("isNev", IS_NEV);

        httpClient.post(null, url, null, params, "application/x-www-form-urlencoded", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                blCallback = true;
                mToken = "";
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.v("服务器返回回来的数据：" + jsonObject.toString());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }


    /**
     * 手机设备ID
     */
    public static String deviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "";
        String simSerial = "";

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getDefaultDeviceId();
        }
        tmDevice = tm.getDeviceId();

        if (TextUtils.isEmpty(tmDevice))
            tmDevice = Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

        simSerial = tm.getSimSerialNumber();

        if (TextUtils.isEmpty(simSerial))
            simSerial = "";
        return simSerial + tmDevice;
    }

    /**
     * Builds "35" followed by 13 digits, each the length of a Build string modulo 10: a
     * 7-character BOARD adds 7, and a 12-character one adds 2. The UUID uses that string's
     * hashCode as its high half and the SERIAL hashCode as its low half.
     */
    public static String getDefaultDeviceId() {

        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        String serial = null;
        try {
            // SERIAL is read by reflection; any exception, including a null value failing on
            // toString, falls through to the fixed low half below.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // String.valueOf followed by parseLong only widens the int hash with its sign. A hash
            // of -5 becomes 0xFFFFFFFFFFFFFFFB, so the top 32 bits of each half are all ones or
            // all zeros.
            return new UUID(Long.parseLong(String.valueOf(m_szDevIDShort.hashCode())),
                    Long.parseLong(String.valueOf(serial.hashCode()))).toString();
        } catch (Exception exception) {
            // 取不到序列号时使用固定值
            return new UUID(Long.parseLong(String.valueOf(m_szDevIDShort.hashCode())),
                    Long.parseLong(String.valueOf(-905839116))).toString();
        }
    }


    /**
     * Like catchCrashInfo, but it pushes the stored crash details to the page by running
     * SendLogInfo through execScript. Both keys are cleared after every call, even when nothing
     * was stored or the script failed to build.
     */
    public void getErrorLOG() {
        if (!(SPreUtil.getString(application, "phoneType", "").equals(""))) {
            JSONObject n_json = new JSONObject();
            try {
                n_json.put("phoneType", SPreUtil.getString(application, "phoneType", ""));
                n_json.put("errorStatck", SPreUtil.getString(application, "errorStatck", ""));
                MainActivity.instance().execScript("javascript:SendLogInfo(" + n_json.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SPreUtil.setValue(application, "phoneType", "");
        SPreUtil.setValue(application, "errorStatck", "");
    }

    /*
    将前端传入的json数据转换为map
     */
    public HashMap<String, String> jsonToMap(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        HashMap<String, String> map = new HashMap<String, String>();
        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                map.put(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }


    /*
    使用核实码进行车辆控制
     */
    public void carControlByVerify(String pinVerifyCode, JSONArray args, Map<String, String> map, final CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = args.optJSONObject(0);
        String url = getBaseURL() + "/api/car/secretControlByPinVerifyCode";
        RequestParams params = new RequestParams(map);
        String pin;
        String wifiPassword;
        params.put("isNev", IS_NEV);
        params.put("pinVerifyCode", pinVerifyCode);

        try {
            pin = jsonObject.optString("pin");
            wifiPassword = jsonObject.optString("wifiPassword");
            if (!pin.isEmpty()) {
                byte[] publicKey = BaseUtils.decode(AllKey.instance().getPingKey());
                params.put("pin", BaseUtils.encode(RSAUtils.encryptByPublicKey(pin.getBytes(), publicKey)));
            } else {
                params.put("pin", pin);
            }
            if (!wifiPassword.isEmpty()) {
                byte[] publicKey = BaseUtils.decode(AllKey.instance().getPassWordKey());
                params.put("wifiPassword", BaseUtils.encode(RSAUtils.encryptByPublicKey(wifiPassword.getBytes(), publicKey)));
            } else {
                params.put("wifiPassword", wifiPassword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(null, url, null, params, "application/x-www-form-urlencoded", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }
            }
        });
    }


    /**
     * 创建临时核实码
     *
     * @param callbackContext
     * @throws JSONException
     */
    public void createPinVerifyCode(String token, JSONArray args, Map<String, String> map, final CallbackContext callbackContext) throws JSONException {
        String url = getBaseURL() + "/api/car/createPinVerifyCode";
        RequestParams params = new RequestParams();
        params.put("token", token);
        httpClient.post(null, url, null, params, "application/x-www-form-urlencoded", new TextHttpResponseHandler() {
            @Override

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callbackContext.error("连接服务器失败，请检查网络状况");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (!object.optBoolean("success")) {
                        // the server's refusal, answered as the control's own refusals are
                        callbackContext.success(object);
                        return;
                    }
                    String pinVerifyCode = object.optString("data");
                    carControlByVerify(pinVerifyCode, args, map, callbackContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("连接服务器失败，请检查网络状况");
                }

            }
        });

    }

}
