/*
 * Shows a fingerprint prompt dialog built from a fixed layout and driven by the caller. The
 * constructor inflates and sets the content view before initView looks up the cancel text and the
 * finger image. Callers then report scan results through setState, which shakes the image on a
 * failed read and closes the dialog on an error or a success.
 */
package com.alnevex.FingerPrintLib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevex.FingerPrintLib.util.ViewShakeHelper;
import com.alnevex.fingerprintlib.R;

public class UseFingerprintDialog extends Dialog {

    private TextView cancelTv;
    private OnCancelListener cancelListener;
    private ImageView fingerIv;
    public  final static  int STATE_NORMAL=1;
    public  final static int STATE_FAILED=2;
    public  final static  int STATE_ERROR=3;
    public  final static  int STATE_SUCCEED=4;
    private View rootView;

    private ViewShakeHelper shakeHelper;

    public UseFingerprintDialog(Context context) {
        super(context, R.style.AlertDialog);
        // Inflated with a null parent, so the dialog's own window supplies the layout frame.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_fingerprint, null);
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        shakeHelper = new ViewShakeHelper(getContext());
        // initView runs after the constructor's own calls, so this setting wins: the back key can
        // cancel the dialog, but a touch outside cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        cancelTv = rootView.findViewById(R.id.cancelBtn);
        // Uses the dialog's findViewById, which works only because setContentView already ran in
        // the constructor.
        fingerIv=findViewById(R.id.fingerImg);
        // Only this button reaches cancelListener; cancelling with the back key closes the dialog
        // without calling it.
        cancelTv.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
    }

    /**震动*/
    public void shakeView(){
        shakeHelper.shake(fingerIv);
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setState(int state) {
        // STATE_NORMAL and any unknown value change nothing, and both STATE_ERROR and
        // STATE_SUCCEED just dismiss.
        switch (state){
            case STATE_FAILED:
                shakeHelper.shake(fingerIv);
                break;
            case STATE_ERROR:
                dismiss();
                break;
            case STATE_SUCCEED:
                dismiss();
                break;
            case STATE_NORMAL:
                break;
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
