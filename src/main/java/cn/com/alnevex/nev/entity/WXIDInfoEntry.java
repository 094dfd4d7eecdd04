/*
 * Keeps the sign-in server, app id, public key, redirect address, client secret, grant type and
 * the WeChat and QQ app ids as static strings, so other classes can read them without a context.
 */
package cn.com.alnevex.nev.entity;

import android.content.Context;

import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.application.IMUserApplication;

/**
 * Sign-in (CAC), WeChat and QQ settings of the current environment, read from settings.xml.
 */
public class WXIDInfoEntry {
    public static String server;
    public static String CAC_APP_ID;
    public static String PUB_KEY;
    public static String redirect_uri;
    public static String client_secret;
    public static String grant_type;
    public static String WX_APP_ID;
    public static String QQ_APP_ID;

    /**
     * Takes the production set or the test set of settings.
     */
    public static void getInfo(boolean production) {
        // Requires the Application to have set its instance already; IMUserApplication calls this
        // from onCreate after doing so. The same flag picks each of the eight resources, so all
        // eight fields come from one set within a call.
        Context c = IMUserApplication.instance();
        server = c.getString(production ? R.string.cac_server_production : R.string.cac_server_test);
        CAC_APP_ID = c.getString(production ? R.string.cac_app_id_production : R.string.cac_app_id_test);
        PUB_KEY = c.getString(production ? R.string.cac_public_key_production : R.string.cac_public_key_test);
        redirect_uri = c.getString(production ? R.string.cac_redirect_uri_production : R.string.cac_redirect_uri_test);
        client_secret = c.getString(production ? R.string.cac_client_secret_production : R.string.cac_client_secret_test);
        grant_type = c.getString(production ? R.string.cac_grant_type_production : R.string.cac_grant_type_test);
        WX_APP_ID = c.getString(production ? R.string.wx_app_id_production : R.string.wx_app_id_test);
        QQ_APP_ID = c.getString(production ? R.string.qq_app_id_production : R.string.qq_app_id_test);
    }
}
