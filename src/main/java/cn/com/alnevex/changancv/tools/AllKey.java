/*
 * Reads two key strings from the app's string resources on the first call to instance() and
 * returns the same values afterwards. The application instance must already exist at that first
 * call.
 */
package cn.com.alnevex.changancv.tools;

import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.application.IMUserApplication;

/**
 * RSA公钥（Base64编码的X.509），取自设置
 */
public class AllKey {
    /**
     * Created lazily under the class lock in instance(). Later resource changes are not read
     * again.
     */
    private static AllKey instance;
    private final String passWordKey;
    private final String pingKey;

    private AllKey() {
        passWordKey = IMUserApplication.instance().getString(R.string.password_public_key);
        pingKey = IMUserApplication.instance().getString(R.string.pin_public_key);
    }

    public static synchronized AllKey instance() {
        if (instance == null) {
            instance = new AllKey();
        }
        return instance;
    }

    /** 密码、手机号加密用 */
    public String getPassWordKey() {
        return passWordKey;
    }

    /** PIN码加密用 */
    public String getPingKey() {
        return pingKey;
    }
}
