/*
 * Lets subclass screens launch the camera app and receive the photo as a string. pickCamera starts
 * the capture intent under a private request code. onActivityResult matches that code and turns
 * the small Bitmap from the "data" extra into a string with BitmapUtil.bitmapToString. It then
 * calls the subclass's onImageCaptured.
 */
package io.veltetia.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import io.veltetia.Util.BitmapUtil;

/**
 * Base of the non-conformity screens: takes a photo with the camera app.
 */
public abstract class ConformityActivity extends BaseActivity {

    private static final int CAMERA_REQUEST_CODE = 1888;

    protected void pickCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or a result without extras falls through
        // silently, so onImageCaptured is not called.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                onImageCaptured(BitmapUtil.bitmapToString(photo));
            }
        }
    }

    protected abstract void onImageCaptured(String image);
}
