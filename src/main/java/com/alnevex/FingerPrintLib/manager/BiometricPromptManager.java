package com.alnevex.FingerPrintLib.manager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;

import com.alnevex.FingerPrintLib.FingerPrintConstant;
import com.alnevex.FingerPrintLib.util.SPUtils;

/**
 * Entry point for enabling, verifying and updating the fingerprint key. Every operation delegates
 * to mImpl.
 */
public class BiometricPromptManager {
    private static final String TAG = "BiometricPromptManager";
    private IBiometricPromptImpl mImpl;
    private Activity mActivity;

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded(String psw);

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    public BiometricPromptManager(Activity activity) {
        this.mActivity = activity;
        // Below API 23, mImpl stays null. authenticate, enableFingerPrint and updateFingerPrint
        // then dereference null, so callers check isBiometricPromptEnable first.
        if (isAboveApi23()) {
            mImpl = new BiometricPromptApi23(activity);
        }
    }

    /**
     * Returns SYSTEM_SUPPORT_FINGER (0) when usable, SYSTEM_VERSION_LOW (1) below API 23,
     * HARDWARE_NOT_SUPPORT (2) without fingerprint hardware and NO_FINGER_PREINT (3) with no
     * fingerprint enrolled. The checks run in this order, so the first failing one decides the
     * code.
     */
    public int isBiometricPromptEnable() {
        if (!isAboveApi23()) {
            return FingerPrintConstant.SYSTEM_VERSION_LOW;
        }
        if (!isHardwareDetected()) {
            return FingerPrintConstant.HARDWARE_NOT_SUPPORT;
        }
        if (!hasEnrolledFingerprints()) {
            return FingerPrintConstant.NO_FINGER_PREINT;
        }
        return FingerPrintConstant.SYSTEM_SUPPORT_FINGER;
    }


    /**
     * True only on API 23 or above when hardware is present. Enrollment is not checked here.
     */
    public Boolean fingerExist(){
        if(isAboveApi23()){
            return isHardwareDetected();
        }
        return false;

    }

    /**
     * Determine whether the fingerprint function is enabled
     */
    public boolean isBiometricSettingEnable() {
        // Reads only the stored user switch, which defaults to false. Hardware and enrollment are
        // not consulted.
        return SPUtils.getBoolean(mActivity, "key_biometric_switch_enable", false);
    }

    public void setBiometricSettingEnable(boolean enabled) {
        SPUtils.put(mActivity, "key_biometric_switch_enable", enabled);
    }

    private boolean isAboveApi28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private boolean isAboveApi23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void authenticate(CancellationSignal cancellationSignal, OnBiometricIdentifyCallback callback, String localSaveKey, String keyName) {
        mImpl.authenticate(cancellationSignal, callback, localSaveKey, keyName);
    }

    private void enableFingerPrintInternal(CancellationSignal cancellationSignal, OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName) {
        mImpl.enableFingerPrint(cancellationSignal, callback, localSaveKey, plainText, keyName);
    }

    public boolean hasEnrolledFingerprints() {
        if (isAboveApi23()) {
            // The cast holds because on these levels the constructor only creates
            // BiometricPromptApi23.
            return ((BiometricPromptApi23) mImpl).hasEnrolledFingerprints();
        }
        return false;
    }


    private boolean isHardwareDetected() {
        if (isAboveApi23()) {
            return ((BiometricPromptApi23) mImpl).isHardwareDetected();
        }
        return false;
    }

    /**
     * Determine if the current system has a screen lock password
     */
    private boolean isKeyguardSecure() {
        KeyguardManager km = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.isKeyguardSecure()) {
            return true;
        }
        return false;
    }

    /**
     * To enable fingerprint function, the dialog pop-up is required, and the input fingerprint is successful, and the follow-up operation is carried out
     *
     * @param cancellationSignal CancellationSignal
     * @param callback OnBiometricIdentifyCallback
     */
    public void enableFingerPrint(CancellationSignal cancellationSignal, OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName) {
        enableFingerPrintInternal(cancellationSignal, callback, localSaveKey, plainText, keyName);
    }

    /**
     * Verification dialog
     *
     * @param cancellationSignal CancellationSignal
     * @param callback OnBiometricIdentifyCallback
     */
    public void authenticateFingerPrint(CancellationSignal cancellationSignal, OnBiometricIdentifyCallback callback, String localSaveKey, String keyName) {
        authenticate(cancellationSignal, callback, localSaveKey, keyName);
    }


    /**
     * @description update fingerprint key value
     */
    public void updateFingerPrint(OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName) {
        // Re-encrypts plainText under a fresh key with no dialog and no fingerprint prompt.
        mImpl.updateFingerPrint(callback, localSaveKey, plainText, keyName);
    }
}
