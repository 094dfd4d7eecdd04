/*
 * Shows the platform biometric prompt on Android 9 and later and ties it to a key store cipher, so
 * that a recognised fingerprint leads either to encrypting a value for storage or to decrypting a
 * stored one. Both entry points first run the shared authenInit, which records the mode and
 * callback, shows the library's own dialog and settles the cancellation signal. They then take a
 * cipher from the key store helper and start the prompt on the main executor. The inner callback
 * hands each prompt event to the shared base-class handlers.
 */
package com.alnevex.FingerPrintLib.manager;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.alnevex.fingerprintlib.R;

import javax.crypto.Cipher;

public class BiometricPromptApi28 extends IBiometricPromptImpl {
    private BiometricPrompt mBiometricPrompt;

    public BiometricPromptApi28(Activity activity) {
        super(activity);
        // The prompt is built once per instance and reused for every request; only the crypto
        // object, signal and callback passed to authenticate change between calls.
        mBiometricPrompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.biometric_dialog_title))
                .setDescription(activity.getResources().getString(R.string.biometric_dialog_subtitle))
                .setSubtitle("")
                .setNegativeButton(activity.getResources().getString(R.string.biometric_dialog_use_password),
                        activity.getMainExecutor(),
                        (dialogInterface, i) -> {
                            if (mManagerIdentifyCallback != null) {
                                mManagerIdentifyCallback.onUsePassword();
                            }
                            // Cancelling the signal set by authenInit stops the prompt and,
                            // through its cancel listener, hides the library dialog; the error
                            // that follows is not reported again because the signal is by then
                            // cancelled.
                            mCancellationSignal.cancel();
                        }).build();
    }

    @Override
    public void authenticate(CancellationSignal cancellationSignal, BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey, String keyName) {
        authenInit(cancellationSignal, callback, Cipher.DECRYPT_MODE);
        // Built without plainText, so that field stays null; the success handler picks the decrypt
        // path from purpose, not from this field.
        BiometricPromptCallbackImpl promptCallback = new BiometricPromptCallbackImpl(localSaveKey, keyName);
        Cipher cipher = mKeyStoreHelper.getFingerprintCipher(mActivity, keyName, localSaveKey, Cipher.DECRYPT_MODE);
        BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
        mBiometricPrompt.authenticate(cryptoObject, mCancellationSignal, mActivity.getMainExecutor(), promptCallback);
    }

    @Override
    public void enableFingerPrint(CancellationSignal cancellationSignal, BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName) {
        // The key is generated before the cipher is requested, so the encrypt cipher is set up
        // with the new key.
        authenInit(cancellationSignal, callback, Cipher.ENCRYPT_MODE);
        // 生成秘钥
        mKeyStoreHelper.generateKey(keyName);
        BiometricPromptCallbackImpl promptCallback = new BiometricPromptCallbackImpl(localSaveKey, plainText, keyName);
        Cipher cipher = mKeyStoreHelper.getFingerprintCipher(mActivity, keyName, localSaveKey, Cipher.ENCRYPT_MODE);
        BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
        mBiometricPrompt.authenticate(cryptoObject, mCancellationSignal, mActivity.getMainExecutor(), promptCallback);
    }


    /**
     * One instance per request carries the storage key, the key name and, for encryption, the
     * plain text until the platform reports a result.
     */
    private class BiometricPromptCallbackImpl extends BiometricPrompt.AuthenticationCallback {
        String localSaveKey;
        String keyName;
        String plainText;

        BiometricPromptCallbackImpl(String localSaveKey, String plainText, String keyName) {
            this.localSaveKey = localSaveKey;
            this.plainText = plainText;
            this.keyName = keyName;
        }

        BiometricPromptCallbackImpl(String localSaveKey, String keyName) {
            this.localSaveKey = localSaveKey;
            this.keyName = keyName;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            BiometricPromptApi28.this.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            BiometricPromptApi28.this.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The cipher handed to authenticate comes back through the result's crypto object and
            // goes to the base handler with the values this callback kept.
            BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
            Cipher cipher = cryptoObject.getCipher();
            BiometricPromptApi28.this.onAuthenticationSucceeded(localSaveKey, plainText, cipher);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            BiometricPromptApi28.this.onAuthenticationFailed();
        }
    }
}
