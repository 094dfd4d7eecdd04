/*
 * Scans codes from the camera preview. Once the SurfaceView's surface exists, the back camera is
 * opened, set to continuous focus when that mode is supported, rotated for portrait and given this
 * activity as its preview callback. Each frame's luminance is decoded with ZXing: the first
 * success returns its text with RESULT_OK and finishes, and a failed frame just waits for the
 * next. The camera is released when the surface goes away or opening fails, and the "TIP" extra
 * fills the hint text.
 */
package cn.com.alnevex.nev.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alnevex.nev.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * QR / bar code scanner: decodes each camera preview frame and returns the text as the "result" extra.
 */
public class DefinedActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "DefinedActivity";
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private Camera.Size previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defined);
        ((TextView) findViewById(R.id.tip)).setText(getIntent().getStringExtra("TIP"));
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device without a back-facing camera, so this check
            // sends that case down the failure path below.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Only the on-screen display is rotated 90°; the preview frames keep the sensor's
            // orientation and are decoded that way.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera", e);
            // Releasing before finishing frees a camera that opened but then failed later in
            // setup.
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (isFinishing() || data == null) {
            return;
        }
        // Read from the camera once, on the first frame, and reused for every later frame.
        if (previewSize == null) {
            previewSize = cam.getParameters().getPreviewSize();
        }
        int w = previewSize.width, h = previewSize.height;
        try {
            // The source covers the whole frame from offset 0,0. A 1280x720 preview gives width
            // 1280 and height 720, using the first w*h bytes of the frame as luminance.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false))));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 本帧没有可识别的码，等下一帧
        } finally {
            // The reader is reset after every frame, decoded or not, so no state from one frame
            // carries into the next.
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
