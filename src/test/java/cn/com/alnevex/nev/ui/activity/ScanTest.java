/*
 * Drives scanBarCode end to end. With camera permission granted, the page starts DefinedActivity
 * for a result; the test opens its preview surface, feeds NV21 frames to the shadow camera, and
 * routes the scanner's result back into MainActivity to read the script it runs. With permission
 * denied, the permission activity receives all-denied results and no scanner request appears.
 * scannerRequest consumes started-for-result intents until it finds DefinedActivity.
 */
package cn.com.alnevex.nev.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** scanBarCode: the page opens DefinedActivity, whose camera frames are decoded with zxing, and the text comes back to window.callBackData. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends WithBackend {

    /** An NV21 preview frame of width x height whose luminance shows a QR code of text; the chroma is grey. */
    private static byte[] frameWithQr(String text, int width, int height) throws Exception {
        // QRCodeWriter returns a matrix at least height/2 square, so the code fits inside the
        // frame with a margin.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes;
        // a 640x480 frame, for example, is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Video-range white luma, 235, over the whole Y plane; only the Y plane is overwritten, so
        // the chroma stays at the neutral 128.
        Arrays.fill(frame, 0, width * height, (byte) 235);
        // Integer division centres the code; any odd pixel left over goes to the right or bottom
        // margin.
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // A set module becomes video-range black luma, 16, at its offset in the Y
                    // plane.
                    frame[(top + y) * width + left + x] = 16;
                }
            }
        }
        return frame;
    }

    /** The page's request that opened DefinedActivity, if any (other requests, such as the start's permission asks, are skipped). */
    private static ShadowActivity.IntentForResult scannerRequest(Page page) {
        // Each call consumes an entry, so requests that are skipped here are gone for later calls.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(page.main).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(DefinedActivity.class.getName())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void aQrCodeInThePreviewReachesCallBackData() throws Exception {
        // Both permissions are granted before the page starts, so scanBarCode goes straight to the
        // scanner; without them it starts PermissionActivity, as deniedCameraOpensNothing shows.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Page page = Page.start().statusBarHeightTold();
        page.call("elbeMexCommon", "scanBarCode", "将二维码放入框内");
        ShadowActivity.IntentForResult request = scannerRequest(page);
        // The plugin asks for the scanner with request code 1; the same intent is passed back in
        // receiveResult.
        assertEquals(1, request.requestCode);

        DefinedActivity scanner = Robolectric.buildActivity(DefinedActivity.class, request.intent).setup().get();
        SurfaceView preview = scanner.findViewById(cn.com.alnevex.nev.R.id.preview);
        // Robolectric's SurfaceView reports no surface on its own, so each registered callback is
        // told that the surface exists; the assertion below shows that this opens the camera and
        // starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Reads the scanner's camera field by name, so renaming it breaks the test.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The text contains double quotes, so the expected script also checks how they are
        // escaped.
        String text = "VIN:LS5A3ABE7MB00\"1234\"";

        byte[] blank = frameWithQr("x", size.width, size.height);
        // Copies the frame's size and chroma, then whitens all luma, giving a frame with no code
        // in it.
        Arrays.fill(blank, 0, size.width * size.height, (byte) 235);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse("a frame with no code keeps scanning", scanner.isFinishing());

        shadowOf(camera).invokePreviewCallback(frameWithQr(text, size.width, size.height));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(page.main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The quotes arrive as \" inside a JSON-style string literal passed to
        // window.callBackData.
        assertEquals("javascript:window.callBackData(\"VIN:LS5A3ABE7MB00\\\"1234\\\"\")", page.lastScript());
    }

    @Test
    public void deniedCameraOpensNothing() throws Exception {
        // No permissions are granted here, so scanBarCode starts PermissionActivity on the
        // application instead of the scanner.
        Page page = Page.start();
        page.call("elbeMexCommon", "scanBarCode", "将二维码放入框内");
        Intent ask = shadowOf(page.main.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // Every permission that was asked for is denied, not only the camera.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked, denied);
        // Idles the main looper for a second, so callbacks the permission library delays have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Null means that no DefinedActivity was among the started-for-result intents.
        assertNull(scannerRequest(page));
    }
}
