package com.alnevex.FingerPrintLib.manager;

import javax.crypto.Cipher;

interface BiometricCommonCallback {

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationFailed();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /**
     * plainText is the text to encrypt, and is null on the decrypt path.
     */
    void onAuthenticationSucceeded(String localSaveKey, String plainText, Cipher encrySuccessCipher);

}
