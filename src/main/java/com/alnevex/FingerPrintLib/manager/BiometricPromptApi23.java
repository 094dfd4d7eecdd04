/*
 * Runs fingerprint checks through the API 23 FingerprintManager, using authenticate to decrypt and
 * enableFingerPrint to encrypt. Each entry calls the parent's authenInit and builds a cipher from
 * mKeyStoreHelper. It wraps that cipher in a CryptoObject and starts a scan with an inner callback
 * that carries localSaveKey, plainText and keyName. The inner callback logs each event and
 * forwards it to the parent's method of the same name. On success it passes along the cipher that
 * the fingerprint unlocked, so the parent can finish the encryption or decryption.
 */
package com.alnevex.FingerPrintLib.manager;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;

import javax.crypto.Cipher;

public class BiometricPromptApi23 extends IBiometricPromptImpl {
    private static final String TAG = "BiometricPromptApi23";
    /**
     * Set in the constructor and filled lazily by getFingerprintManager; the two capability checks
     * report false while it is null.
     */
    private FingerprintManager mFingerprintManager;

    public BiometricPromptApi23(Activity activity) {
        super(activity);
        this.mFingerprintManager = getFingerprintManager(activity);
    }
    @Override
    public void authenticate(CancellationSignal cancel
            , BiometricPromptManager.OnBiometricIdentifyCallback callback,
                             String localSaveKey,String keyName) {
        authenInit(cancel,callback,Cipher.DECRYPT_MODE);
        try {
            // Decryption needs the IV saved earlier under localSaveKey and the key under keyName,
            // both written by a previous enableFingerPrint.
            Cipher cipher=mKeyStoreHelper.getFingerprintCipher(mActivity,keyName,localSaveKey, Cipher.DECRYPT_MODE);
            FingerprintManager.CryptoObject crypto=new FingerprintManager.CryptoObject(cipher);

            // The two-argument constructor leaves plainText null, which is how
            // onAuthenticationSucceeded tells decryption apart from encryption.
            FingerprintManageCallbackImpl managerCallback=new FingerprintManageCallbackImpl(localSaveKey,keyName);
            FingerprintManager fpMannager=getFingerprintManager(mActivity);
            // The parent's mCancellationSignal is passed in so cancelling it stops the scan; a
            // null handler delivers callbacks on the main thread.
            fpMannager.authenticate(crypto,mCancellationSignal,0,managerCallback,null);
        }catch (Exception e){
            e.printStackTrace();
            // Nothing was started, so the request ends here with an error.
            onAuthenticationError(0, "");
        }
    }

    @Override
    public void enableFingerPrint(CancellationSignal cancel,
                                  BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey,
                                  String plainText,String keyName) {
        authenInit(cancel,callback, Cipher.ENCRYPT_MODE);
        try {
            // The key must exist before the cipher is built, because getEncryChiper returns null
            // when keyName has no key.
            mKeyStoreHelper.generateKey(keyName);
            Cipher cipher=mKeyStoreHelper.getFingerprintCipher(mActivity,keyName,localSaveKey, Cipher.ENCRYPT_MODE);
            FingerprintManager.CryptoObject crypto=new FingerprintManager.CryptoObject(cipher);

            // The three-argument form keeps plainText so it can be encrypted once the fingerprint
            // unlocks the cipher.
            FingerprintManageCallbackImpl managerCallback=new FingerprintManageCallbackImpl(localSaveKey,plainText,keyName);
            FingerprintManager fpMannager=getFingerprintManager(mActivity);
            fpMannager.authenticate(crypto,mCancellationSignal,0,managerCallback,null);
        }catch (Exception e){
            e.printStackTrace();
            // Nothing was started, so the request ends here with an error.
            onAuthenticationError(0, "");
        }
    }

    /**
     * FingerprintManager.AuthenticationCallback()回调
     */
    private class FingerprintManageCallbackImpl extends FingerprintManager.AuthenticationCallback {
        String localSaveKey;
        String plainText;
        String keyName;
        FingerprintManageCallbackImpl(String localSaveKey,String plainText,String keyName){
            this.localSaveKey=localSaveKey;
            this.plainText =plainText;
            this.keyName=keyName;
        }
        FingerprintManageCallbackImpl(String localSaveKey,String keyName){
            this.localSaveKey=localSaveKey;
            this.keyName=keyName;
        }
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Log.d(TAG, "onAuthenticationError() called with: errorCode = [" + errorCode + "], errString = [" + errString + "]");
            // The outer class name is needed here: an unqualified call would hit this inner method
            // and recurse.
            BiometricPromptApi23.this.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.d(TAG, "onAuthenticationFailed() called");
            BiometricPromptApi23.this.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            Log.d(TAG, "onAuthenticationHelp() called with: helpCode = [" + helpCode + "], helpString = [" + helpString + "]");
            BiometricPromptApi23.this.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            Log.i(TAG, "onAuthenticationSucceeded: ");

            // This is the same cipher passed in the CryptoObject, now cleared by the fingerprint
            // for use with doFinal.
            FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
            Cipher cipher = cryptoObject.getCipher();
            BiometricPromptApi23.this.onAuthenticationSucceeded(localSaveKey,plainText,cipher);
        }

    }

    /**
     * 获取FingerprintManager 对象
     */
    private FingerprintManager getFingerprintManager(Context context) {
        // getSystemService(Class) needs API 23, so this class is only usable from that level.
        if (mFingerprintManager == null) {
            mFingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return mFingerprintManager;
    }
    /**
     * 检查设备是否有指纹硬件
     *
     * @return true:设备有指纹硬件 false:设备无指纹硬件
     */
    public boolean isHardwareDetected() {
        if (mFingerprintManager != null) {
            return mFingerprintManager.isHardwareDetected();
        }

        return false;
    }

    /**
     * 检查设备是否有指纹
     *
     * @return true:含有设备指纹特征 false:设备无指纹特征
     */
    public boolean hasEnrolledFingerprints() {
        if (mFingerprintManager != null) {
            return mFingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

}
