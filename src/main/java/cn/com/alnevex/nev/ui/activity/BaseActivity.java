/*
 * Base screen whose onCreate injects annotated views through xUtils and then calls initViews and
 * initDatas, so both hooks can use the injected fields.
 */
package cn.com.alnevex.nev.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.xutils.x;

/**
 * Base of the xUtils-annotated screens (@ContentView / @ViewInject).
 */
public abstract class BaseActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Injection has to run before the two hooks. initViews is optional, while initDatas and
        // onOptiClick are required of subclasses.
        x.view().inject(this);
        initViews();
        initDatas();
    }

    public void initViews() {
    }

    public abstract void initDatas();

    public abstract void onOptiClick(View view);
}
