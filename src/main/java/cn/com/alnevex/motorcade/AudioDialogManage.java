/*
 * Builds one recording dialog on first use and afterwards only changes its icon, label and level
 * view. recording shows the level view, while wantToCancel and tooShort hide it. updateVoiceLevel
 * sets the level image only while the dialog is showing. dimissDialog drops the dialog, so the
 * next state change builds a new one.
 */
package cn.com.alnevex.motorcade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alnevex.nev.R;

/**
 * The recording dialog: its icon and text follow the recorder's state.
 */
public class AudioDialogManage {
    private static final int MAX_VOICE_LEVEL = 7;
    private final Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;

    public AudioDialogManage(Context context) {
        mContext = context;
    }

    public void showRecorderingDialog() {
        recording();
    }

    public void recording() {
        show(R.drawable.recorder_recording, "手指上滑，取消发送", true);
    }

    public void wantToCancel() {
        show(R.drawable.recorder_cancel, "松开手指，取消发送", false);
    }

    public void tooShort() {
        show(R.drawable.recorder_too_short, "录音时间过短", false);
    }

    /**
     * level runs from 1 to 7.
     */
    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // Clamps to 0..7 and scales to the drawable level range 0..10000. Level 4 gives 4 *
            // 10000 / 7 = 5714 with integer division, and level 7 gives 10000.
            mVoice.setImageLevel(Math.max(0, Math.min(level, MAX_VOICE_LEVEL)) * 10000 / MAX_VOICE_LEVEL);
        }
    }

    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Clearing the reference makes the next show inflate the layout again and rebind the three
        // view fields.
        mDialog = null;
    }

    private void show(int iconRes, String text, boolean voiceVisible) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.recorder_dialog);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mIcon = mDialog.findViewById(R.id.recorder_dialog_icon);
            mVoice = mDialog.findViewById(R.id.recorder_dialog_voice);
            mLabel = mDialog.findViewById(R.id.recorder_dialog_label);
        }
        mIcon.setImageResource(iconRes);
        mVoice.setVisibility(voiceVisible ? View.VISIBLE : View.GONE);
        mLabel.setText(text);
        // show runs on every state change, but only the first call after creation shows the
        // window; later calls just update the views.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
