/*
 * Declares the three operations each biometric implementation offers: decrypting a stored value
 * after a fingerprint match, encrypting and storing one after a match, and re-encrypting a value
 * under a new key.
 */
package com.alnevex.FingerPrintLib.manager;

import android.os.CancellationSignal;

interface IBiometricPromp {
    void authenticate(CancellationSignal cancellationSignal, BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey, String keyName);

    void enableFingerPrint(CancellationSignal cancellationSignal, BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName);

    void updateFingerPrint(BiometricPromptManager.OnBiometricIdentifyCallback callback, String localSaveKey, String plainText, String keyName);

}
