/*
 * Asks the biometric prompt manager for the given activity whether biometric prompts can be used
 * and stores the outcome in a static flag. The flag stays false until initFingerStatus has run at
 * least once.
 */
package cn.com.alnevex.helper;

import android.app.Activity;

import com.alnevex.FingerPrintLib.FingerPrintConstant;
import com.alnevex.FingerPrintLib.manager.BiometricPromptManager;

import java.lang.ref.WeakReference;

public class FingerHelper {
    public static Boolean fingerEnable = false;
    public static void initFingerStatus(WeakReference<Activity> activityWeakReference){
        BiometricPromptManager manager =
                BiometricPromptManager.from(activityWeakReference.get());

        int result = manager.isBiometricPromptEnable();
        // Only SYSTEM_SUPPORT_FINGER counts as enabled. Every other code leaves fingerprint off.
        fingerEnable = (result== FingerPrintConstant.SYSTEM_SUPPORT_FINGER);
    }
}
