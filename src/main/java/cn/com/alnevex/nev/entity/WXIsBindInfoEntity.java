package cn.com.alnevex.nev.entity;

/**
 * Sign-in answer for the page, serialised by Gson as {"isBind","token","refreshToken"}.
 */
public class WXIsBindInfoEntity {
    private String isBind;
    private String token;
    private String refreshToken;

    public WXIsBindInfoEntity(String isBind, String token, String refreshToken) {
        this.isBind = isBind;
        this.token = token;
        this.refreshToken = refreshToken;
    }
}
