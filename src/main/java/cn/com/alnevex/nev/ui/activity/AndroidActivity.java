package cn.com.alnevex.nev.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.com.alnevex.nev.MainActivity;

import org.json.JSONObject;

/**
 * Base of the native (map) screens: shows layoutId() and talks back to the page in MainActivity.
 */
public abstract class AndroidActivity extends Activity {

    public abstract int layoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
    }

    /**
     * Calls the page's function {@code method} with each argument as a JS string.
     */
    public void exec(String method, String... args) {
        MainActivity main = MainActivity.instance();
        if (main == null) {
            return;
        }
        StringBuilder script = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i == 0 ? "" : ",").append(JSONObject.quote(args[i]));
        }
        main.execScript(script.append(')').toString());
    }

    /**
     * Hands the call to the page (a sub-page of the given type) and closes this screen so the page shows it.
     */
    public void open(String type, String method, String... args) {
        exec(method, args);
        finish();
    }
}
