/*
 * Implements a hold-to-talk button. A long press marks the gesture ready and asks the recorder to
 * prepare. When the recorder reports it is ready, the handler shows the recording dialog, sets
 * isRecordering and starts a timer thread. Every 100 ms that thread adds 0.1 s to mTime and posts
 * a volume update. Dragging outside the cancel zone switches the button to the cancel state. On
 * release, the recording is discarded if it never started or is shorter than 0.7 s. Otherwise the
 * recording is either handed to the listener with its duration and file path, or discarded when
 * the cancel state is active. The class also offers a static microphone probe and a dialog that
 * leads the user to the app's settings.
 */
package cn.com.alnevex.motorcade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.com.alnevex.motorcade.utils.JurisdictionDialog;
import cn.com.alnevex.nev.R;

public class AudioRecorderButton extends Button implements AudioManage.AudioStateListenter {
	private Context mContext;
	
	public AudioRecorderButton(Context context){
		super(context, null);
		mContext = context;
	}
	
	/**
	 * Sets up the dialog manager and the shared recorder, which writes under the external storage
	 * directory, and registers this button as the recorder's state listener. Recording only starts
	 * after a long press.
	 */
	public AudioRecorderButton(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		audioDialogManage = new AudioDialogManage(getContext());
		mAudioManage = AudioManage.getInstance(Environment.getExternalStorageDirectory() + "/VoiceRecorder");
		mAudioManage.setOnAudioStateListenter(this);
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mReady = true;
				mAudioManage.prepareAudio();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});		
	}
	
	private  static final int STATE_NORMAL = 1;
	private  static final int STATE_RECORDERING = 2;
	private  static final int STATE_WANT_TO_CALCEL = 3;
	
	private int mCurState = STATE_NORMAL;
	private boolean isRecordering = false;
	
	/**
	 * The cancel zone reaches 80 px above the top edge and 80 px below the bottom edge of the
	 * button.
	 */
	private static final int DISTANCE_Y_CANCEL = 80;
	
	private AudioDialogManage audioDialogManage;
	private AudioManage mAudioManage;
	private boolean mReady;

	private static final int MSG_AUDIO_PREPARED = 0X110;
	private static final int MSG_VOICE_CHANGE = 0X111;
	private static final int MSG_DIALOG_DIMISS = 0X112;
	
	/**
	 * The handler runs on the looper of the thread that built the button. It receives the
	 * recorder's ready signal and the timer thread's volume ticks, so dialog updates happen on
	 * that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				audioDialogManage.showRecorderingDialog();
				isRecordering = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGE:
				audioDialogManage.updateVoiceLevel(mAudioManage.getVoiceLevel(7));
				break;
			case MSG_DIALOG_DIMISS:
				audioDialogManage.dimissDialog();
				break;
			}
		}
	};
	
	/**
	 * The loop runs while isRecordering is true, and reset sets it to false. About seven ticks of
	 * 0.1 s bring mTime to roughly 0.7 s, the shortest length kept.
	 */
	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		
		@Override
		public void run() {
			while(isRecordering){
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					mHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public interface AudioFinishRecorderListenter{
		void onFinish(float time,String filePath);
	}
	
	private AudioFinishRecorderListenter mListenter;
	public void setAudioFinishRecorderListenter(AudioFinishRecorderListenter listenter){
		mListenter = listenter;
	}

	//录音时长，单位秒
	private float mTime;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// When AudioManage reports state -2, a toast is shown and false is returned, so this
			// button does not track the rest of the gesture.
			if (AudioManage.getRecordState()==-2){
				Notification.showToastMsg(mContext,"该功能需要语音权限为你提供服务，请去设置");
				return false;
			}
			// reset() clears the last gesture first, so a press held still is kept on release.
			reset();
			changeState(STATE_RECORDERING);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves only matter once recording has actually started. Before that, the state stays
			// as it is.
			if (isRecordering) {
				if (wantToCancel(x, y)) {
					changeState(STATE_WANT_TO_CALCEL);
				}else {
					changeState(STATE_RECORDERING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release without a prior long press is an ordinary tap. State is reset and the
			// event goes to the normal Button handling.
			if (!mReady) {
				reset();
				return super.onTouchEvent(event);
			}
			// For example, a release at mTime 0.5 shows the too-short notice, discards the audio
			// and closes the dialog 1300 ms later through the handler.
			if (!isRecordering || mTime < 0.7f) {
				audioDialogManage.tooShort();
				mAudioManage.cancel();
				mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
			}else if (mCurState==STATE_RECORDERING) {
				audioDialogManage.dimissDialog();
				mAudioManage.release();
				if (mListenter != null) {
					mListenter.onFinish(mTime, mAudioManage.getCurrentFilePath());
				}
			}else if (mCurState==STATE_WANT_TO_CALCEL) {
				audioDialogManage.dimissDialog();
				mAudioManage.cancel();
			}else if (mCurState==STATE_NORMAL) {
				audioDialogManage.dimissDialog();
				mAudioManage.cancel();
			}
			// Resetting ends the timer loop and clears mReady and mTime, so the next press starts
			// fresh.
			reset();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void reset() {
		isRecordering = false;
		mReady = false;
		mTime = 0;
		changeState(STATE_NORMAL);
		
	}
	/**
	 * Any x outside 0 to the width counts as cancel. Vertically the margin is wider: on a 100 px
	 * tall button, y = -50 keeps recording, while y = -90 or y = 190 cancels.
	 */
	private boolean wantToCancel(int x, int y) {
		if (x < 0 || x > getWidth()) {
			return true;
		}
		if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
			return true;
		}
		return false;
	}
	/**
	 * Nothing happens unless the state actually changes, so repeated move events do not redraw the
	 * background or update the dialog again.
	 */
	private void changeState(int state) {
		if (mCurState != state) {
			mCurState = state;
			switch (state) {
			case STATE_NORMAL:
				setBackgroundResource(R.drawable.record_button);
				break;
			case STATE_RECORDERING:
				setBackgroundResource(R.drawable.record_button);
				// At ACTION_DOWN recording has not begun yet, so the dialog is only switched back
				// to recording when the user returns from the cancel zone.
				if (isRecordering) {
					audioDialogManage.recording();
				}
				break;
			case STATE_WANT_TO_CALCEL:
				setBackgroundResource(R.drawable.record_button);
				audioDialogManage.wantToCancel();
				break;
			}
		}
	}
	@Override
	public void wellPrepared() {
		// The ready signal goes through the handler, so the dialog and the timer thread are
		// started on the handler's thread.
		mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	/**
	 * Builds a prompt with two buttons. The positive button only dismisses the prompt. The
	 * negative button dismisses it and opens this app's details page in the system settings.
	 */
	public void dialogShow() {
		JurisdictionDialog.Builder builder = new JurisdictionDialog.Builder(getContext());
		builder.setMessage("该功能需要语音权限为你提供服务，是否去设置");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.startActivity(getAppDetailSettingIntent());
			}
		});
		builder.create().show();
	}
	/**
	 * 获取应用详情页面intent
	 */
	private Intent getAppDetailSettingIntent() {
		Intent localIntent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when mContext is not an
		// Activity.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 9 on, the app's details screen is opened by action, with a package URI. Older
		// versions fall to the branch that names the settings component directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
		}
		return localIntent;
	}

	//录音弹框权限处理
	public static boolean isHasAudioRecordPermission(Context context){
		// Probes microphone access by opening a 44.1 kHz stereo 16-bit recorder at the minimum
		// buffer size and trying to start it. Access counts as granted only if the recorder
		// actually reaches the recording state. An IllegalStateException is printed and then ends
		// in the state check, which returns false. The recorder is released on both paths.
		int mMinBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord mRecorder = new AudioRecord(AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize);
		try{
			mRecorder.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			mRecorder.release();
			return false;
		}
		mRecorder.stop();
		mRecorder.release();
		return true;
	}

}
