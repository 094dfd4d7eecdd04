/*
 * Hosts the Cordova WebView app and bridges native features into it. onCreate creates the GPS
 * provider, registers a signal strength listener and stores this activity in a static field read
 * by instance(). It also shows a splash dialog, loads launchUrl and starts the permission check,
 * whose success calls updateLocation. Native values reach the page as javascript: URLs built by
 * execScript and related methods, with outside text passed through escapeJs. onNewIntent routes
 * links, push messages and shared URIs into page functions. onDestroy unregisters the listener and
 * drops the providers, so getSignalStrength and getLocation fall back to 0 and null.
 */
package cn.com.alnevex.nev;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.changancv.view.SplashDialog;
import cn.com.alnevex.helper.CordovaActivityHelper;
import cn.com.alnevex.helper.FingerHelper;
import cn.com.alnevex.motorcade.utils.ImageLoaderUtil;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.util.DownloadUtil;
import cn.com.alnevex.util.GPSLocationProvider;
import cn.com.alnevex.util.InCallLog;
import cn.com.alnevex.util.NetworkUtil;
import cn.com.alnevex.util.PackageUtils;
import cn.com.alnevex.util.StatusUtils;
import cn.com.sharesdk.ShareUtils;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaActivity;
import org.xutils.common.util.LogUtil;

import permissions.dispatcher.PermissionRequest;

public class MainActivity extends CordovaActivity {

    /**
     * Latest created MainActivity, assigned in onCreate after the SDK and signal setup; instance()
     * and execScript read it, so it is null until the first onCreate reaches that assignment.
     */
    static Activity context;
    public static Typeface font;
    private boolean isFirstIn = true;
    /**
     * Formatted total size for the download dialog, computed on the first progress callback with a
     * nonzero total; once non-empty it is not recomputed, since nothing in this class clears it.
     */
    private String printSize = "";
    private InCallPhoneStateListener mPhoneStateListener;
    private GPSLocationProvider mGPSLocationProvider;    //gps
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first such
     * press always show the toast.
     */
    private Long time = 0L;
    private SplashDialog splashDialog;

    /*
     * 按照权限去更新位置
     */
    public void updateLocation() {
        // Reached through MainActivityPermissionsDispatcher once the permissions are held or
        // granted; the provider exists because onCreate creates it before starting that check.
        mGPSLocationProvider.updateGPSLocation();
    }

    public void permissionDenied() {
        LogUtil.d("permission,  permissionDenied");
        // Both denial paths show the same dialog, whose button opens this app's detail settings
        // page.
        showPermissionDialog(v -> PackageUtils.jumpDetailSettingIntent(MainActivity.this));
    }

    public void permissionNeverAsk() {
        LogUtil.d("permission,  permissionNeverAsk");
        showPermissionDialog(v -> PackageUtils.jumpDetailSettingIntent(MainActivity.this));
    }

    public void showRationale(PermissionRequest request) {
        LogUtil.d("permission,  showRationale");
        // Here the dialog button calls proceed on the request, which asks the system for the
        // permissions again.
        showPermissionDialog(v -> request.proceed());
    }

    /*
     * 显示权限需求提示框，提示用户到应用信息里去重新授权
     */
    private void showPermissionDialog(View.OnClickListener listener) {
        Dialog dialog = new Dialog(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_permission_need, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        view.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; since it is cancelable,
                // closing it without the button skips the listener entirely.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    /**
     * 页面已加载，关闭启动页
     */
    public void hideSplash() {
        // Posted to the UI thread so callers on any thread can use it; splashDialog is set in
        // onCreate, so this must not run before then.
        runOnUiThread(() -> splashDialog.dismiss());
    }

    public static MainActivity instance() {
        return (MainActivity) context;
    }

    /**
     * 转义字符串，使其可安全放入JS单引号字符串中
     */
    static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. Null comes back as null, which string
        // concatenation turns into the text null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void execScript(final String str) {
        // The script runs by loading a javascript: URL into appView on the UI thread of the static
        // context activity, so callers may be on any thread.
        final String result = "javascript:" + str;
        LogUtil.d("execScript  = " + result);
        context.runOnUiThread(() -> appView.loadUrl(result));
    }

    public void execScriptWithClearCache(final String str) {
        final String result = "javascript:" + str;
        LogUtil.d("execScript  = " + result);
        // Cache, history and cookies are cleared, and one history step is taken back, before the
        // script loads; all of this runs on the UI thread in that order.
        runOnUiThread(() -> {
            appView.clearCache();
            appView.clearHistory();
            appView.getCookieManager().clearCookies();
            appView.backHistory();
            appView.loadUrl(result);
        });
    }

    private void loadShareData(Intent intent) {
        // A null intent falls back to the intent that started the activity; only a URI in its data
        // is forwarded, as a string, to the page's getDataFromFriend.
        if (intent == null)
            intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            InCallLog.e(TAG, uri.toString());
            String dataFromFriend = "javascript:(getDataFromFriend='" + uri.toString() + "';})()";
            LogUtil.d("getDataFromFriend..." + dataFromFriend);
            execScript("getDataFromFriend('" + escapeJs(uri.toString()) + "')");
        }
    }

    @Deprecated
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // Reads a value from the Cordova preferences, returning the given fallback when it is
        // absent.
        return preferences.getBoolean(name, defaultValue);
    }

    /**
     * 退出APP
     */
    public void exitupdate() {
        // Clears the WebView cache and then ends the process, so nothing after this call runs.
        appView.clearCache(true);
        System.exit(0);
    }

    /**
     * 初始化GPS定位、第三方SDK和信号监听，并加载启动页
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the GPS provider must exist before the permission check at the end, which
        // can call updateLocation immediately. The splash is shown before launchUrl loads so the
        // page can later close it through hideSplash. The status bar height is sent 2000 ms later.
        super.onCreate(savedInstanceState);
        mGPSLocationProvider = new GPSLocationProvider(this);
        //初始化第三方SDK
        initThirdSDK();
        //监听基站信号质量
        listenPhoneSignal();
        context = this;
        LogUtil.d("launchUrl = " + launchUrl);
        splashDialog = new SplashDialog(this, R.drawable.splash);
        splashDialog.show();
        loadUrl(launchUrl);
        //延迟调用传递状态栏高度
        delayFunction(() -> upLoadStatusBarHeight(), 2000);
        FingerHelper.initFingerStatus(new WeakReference<>(MainActivity.this));
        CordovaActivityHelper.addCordovaActivity(MainActivity.this);
        //动态请求gps定位权限（位置、电话、存储）
        MainActivityPermissionsDispatcher.updateLocationWithPermissionCheck(this);

    }

    /**
     * Shows a horizontal progress dialog and downloads url through DownloadUtil into inCall-EV;
     * each callback switches to the UI thread before touching the dialog.
     */
    private void downLoadFile(String url) {

        //显示进度对话框

        final ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);


        //设置对话框的样式

        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


        mProgressDialog.setMessage("正在下载中......");


        //显示进度条对话框，就可以看到

        mProgressDialog.show();

        //开始下载一个文件

        DownloadUtil.get().download(url, "inCall-EV", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                Log.d(TAG, "onDownloadSuccess filePath=" + path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        ToastUtil.show(IMUserApplication.currentActivity, "下载成功");
                        // After success, pdfToImage runs on a new background thread, only on API
                        // 21 or higher, for the fixed file test.pdf in the external storage root.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    DownloadUtil.pdfToImage(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.pdf");
                                }
                            }
                        }).start();
                    }
                });

            }

            @Override
            public void onDownloading(final long total_size, final long currentSize, final int progress) {
                Log.d(TAG, "onDownloading progress=" + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is an integer on a 0 to 100 scale, hence setMax(100); the size
                        // text is set only once, when the total is first known and nonzero.
                        if (TextUtils.isEmpty(printSize) && total_size != 0) {

                            printSize = getPrintSize(total_size);
                            mProgressDialog.setProgressNumberFormat(printSize);
                        }
                        mProgressDialog.setProgress(progress);
                        mProgressDialog.setMax(100);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                Log.d(TAG, "onDownloadFailed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        ToastUtil.show(IMUserApplication.currentActivity, "下载失败");

                    }
                });
            }
        });
    }

    /**
     * Integer division truncates at every step. 1500 becomes "1KB". 3,000,000,000 gives 2861 MB,
     * then 2861 * 100 / 1024 = 279, shown as "2.79GB". MB and GB show two decimals, so
     * 2,200,000 (2148 KB) is "2.09MB".
     */
    public String getPrintSize(long size) {
        long sizeKb;
        //如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义

        if (size < 1024L) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }
        //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
        //因为还没有到达要使用另一个单位的时候
        //接下去以此类推

        if (size < 1024L) {
            return String.valueOf(size) + "KB";
        } else {
            // sizeKb keeps the KB count, because the MB branch needs it for its two decimal
            // digits.
            sizeKb = size;
            size = size / 1024;
        }

        if (size < 1024L) {
            //因为如果以MB为单位的话，要保留最后2位小数，
            //因此，把KB数乘以100再除以1024之后再取余
            size = sizeKb * 100 / 1024;

            return String.valueOf((size / 100)) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "MB";
        } else {
            //否则如果要以GB为单位的，先除于1024再作同样的处理
            size = size * 100 / 1024;

            return String.valueOf((size / 100)) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "GB";
        }
    }


    /***
     * 延时调用Runnable
     * @param runnable
     * @param time
     */
    public void delayFunction(Runnable runnable, long time) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread. The runnable runs there after a background sleep of
        // time milliseconds, or sooner if the sleep is interrupted.
        final Handler handler = new Handler();
        new Thread(() -> {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.post(runnable);
        }).start();
    }

    /***
     * 上传状态栏的高度
     */
    private void upLoadStatusBarHeight() {
        int height = StatusUtils.getStatusBarHeight(this);
        LogUtil.d("getStatusBarHeight('" + height + "')");
        // The height is passed as a quoted string argument to the page's getStatusBarHeight.
        execScript("getStatusBarHeight('" + height + "')");
    }

    /***
     * 初始化第三方SDK
     */
    private void initThirdSDK() {
        ImageLoaderUtil.init(getApplicationContext());
        ShareUtils.addPlatform();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The WebView sees the intent first. An ACTION_VIEW intent carrying a non-empty elbeMexUrl
        // goes to handleOpenURL and returns early, skipping push handling, shared data forwarding
        // and super.onNewIntent.
        appView.onNewIntent(intent);
        //启动页传递的参数
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String openUrl = intent.getStringExtra("elbeMexUrl");
            if (openUrl != null && !openUrl.equals("")) {
                appView.loadUrl("javascript:handleOpenURL('" + escapeJs(openUrl) + "')");
                return;
            }
        }
        //接收推送消息启动入口参数
        String msg = intent.getStringExtra("pushMsg");
        if (msg != null && !msg.equals("")) {
            // The push payload is embedded in a JSON.parse call inside single quotes, which
            // escapeJs keeps valid.
            final String msgArg = "JSON.parse('" + escapeJs(msg) + "')";
            // Flags must equal exactly FLAG_ACTIVITY_NEW_TASK for the immediate call with false;
            // any other combination waits 2000 ms and passes true.
            if (intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
                appView.sendJavascript("window.forksLoader.handlePushNotifications(false," + msgArg + ")");
            } else {
                new Thread(() -> {
                    try {
                        Thread.sleep(2000);
                        MainActivity.this.runOnUiThread(
                                () -> appView.loadUrl("javascript:window.forksLoader.handlePushNotifications(true," + msgArg + ")")
                        );
                    } catch (InterruptedException e) {
                    }
                }).start();
            }
        }
        loadShareData(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appView.handleStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appView.handleStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reapplies the transparent status bar and the fullscreen, immersive and light
        // status bar flags, besides resuming the WebView.
        appView.handleResume(true);
        StatusUtils.transparentStatusBar(this);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


    }

    @Override
    protected void onPause() {
        super.onPause();
        appView.handlePause(true);
        isFirstIn = false;
    }

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        CordovaActivityHelper.removeCordovaActivity(this);
        mPhoneStateListener = null;
        mGPSLocationProvider = null;
        super.onDestroy();
    }

    /**
     * 基站信号信息
     */
    private static class InCallPhoneStateListener extends PhoneStateListener {

        /**
         * The context is held weakly; the 3G branch returns without updating once it has been
         * cleared.
         */
        private WeakReference<Context> wpContext;
        private TelephonyManager telephonyManager;
        /**
         * Last computed strength, 0 until the first callback; read through getSignalStrength.
         */
        private int mSignalStrength;

        private InCallPhoneStateListener(Context pContext) {
            wpContext = new WeakReference<>(pContext);
            telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public int getSignalStrength() {
            return mSignalStrength;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            String signal = signalStrength.toString();
            // The LTE value comes from the tenth space-separated token of toString(), either as
            // key=value or as a bare number. If parsing fails, 0 is stored instead, as when no
            // strength is known.
            String[] parts = signal.split(" ");

            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                //4G
                String[] parts4G = parts[9].split("=");
                try {
                    if (parts4G.length > 1) {
                        // A token such as x=-95 yields -95 from the part after the equals sign.
                        mSignalStrength = Integer.parseInt(parts[9].split("=")[1]);
                    } else {
                        mSignalStrength = Integer.parseInt(parts[9]);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mSignalStrength = 0;
                }
            } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA ||
                    telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA ||
                    telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                //3G
                Context context = wpContext.get();
                // If the context has been collected, the previous value is kept.
                if (context == null) return;
                String operatorName = NetworkUtil.getMobileSubscriberName(wpContext.get());
                // Operator names other than the three listed leave the previous value in place.
                if (operatorName == "CMCC") {
                    //移动3G
                    mSignalStrength = 0;
                } else if (operatorName == "CUCC") {
                    //联通3G
                    mSignalStrength = signalStrength.getCdmaDbm();
                } else if (operatorName == "CTCC") {
                    //电信3G
                    mSignalStrength = signalStrength.getEvdoDbm();
                }
            } else {
                //其他网络按GSM信号强度计算
                mSignalStrength = 2 * signalStrength.getGsmSignalStrength() - 113; // -> dBm
            }

        }
    }

    /***
     * 监听底层SIMCard信号强度
     */
    private void listenPhoneSignal() {
        // Registers for signal strength callbacks only; onDestroy unregisters this same listener
        // instance.
        mPhoneStateListener = new InCallPhoneStateListener(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }

    /*
     * 获取信号强度
     */
    public int getSignalStrength() {
        // Returns 0 both before the listener exists and after onDestroy has cleared it.
        if (mPhoneStateListener == null)
            return 0;
        return mPhoneStateListener.getSignalStrength();
    }

    /**
     * @return android.location.Location
     * @method getLocation
     * @desc 原生层获取GPS定位的经纬度与高度
     */
    public Location getLocation() {
        // Returns null once onDestroy has released the provider.
        if (mGPSLocationProvider == null)
            return null;
        return mGPSLocationProvider.getBestLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the dispatcher, which then calls updateLocation, permissionNeverAsk or
        // permissionDenied.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (appView == null) {
            super.onBackPressed();
            return;
        }
        // Only four exact URLs count as root pages; any other route, including one of these with
        // extra text appended, gets the normal back behavior.
        String url = appView.getUrl();

        Log.d("xxx11", url);
        boolean isRootPage = false;
        if (url.equals("file:///android_asset/www/index.html#/mine")) {
            isRootPage = true;
        } else if (url.equals("file:///android_asset/www/index.html#/login")) {
            isRootPage = true;
        } else if (url.equals("file:///android_asset/www/index.html#/battery")) {
            isRootPage = true;
        } else if (url.equals("file:///android_asset/www/index.html#/home")) {
            isRootPage = true;
        }

        if (isRootPage) {
            // On a root page, the first press shows a toast and records the time, and a second
            // press within 1500 ms performs the normal back. For example, presses 1000 ms apart
            // leave, while presses 2000 ms apart show the toast again.
            if ((System.currentTimeMillis() - time) > 1500) {
                Toast.makeText(this, "再点击一次返回退出应用", Toast.LENGTH_LONG).show();
                time = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
