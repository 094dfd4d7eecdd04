/*
 * Handles an incoming link. It reads the type, path and param query values from the launching URI
 * and hands them to the running MainActivity's page as a JavaScript openPage call. It then
 * finishes at once, whether or not a URI was present.
 */
package cn.com.alnevex.nev;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * 从外部链接跳转到应用内指定页面
 */
public class JumpActivity extends Activity {

    private static final String TAG = "JumpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            String path = uri.getQueryParameter("path");
            String param = uri.getQueryParameter("param");
            openPage(type, path, param);
        } else {
            Log.d(TAG, "uri = null ");
        }
        finish();
    }

    private void openPage(String type, String path, String param) {
        Log.d(TAG, "type = " + type + "  path = " + path + "  param = " + param);
        // Depends on MainActivity.instance() having been set by MainActivity.onCreate; a missing
        // parameter makes escapeJs return null, which concatenation writes as the text null.
        MainActivity.instance().execScript("openPage('" + MainActivity.escapeJs(type) + "','"
                + MainActivity.escapeJs(path) + "','" + MainActivity.escapeJs(param) + "')");
    }
}
