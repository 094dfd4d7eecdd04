package cn.com.alnevex.helper;

import android.app.Activity;

import com.alnevex.FingerPrintLib.manager.BiometricPromptManager;

import java.lang.ref.WeakReference;

public class FingerHelper {
    public static Boolean fingerEnable = false;
    public static void initFingerStatus(WeakReference<Activity> activityWeakReference){
        BiometricPromptManager manager =
                BiometricPromptManager.from(activityWeakReference.get());

        int result = manager.isBiometricPromptEnable();
        // Only a result of 0 counts as enabled. Every other code leaves fingerprint off.
        fingerEnable = (result== 0);
    }
}
