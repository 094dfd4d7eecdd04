/*
 * WebView whose constructors all apply one fixed settings set: JavaScript, DOM storage and
 * database enabled, app cache off, pages fitted through the viewport and overview mode, and zoom
 * controls and scrollbars turned off.
 */
package cn.com.alnevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

  public MyWebView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public MyWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  public void init(Context context, AttributeSet attrs, int defStyleAttr) {
    // Skips setup in the layout editor preview, where the WebView settings are not needed.
    if (isInEditMode()) {
      return;
    }
    // Lets the view take focus from touch, so that text fields in loaded pages can receive input.
    requestFocusFromTouch();
    WebSettings webSettings = getSettings();
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);//是否开启DOM storage API 功能
    webSettings.setJavaScriptEnabled(true);//是否支持js
    webSettings.setAppCacheEnabled(false);
    webSettings.setUseWideViewPort(true);//是否支持使用viewport属性
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setSupportZoom(false);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);
  }
}
