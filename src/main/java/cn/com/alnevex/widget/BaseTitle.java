/*
 * Custom title bar that inflates its layout into itself, then reads styled attributes for the
 * title text, the visibility of a text and an image setting button, the image resource and the
 * setting label, and applies them in initView. The back icon finishes the host when the view's
 * context is an Activity. Both setting buttons forward their clicks to one SettingListener, which
 * is read at click time, so it may be set after construction.
 */
package cn.com.alnevex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alnevex.nev.R;

/**
 * @describe base title
 **/
public class BaseTitle extends ConstraintLayout {

  private TextView textSetting, titleTv;
  private ImageView imgSetting, backIv;
  private String settingText = "\u4fdd\u5b58", titleContent;
  private int settingIvRes;
  /**
   * Boxed flags read from the attributes before initView runs; initView unboxes them to choose
   * VISIBLE or GONE.
   */
  private Boolean textSettingVisible, imgSettingVisible;
  private SettingListener settingListener;

  public BaseTitle(Context context) {
    this(context, null);
  }

  public BaseTitle(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflation must come before initView, because findViewById there looks up the children this
    // call adds.
    LayoutInflater.from(context).inflate(R.layout.basetitle, this);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitle);
    if (a != null) {
      titleContent = a.getString(R.styleable.BaseTitle_titleText);
      textSettingVisible = a.getBoolean(R.styleable.BaseTitle_textSettingShow, false);
      imgSettingVisible = a.getBoolean(R.styleable.BaseTitle_imageSettingShow, false);
      settingIvRes = a.getResourceId(R.styleable.BaseTitle_imageSettingSrc, 0);
      // The hasValue check keeps the built-in default label when the attribute is absent, rather
      // than overwriting it with null.
      if (a.hasValue(R.styleable.BaseTitle_settingText)) settingText = a.getString(R.styleable.BaseTitle_settingText);
      a.recycle();
    }
    initView();
  }

  public BaseTitle(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs);
  }

  private void initView() {
    textSetting = findViewById(R.id.settingTv);
    imgSetting = findViewById(R.id.settingIv);
    titleTv = findViewById(R.id.titleTv);
    backIv = findViewById(R.id.backIv);

    textSetting.setVisibility(textSettingVisible ? VISIBLE : GONE);
    imgSetting.setVisibility(imgSettingVisible ? VISIBLE : GONE);
    textSetting.setText(settingText);
    // The image resource is set only when the image button is shown; a missing attribute gives
    // resource id 0.
    if (imgSettingVisible) imgSetting.setImageResource(settingIvRes);
    titleTv.setText(this.titleContent);
    backIv.setOnClickListener(view -> {
      // Does nothing when the context is not an Activity instance.
      if (getContext() instanceof Activity) ((Activity) getContext()).finish();
    });
    textSetting.setOnClickListener(view -> {
      if (settingListener != null) settingListener.settingClick();
    });
    imgSetting.setOnClickListener(view -> {
      if (settingListener != null) settingListener.settingClick();
    });
  }

  public void setTitle(String title) {
    titleTv.setText(title);
  }

  public void setSettingListener(SettingListener settingListener) {
    this.settingListener = settingListener;
  }

  /**
   * Changes only the view's visibility; the textSettingVisible field keeps its attribute value.
   */
  public void setTextSettingVisible(Boolean textSettingVisible) {
    this.textSetting.setVisibility(textSettingVisible ? VISIBLE : GONE);
  }

  public interface SettingListener {
    void settingClick();
  }
}
