package com.alnevex.FingerPrintLib.manager;

import javax.crypto.Cipher;

interface BiometricCommonCallback {

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationFailed();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /**
     * The second argument carries the plaintext to encrypt, not a key name, and is null on the
     * decrypt path.
     */
    void onAuthenticationSucceeded(String localSaveKey, String encryKey, Cipher encrySuccessCipher);

}
