/*
 * Exercises AudioRecorderButton inside a bare Robolectric activity by dispatching made-up touch
 * events and advancing the main looper clock. The button's dialog, the AudioManage singleton's
 * MediaRecorder and the button's time field are read by reflection to check each step. The finish
 * listener appends "time>path" strings to finished. One test grants the microphone and walks four
 * touch cases; the other leaves it ungranted and checks the toast and the settings dialog.
 */
package cn.com.alnevex.motorcade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hold-to-talk button: long press records, release delivers or discards, dragging out cancels. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderButtonTest {
    /**
     * Filled by the listener set in button(); each case clears it first.
     */
    private final List<String> finished = new ArrayList<>();

    private AudioRecorderButton button() {
        // setup brings the activity to resumed, so setting the button as content lays it out; the
        // height check proves that layout happened.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRecorderButton button = new AudioRecorderButton(activity, Robolectric.buildAttributeSet().build());
        button.setAudioFinishRecorderListenter((time, path) -> finished.add(time + ">" + path));
        activity.setContentView(button);
        Page.idle();
        assertTrue(button.getHeight() > 0);
        return button;
    }

    private static void touch(AudioRecorderButton button, int action, int y) {
        // x stays at 10, so only y decides whether the finger has left the button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** The text of the button's own recorder dialog while it shows. */
    private static String dialogText(AudioRecorderButton button) {
        // Reaches the dialog through the button's dialog manager field; null stands for no dialog
        // or a hidden one.
        Dialog dialog = ReflectionHelpers.getField(ReflectionHelpers.getField(button, "audioDialogManage"), "mDialog");
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.recorder_dialog_label)).getText().toString() : null;
    }

    @Test
    public void longPressRecordsAndReleaseDeliversOrDiscards() throws Exception {
        // Granted on the application, so the button's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // move y (null: held still), hold past 0.7 s, dialog before release, dialog after release, delivered
        Object[][] cases = {
                {null, true, "手指上滑，取消发送", null, true},
                {10, true, "手指上滑，取消发送", null, true},
                {10, false, "手指上滑，取消发送", "录音时间过短", false},
                {-200, true, "松开手指，取消发送", null, false},
        };
        for (Object[] c : cases) {
            finished.clear();
            AudioRecorderButton button = button();
            touch(button, MotionEvent.ACTION_DOWN, 10);
            // One second of looper time passes the long press, which starts recording.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The recorder must already be recording, so this returns the instance the button's
            // long press used.
            AudioManage audio = AudioManage.getInstance(null);
            MediaRecorder recorder = ReflectionHelpers.getField(audio, "mMediaRecorder");
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
            assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
            File file = new File(shadowOf(recorder).getOutputPath());
            assertEquals(file.getPath(), audio.getCurrentFilePath());
            // The shadow recorder writes nothing, so the file is made here; whether it still
            // exists after release tells whether the recording was kept or deleted.
            assertTrue(file.createNewFile());

            // With no move, the finger lifts where it went down, at y 10.
            int y = c[0] == null ? 10 : (int) c[0];
            if (c[0] != null) touch(button, MotionEvent.ACTION_MOVE, y);
            if ((boolean) c[1]) {
                // Waits until the button's own timer reaches 0.75 s, so the release counts as long
                // enough.
                Page.waitFor(() -> (float) ReflectionHelpers.getField(button, "mTime") >= 0.75f);
            }
            // Dragging to y -200, above the button, switches the label to the cancel text before
            // release.
            assertEquals(c[2], dialogText(button));
            touch(button, MotionEvent.ACTION_UP, y);
            Page.idle();
            // Only the short hold leaves a dialog after release: the too-short note.
            assertEquals(c[3], dialogText(button));
            // In every case release stops and releases the recorder.
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            assertEquals(c[4], file.exists());
            if ((boolean) c[4]) {
                assertEquals(1, finished.size());
                float time = Float.parseFloat(finished.get(0).split(">")[0]);
                // The delivered time is in seconds: at least 0.7 and well under 5.
                assertTrue(time >= 0.7f && time < 5);
                assertEquals(file.getPath(), finished.get(0).split(">")[1]);
            } else {
                assertTrue(finished.isEmpty());
            }
            // Another 1.3 s lets the too-short note close; in the other cases no dialog is showing
            // already.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            assertNull("the too-short note closes by itself", dialogText(button));
        }
    }

    @Test
    public void withoutTheMicrophoneATouchToastsAndTheDialogLeadsToSettings() {
        // No permission is granted in this test, so the long press is refused.
        AudioRecorderButton button = button();
        touch(button, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("该功能需要语音权限为你提供服务，请去设置", ShadowToast.getTextOfLatestToast());
        // The touch opens no dialog; dialogShow is called to open it.
        assertNull(ShadowDialog.getLatestDialog());

        button.dialogShow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.jurisdiction_title)).getText().toString());
        // The negative button both dismisses the dialog and opens the app's details settings
        // screen.
        dialog.findViewById(R.id.jurisdiction_negative).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
    }
}
