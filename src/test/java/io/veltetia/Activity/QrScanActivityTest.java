/*
 * Tests the QR scan screen under Robolectric without a backend: a denied camera permission closes
 * it with a toast, a preview frame holding a QR code finishes it with that text as the result, and
 * the flash button toggles torch mode. The scan tests grant the permission, build the activity,
 * take the camera out of the scanner view by reflection, then feed frames to it or read its
 * parameters. A frame is made by encoding text with ZXing at the camera's preview size and turning
 * the bit matrix into NV21 bytes.
 */
package io.veltetia.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.veltetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation") // android.hardware.Camera, as the scanner uses
public class QrScanActivityTest {

    @Test
    public void refusedCameraPermissionClosesWithToast() {
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        // The activity asks for the camera on setup; that request's code and permission list are
        // fed back with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(scan.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void qrCodeInPreviewFrameIsReturned() throws Exception {
        QrScanActivity scan = grantedScan();
        Camera camera = camera(scan);
        // The QR image is drawn at exactly the preview size so the frame length matches what an
        // NV21 frame of that size needs.
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(nv21(qr("MON-0042", size.width, size.height)));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The decoded text comes back under EXTRA_BARCODE with RESULT_OK.
        assertEquals("MON-0042", shadowOf(scan).getResultIntent().getStringExtra(QrScanActivity.EXTRA_BARCODE));
    }

    @Test
    public void flashButtonSwitchesTorchOnAndOff() {
        QrScanActivity scan = grantedScan();
        Camera camera = camera(scan);
        View flash = scan.findViewById(R.id.button_scan_qr_camera_flash);

        flash.performClick();
        // Each click toggles: the first to torch, the second back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    private static QrScanActivity grantedScan() {
        // Granted before the build, so setup finds the permission already held and the scanner
        // view can open its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QrScanActivity.class).setup().get();
    }

    /** The camera the screen's scanner view opened. */
    private static Camera camera(QrScanActivity scan) {
        // Depends on the scanner view being content_frame's first child and holding its camera in
        // a field named mCamera.
        View scanner = ((FrameLayout) scan.findViewById(R.id.content_frame)).getChildAt(0);
        return ReflectionHelpers.getField(scanner, "mCamera");
    }

    private static BitMatrix qr(String text, int width, int height) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }

    /** NV21 frame: Y plane 0 for black / 255 for white, then neutral chroma. */
    private static byte[] nv21(BitMatrix m) {
        int w = m.getWidth(), h = m.getHeight();
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the size, so
        // a 4x2 frame takes 8 + 4 = 12 bytes.
        byte[] frame = new byte[w * h + w * h / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }
}
