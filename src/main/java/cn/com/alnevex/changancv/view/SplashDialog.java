/*
 * Shows a full-screen splash dialog with a logo background. At most once per process, it replaces
 * the logo three seconds later with a cached banner image and a skippable countdown.
 * getAvaiblePicKey chooses the banner from the banner_cache preferences, rotating through
 * priorities across launches and purging expired entries. Closing with a banner needs two signals:
 * an outside dismiss() call, which marks the page as ready, and the countdown ending or being
 * tapped; tryCloseDialog checks both and logs how the banner was left. The Context passed in must
 * be an Activity.
 */
package cn.com.alnevex.changancv.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.alnevex.changancv.cache.BannerCache;
import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.MainActivity;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.util.BlueUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashDialog extends Dialog {
    /**
     * recordAppImgLog reads the token and car id under these preference keys fresh for each banner
     * event.
     */
    public static final String BANNER_TOKEY_KEY = "banner_token_key";
    public static final String BANNER_USERID_KEY = "banner_userId_key";
    public static final String BANNER_CARID_KEY = "banner_carId_key";
    public static final String URL_FILE_NAME = "url_cache";
    /**
     * Separates the parts of a stored banner value, "start-end-priority" with an optional fourth
     * handler part. The times are compared with System.currentTimeMillis.
     */
    public static final String BANNER_SPLIT_SIGN = "-";
    // 下载图片
    public static final String ACTION_TYPE_DOWN = "downloadImage";
    // 忽略启动页
    public static final String ACTION_TYPE_IGNORE = "ignoreImage";
    // 用户忽略启动页
    public static final String ACTION_TYPE_IGNORED = "ignoredImage";
    // 触摸启动页
    public static final String ACTION_TYPE_TOUCH = "touchImage";
    /**
     * Maps banner cache keys to their start-end-priority strings; URL_FILE_NAME maps the same keys
     * to jump info.
     */
    public static final String BANNER_FILE_NAME = "banner_cache";
    /**
     * Holds start-end-priority for the last banner chosen. After the lowest priority has been
     * shown, the priority is stored as 0 so that the next launch restarts from the highest.
     */
    private static final String LAST_PLAY_PRIORITY = "current_play_priority";
    /**
     * Static, so a banner is shown at most once per process even if new splash dialogs are
     * created.
     */
    private static boolean sHasBannerShown = false;
    /**
     * Set by dismiss(). Together with bCouldClose, it gates tryCloseDialog.
     */
    private boolean bVueStateReady = false;
    private boolean bCouldClose = false;
    private boolean bIsBannerShow = false;
    /**
     * Fourth part of the chosen banner value, sent as the image location in the logs. It stays
     * empty when the value has only three parts.
     */
    private String mBannerHandler = "";
    private boolean bHasBannerClicked = false;
    private Bitmap mBannerBitmap = null;
    private Context mContext;
    private LinearLayout mRootView;
    private CircleProgressbar mCircleProgressbar;
    private int splashscreen;
    private String mBannerUrl;

    /**
     * Uses a translucent theme with no title bar. bg is the drawable resource shown as the logo
     * before any banner.
     */
    public SplashDialog(Context context, int bg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        splashscreen = bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = initView();
        setContentView(mRootView);
        // showBanner must run after initView, because it posts to mCircleProgressbar and later
        // sets mRootView's background.
        showBanner();
    }

    private LinearLayout initView() {
        LinearLayout splashRoot = (LinearLayout)getLayoutInflater().inflate(R.layout.splash_banner_layout, null);
        splashRoot.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        splashRoot.setLayoutParams(para);
        // 获取view
        mCircleProgressbar = splashRoot.findViewById(R.id.tv_red_skip);
        // 设置回调
        mCircleProgressbar.setProgressListener(new CircleProgressbar.OnProgressListener() {
            // Countdown end and countdown tap take the same path: allow closing, switch to the
            // loading image if the page is not ready yet, then try to close.
            @Override
            public void onProgressFinish() {// 如果倒计时结束
                bCouldClose = true;
                if(bVueStateReady == false) {
                    showLoading(); //显示vue加载中
                }
                tryCloseDialog();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onProgressClick() {// 如果点击
                bCouldClose = true;
                if(bVueStateReady == false) {
                    showLoading(); //显示vue加载中
                }
                tryCloseDialog();
            }
        });
        // 默认显示logo
        splashRoot.setBackgroundResource(splashscreen);

        // Taps count only while a banner is shown. They open the jump target if one is stored, log
        // a touch, and mark the banner as clicked for the close log.
        splashRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bIsBannerShow) {
                    bHasBannerClicked = true;
                    if (!TextUtils.isEmpty(mBannerUrl)) {
                        openPage(mBannerUrl);
                    }
                    recordAppImgLog(mBannerHandler, ACTION_TYPE_TOUCH);
                }
            }
        });
        return splashRoot;
    }

    /**
     * If no key or no cached bitmap is found, the logo stays and dismiss() closes the dialog
     * directly.
     */
    private void showBanner() {
        if (!sHasBannerShown) {
            String key = getAvaiblePicKey();
            if (!TextUtils.isEmpty(key)) {
                mBannerBitmap = BannerCache.getInstance().get(key);
                mBannerUrl = getUrlInfo(key);
            }
            if (mBannerBitmap != null) {
                sHasBannerShown = true;
                bIsBannerShow = true; //正在显示banner
                bCouldClose = false; //不能关闭
                // Keeps the logo for 3000 ms, then swaps in the banner and starts the countdown.
                // bCouldClose stays false until the countdown ends or is tapped, so dismiss()
                // alone cannot close while a banner is pending.
                mCircleProgressbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.setBackground(new BitmapDrawable(mContext.getResources(), mBannerBitmap));
                        mCircleProgressbar.setVisibility(View.VISIBLE);
                        mCircleProgressbar.start();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Closes only when the page is ready and closing is allowed; otherwise the other signal calls
     * this again later. With a banner shown, it logs ACTION_TYPE_IGNORED if the banner was never
     * tapped and ACTION_TYPE_IGNORE if it was, then drops the bitmap reference.
     */
    private void tryCloseDialog() {
        if(bVueStateReady && bCouldClose) {
            if (bIsBannerShow) {
                if (!bHasBannerClicked) {
                    recordAppImgLog(mBannerHandler, ACTION_TYPE_IGNORED);
                } else {
                    recordAppImgLog(mBannerHandler, ACTION_TYPE_IGNORE);
                }
            }
            bIsBannerShow = false;
            mBannerBitmap = null;
            if (isActivityAlive() && isShowing())
                super.dismiss();
        }
    }

    /**
     * Skips showing on a finishing or destroyed Activity and on repeated calls. The window size
     * and padding are set after super.show() so that the dialog fills the screen.
     */
    @Override
    public void show() {
        if (isActivityAlive() && !isShowing()) {
            super.show();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }
    }

    /**
     * Called from outside to mark the page as ready. Without a banner it closes at once; with a
     * banner it defers to tryCloseDialog.
     */
    @Override
    public void dismiss() {
        bVueStateReady = true;
        if(bIsBannerShow){
            tryCloseDialog();
        } else {
            bIsBannerShow = false;
            if (isActivityAlive() && isShowing())
                super.dismiss();
        }
    }

    /**
     * Walks every banner entry. Malformed or expired entries are removed from BannerCache and both
     * preference files; entries that have not started yet are kept but skipped. Only positive
     * priorities can be picked. With no stored last priority it takes the highest; otherwise it
     * takes the highest below the last one, falling back to the highest when none is lower. For
     * example, with available priorities 3, 2 and 1, successive launches pick 3, then 2, then 1
     * (stored as 0 because it is the lowest), then 3 again.
     */
    private String getAvaiblePicKey() {
        //根据上次显示的图片的优先级，优先选取比上次优先级小的图片
        int lastPriority = 0;
        String lastPriSet = SPreUtil.getString(mContext, LAST_PLAY_PRIORITY, "");
        if(!TextUtils.isEmpty(lastPriSet)) {
            String[] priArry = lastPriSet.split(BANNER_SPLIT_SIGN);

            try{
                long lStartTime = Long.parseLong(priArry[0]);
                long lEndTime = Long.parseLong(priArry[1]);
                lastPriority = Integer.parseInt(priArry[2]);
            }catch(Exception e){
                //ignore
            }

        }

        SharedPreferences sp = mContext.getSharedPreferences(BANNER_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, String> value = (Map<String, String>) sp.getAll();
        String resultKey = "";
        String expectKey = "";
        boolean hasLargerPri = false;
        int expectPriority = 0, maxPriority = 0, minPriority = 0;
        //找到优先级最高的图片key
        for (Map.Entry<String, String> entry : value.entrySet()) {
            String key = entry.getKey();
            String projectVale = entry.getValue();
            KeyState keyState = KeyState.EXPIRED;
            int currentPriority = 0;

            //进行异常保护
            String[] arry = projectVale.split(BANNER_SPLIT_SIGN);
            // Values with fewer than three parts, or with parts that fail to parse, stay EXPIRED
            // and are deleted below.
            if(arry.length < 3)
                keyState = KeyState.EXPIRED;
            else{
                try{
                    long lStartTime = Long.parseLong(arry[0]);
                    long lEndTime = Long.parseLong(arry[1]);
                    currentPriority = Integer.parseInt(arry[2]);
                    keyState = getKeyState(key, lStartTime, lEndTime);
                }catch(Exception e){
                    //ignore
                }

            }

            //将无效的key删除
            if (keyState == KeyState.EXPIRED) {
                BannerCache.getInstance().remove(key);
                editor.remove(key);
                removeUrlInfo(key);
            } else if (keyState == KeyState.AWAIABLE) {
                //记录最高优先级
                if(currentPriority > maxPriority){
                    maxPriority = currentPriority;
                    resultKey = key;
                }
                //记录最低优先级
                if(lastPriority > 0){
                    if(minPriority == 0)
                        minPriority = currentPriority;
                    if(currentPriority < minPriority)
                        minPriority = currentPriority;

                    //用于比上次优先级小的图片
                    if(currentPriority < lastPriority &&  currentPriority > expectPriority){
                        expectPriority = currentPriority;
                        expectKey = key;
                    }
                }
            }
        }
        //防未保存，提交更新
        editor.commit();

        //查找到比上次小的key，并且找不到比上次的更小的key得场合
        if(lastPriority > 0){
            if(!TextUtils.isEmpty(expectKey)){
                resultKey = expectKey;
                // When the chosen priority is the lowest available, hasLargerPri makes the stored
                // priority 0, so the next launch starts again from the highest.
                if(expectPriority <= minPriority)
                    hasLargerPri = true;
            }
        }

        //将选中的组合存入当前状态
        String projectVale = sp.getString(resultKey, "");
        String[] arry = projectVale.split(BANNER_SPLIT_SIGN);
        // Returns an empty key when nothing was selected, which leaves the logo in place.
        if(arry.length < 3)
            return "";
        else{
            try{
                long lStartTime = Long.parseLong(arry[0]);
                long lEndTime = Long.parseLong(arry[1]);
                int currentPriority = Integer.parseInt(arry[2]);

                if(hasLargerPri)
                    currentPriority = 0;
                if(arry.length >= 4)
                    mBannerHandler = arry[3];
                lastPriSet = "" + lStartTime + BANNER_SPLIT_SIGN + lEndTime + BANNER_SPLIT_SIGN + currentPriority;
                SPreUtil.setValue(mContext, LAST_PLAY_PRIORITY, lastPriSet);
            }catch(Exception e){
                //ignore
            }

        }

        return resultKey;
    }

    /**
     * Both bounds are inclusive: a banner whose start or end equals the current time is available.
     * A missing bitmap counts as expired whatever the dates are.
     */
    private KeyState getKeyState(String key, Long startTime, Long endTime) {
        if (BannerCache.getInstance().get(key) == null) {
            return KeyState.EXPIRED;
        }
        if (endTime < System.currentTimeMillis()) {
            return KeyState.EXPIRED;
        }
        if (startTime > System.currentTimeMillis()) {
            return KeyState.LONG_AFTER;
        }
        return KeyState.AWAIABLE;
    }

    /**
     * Hides the countdown and shows the loading image while waiting for dismiss().
     */
    private void showLoading(){
        mCircleProgressbar.setVisibility(View.INVISIBLE);
        //显示loading图标
        mRootView.setBackground(mContext.getResources().getDrawable(R.mipmap.vue_loading));
    }

    /**
     * The token and car id are read on the calling thread, and the log call runs on a new thread,
     * off the UI thread.
     */
    private void recordAppImgLog(final String imageLocation, final String actionType) {
        //使用本地存储的用户信息
        final String token = SPreUtil.getString(mContext, BANNER_TOKEY_KEY, "");
        final String carId = SPreUtil.getString(mContext, BANNER_CARID_KEY, "");
        //调用写用户轨迹接口
        new Thread() {
            public void run() {
                BlueUtil.recordAppImgLog(token, carId, imageLocation, actionType);
            }
        }.start();
    }

    /**
     * Casts the Context, so a dialog built with a non-Activity Context fails on its first show or
     * close.
     */
    private boolean isActivityAlive(){
        Activity activity = ((Activity)mContext);
        boolean bActive = !(activity.isDestroyed() || activity.isFinishing());
        return bActive;
    }

    private void removeUrlInfo(String key){
        SharedPreferences sp = mContext.getSharedPreferences(URL_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    private String getUrlInfo(String key){
        SharedPreferences sp = mContext.getSharedPreferences(URL_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    //解析banner的跳转信息并打开页面
    private void openPage(String url) {
        // Parses the stored string as JSON and uses only the action and url of its jump_shell
        // object. Malformed JSON just prints the stack trace and opens nothing.
        try {
            JSONObject jumpInfo = new JSONObject(url);
            jumpInfo = jumpInfo.optJSONObject("jump_shell");
            if (jumpInfo != null) {
                String action = jumpInfo.optString("action");
                String urlStr = jumpInfo.optString("url");
                // 参数转义为脚本字符串字面量
                MainActivity.instance().execScript("openPage(" + JSONObject.quote(action) + "," + JSONObject.quote(urlStr) + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The classification returned by getKeyState; getValue gives a numeric code for each state.
     */
    public enum KeyState {
        EXPIRED(1),AWAIABLE(2),LONG_AFTER(3);

        public int getValue() {
            return value;
        }

        private int value = 0;
        private KeyState(int value) {
            this.value = value;
        }
    }

}
