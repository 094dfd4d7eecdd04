package cn.com.alnevex.nev;

import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.CordovaActivity;

/**
 * A second web screen: loads the page given in the "url" extra.
 */
public class OtherActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        loadUrl(TextUtils.isEmpty(url) ? launchUrl : url);
    }
}
