// Stand-in for dm7's ZXingScannerView (me.dm7.barcodescanner:zxing): that artifact is not served here. A plain camera
// scanner view with only the members this app calls: it opens android.hardware.Camera, decodes each NV21 preview
// frame with the served com.google.zxing:core and hands the first result to the ResultHandler on the main thread.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

@SuppressWarnings("deprecation") // android.hardware.Camera, as dm7's scanner uses
public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private static final String TAG = "ZXingScannerView";

    private ResultHandler mResultHandler;
    private Camera mCamera;
    private boolean mFlash;
    private boolean mDelivered;
    private final Camera.PreviewCallback mPreviewCallback = this::onPreviewFrame;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /** Opens the back camera and starts its preview; each frame is decoded until one holds a code. */
    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open the camera", e);
            return;
        }
        if (mCamera == null) return; // no back-facing camera
        mDelivered = false;
        if (mFlash) setFlash(true);
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }

    public void stopCamera() {
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /** Torch on or off; remembered for the next {@link #startCamera()}. */
    public void setFlash(boolean flag) {
        mFlash = flag;
        if (mCamera == null) return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(flag ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot switch the flash", e);
        }
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        if (mDelivered || mResultHandler == null || camera == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final Result result = decode(data, size.width, size.height);
        if (result == null) return;
        // The preview keeps running after a result; dm7's view stops it and drops the handler
        // until resumeCameraPreview().
        mDelivered = true;
        final ResultHandler handler = mResultHandler;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.handleResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
        }
    }

    /** Decodes an NV21 frame (its Y plane); null when it holds no code. */
    static Result decode(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) return null;
        // The whole frame, unrotated; dm7's view rotates portrait frames and crops to its
        // viewfinder first.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null; // NotFoundException, ChecksumException, FormatException: no readable code in this frame
        }
    }
}
