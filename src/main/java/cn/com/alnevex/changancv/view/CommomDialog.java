/*
 * Shows a confirm/cancel dialog built from the dialog_commom layout, with its text taken from the
 * constructors or the chainable setters and applied once, when the dialog is created. Button taps
 * arrive in onClick, which reports the choice to the optional OnCloseListener: true for submit and
 * false for cancel. Cancel also closes the dialog itself, while submit leaves closing to the
 * listener.
 */
package cn.com.alnevex.changancv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.com.alnevex.nev.R;

import java.util.List;

/**
 * 自定义公共对话框
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnCloseListener listener;
    private String contentText, negativeName, positiveName, title;
    private TextView titleTxt, contentTxt, submitTxt, cancelTxt;

    /**
     * Supplies no keyboard shortcut groups for this dialog.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {}

    /**
     * Receives the dialog and whether the submit button (true) or the cancel button (false) was
     * pressed.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommomDialog(Context context, int themeResId, String contentText) {
        super(context, themeResId);
        this.mContext = context;
        this.contentText = contentText;
    }

    public CommomDialog(Context context, int themeResId, String contentText, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.contentText = contentText;
        this.listener = listener;
    }

    /**
     * Null or empty button names keep the labels from the layout, because initView only overrides
     * labels that are non-empty.
     */
    public CommomDialog(Context context, int themeResId, String contentText, String negativeName, String positiveName, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.positiveName = positiveName;
        this.negativeName = negativeName;
        this.contentText = contentText;
        this.listener = listener;
    }

    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Runs once, from onCreate, so a title or button names set after the dialog is first created
     * are not shown.
     */
    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        contentTxt.setText(contentText);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    /**
     * Overloads the inherited setTitle with a String parameter and returns this for chaining. The
     * value only fills the layout's title view, and only if it is non-empty when initView runs.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    /**
     * Dispatches on view id. With no listener, submit does nothing and cancel just dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
