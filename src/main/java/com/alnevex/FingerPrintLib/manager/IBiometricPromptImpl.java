/*
 * Holds the state and event handling shared by the biometric implementations: the caller's
 * callback, the cancellation signal, the library's fingerprint dialog, the key store helper, a
 * failure counter and the current mode. A subclass calls authenInit before starting recognition,
 * which stores mode and callback, clears the counter, shows the dialog and makes cancelling the
 * signal hide it. Recognition events then reach the handler methods, which update the dialog and
 * report to the callback, turning a match into storing or reading a value. updateFingerPrint skips
 * recognition and encrypts at once.
 */
package com.alnevex.FingerPrintLib.manager;

import android.app.Activity;
import android.os.CancellationSignal;
import android.view.View;

import com.alnevex.FingerPrintLib.UseFingerprintDialog;

import javax.crypto.Cipher;

abstract class IBiometricPromptImpl implements IBiometricPromp, BiometricCommonCallback {
    protected CancellationSignal mCancellationSignal;
    protected BiometricPromptManager.OnBiometricIdentifyCallback mManagerIdentifyCallback;
    protected Activity mActivity;
    protected AndroidKeyStoreHelper mKeyStoreHelper;
    private UseFingerprintDialog mDialog;
    /**
     * Counts failed matches since the latest authenInit; the third one ends the request.
     */
    private int mErrorTime = 0;
    private int purpose = Cipher.DECRYPT_MODE;// default Decryption

    protected IBiometricPromptImpl(Activity activity) {
        this.mActivity = activity;
        mKeyStoreHelper = new AndroidKeyStoreHelper();
    }


    private void reset() {
        mErrorTime = 0;
    }

    /**
     * @description reset fingerprint key
     */
    @Override
    public void updateFingerPrint(BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName) {
        //生成秘钥
        mKeyStoreHelper.generateKey(keyName);
        // No prompt guards this cipher, so the value is re-encrypted under the freshly generated
        // key straight away; a missing cipher and a failed write both end in onError with code 0
        // and an empty reason.
        Cipher cipher = mKeyStoreHelper.getFingerprintCipher(mActivity, keyName, localSaveKey, Cipher.ENCRYPT_MODE);
        if(cipher == null) {
            callback.onError(0,"");
            return;
        }
        boolean isOK = mKeyStoreHelper.encryDataByKeyStore(mActivity, cipher, localSaveKey, plainText);
        if(isOK) {
            callback.onSucceeded("");
        } else {
            callback.onError(0,"");
        }
    }

    private void showDialog(int purpose) {
        mDialog = new UseFingerprintDialog(mActivity);
        mDialog.setCancelListener(new UseFingerprintDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                if (mManagerIdentifyCallback != null) {
                    mManagerIdentifyCallback.onCancel();
                }
            }
        });
        // The back key cancels the dialog, and the caller hears it as from the cancel button.
        mDialog.setOnCancelListener(dialogInterface -> {
            if (mManagerIdentifyCallback != null) {
                mManagerIdentifyCallback.onCancel();
            }
        });
        // Dismissing the dialog by any route also stops recognition, unless the signal is already
        // cancelled; in that case the dismiss came from the signal's own listener and nothing more
        // is done.
        mDialog.setOnDismissListener(dialogInterface -> {
            if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
                mCancellationSignal.cancel();
                // restore the immersive system UI flags
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                });
            }
        });
        mDialog.show();
    }

    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void setDialgState(int state) {
        if (mDialog != null) {
            mDialog.setState(state);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Any platform error ends the request. Cancelling the signal also hides the dialog through
        // the listener from authenInit. An error that follows our own cancel (cancel button, third
        // failure) has been answered already; any other reaches the caller through onError.
        boolean answered = mCancellationSignal.isCanceled();
        setDialgState(UseFingerprintDialog.STATE_ERROR);
        mCancellationSignal.cancel();
        if (!answered) {
            mManagerIdentifyCallback.onError(errorCode, String.valueOf(errString));
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(String localSaveKey, String plainText, Cipher cipher) {
        setDialgState(UseFingerprintDialog.STATE_SUCCEED);
        String backResult = "";
        // purpose comes from the latest authenInit. Encrypt stores plainText and reports an empty
        // string (an error when it could not store), while decrypt reports the stored value.
        if (purpose == Cipher.ENCRYPT_MODE) {
            // 加密
            if (!mKeyStoreHelper.encryDataByKeyStore(mActivity, cipher, localSaveKey, plainText)) {
                mManagerIdentifyCallback.onError(0, "");
                return;
            }
        } else {
            //解密获取结果
            backResult = mKeyStoreHelper.dencryDataByKeyStore(mActivity, cipher, localSaveKey);
        }
        mManagerIdentifyCallback.onSucceeded(backResult);
    }

    @Override
    public void onAuthenticationFailed() {
        // Each non-match sets the failed state and reports onFailed; for example the first and
        // second only do that, while the third, counted by the pre-increment, also cancels the
        // signal, hides the dialog and sends onError with code 0.
        setDialgState(UseFingerprintDialog.STATE_FAILED);
        mManagerIdentifyCallback.onFailed();
        if (++mErrorTime == 3) {
            mCancellationSignal.cancel();
            hideDialog();
            mManagerIdentifyCallback.onError(0, "");
        }
    }

    /**
     * Verification fingerprint, pop-up dialog
     * Initializes the authentication operation
     *
     * @param cancellationSignal CancellationSignal
     * @param callback           OnBiometricIdentifyCallback
     */
    protected void authenInit(CancellationSignal cancellationSignal, BiometricPromptManager.OnBiometricIdentifyCallback callback, int purpose) {
        this.purpose = purpose;
        mManagerIdentifyCallback = callback;
        // Clears the failure count so each request gets three tries of its own.
        reset();
        showDialog(purpose);
        mCancellationSignal = cancellationSignal;
        // A null signal from the caller is replaced by a new one, so the handlers can always
        // cancel it.
        if (mCancellationSignal == null) {
            mCancellationSignal = new CancellationSignal();
        }
        // Android runs a listener set on an already cancelled signal at once, so a cancelled
        // signal passed in hides the dialog immediately.
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                hideDialog();
            }
        });
    }
}
