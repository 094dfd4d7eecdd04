/*
 * Process-wide setup and shared state. At start-up it sets the singleton, initialises xUtils,
 * reads the base address from resources and loads the production sign-in settings into
 * WXIDInfoEntry's static fields. It then chains a crash handler that saves the device model and
 * stack trace through SPreUtil before passing the exception on to the handler installed earlier.
 * Lifecycle callbacks track the foreground activity. getCurAddress reads MainActivity's latest fix
 * and reverse-geocodes it on the calling thread.
 */
package cn.com.alnevex.nev.application;

import android.app.Activity;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.MainActivity;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.entity.WXIDInfoEntry;

import java.util.List;

import org.xutils.x;

public class IMUserApplication extends Application {
    private static IMUserApplication instance;
    /**
     * The activity most recently created or resumed; null once it is destroyed.
     */
    public static Activity currentActivity;
    private String baseUrl;

    public static IMUserApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before WXIDInfoEntry.getInfo runs, because that method reads its
        // strings through IMUserApplication.instance(); moving this line later would give it a
        // null context.
        instance = this;
        x.Ext.init(this);
        baseUrl = getString(R.string.base_url);
        // true selects the production resource set; the test set is never chosen here.
        WXIDInfoEntry.getInfo(true);
        // 崩溃信息留给页面下次通过 catchCrashInfo 取走
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is captured first and called last, so the earlier crash behaviour
        // still runs after the two values are saved.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            SPreUtil.setValue(this, "phoneType", Build.MODEL);
            SPreUtil.setValue(this, "errorStatck", Log.getStackTraceString(e));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the field only when the destroyed activity is still the tracked one; an
                // activity created or resumed since then stays recorded.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The address of MainActivity's latest GPS fix, "" while there is none or it cannot be resolved.
     */
    public String getCurAddress() {
        MainActivity main = MainActivity.instance();
        Location location = main == null ? null : main.getLocation();
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // Geocoder.getFromLocation blocks while it looks up the address, so this method does
            // not suit the main thread; it asks for one result and uses that result's first
            // address line.
            List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Log.w("IMUserApplication", "geocode failed", e);
        }
        return "";
    }
}
