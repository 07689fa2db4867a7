/*
 * Shows a full-screen ZXing camera view and returns the first decoded barcode text to the caller
 * with RESULT_OK under EXTRA_BARCODE. Where the platform requires it, camera permission is
 * requested at runtime. The camera starts in onResume and stops in onPause, and a button toggles
 * the flash. A refused or interrupted permission request shows a message and closes the activity.
 */
package io.veltetia.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.zxing.Result;

import io.veltetia.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Klasse für das scannen von QR-Codes.
 */
public final class QrScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    /**
     * Key under which the decoded text is put in the result intent.
     */
    public static final String EXTRA_BARCODE = "Barcode";
    private static final int CAMERA_REQUEST_CODE = 100;


    private ZXingScannerView mScannerView;
    /**
     * Tracks whether the flash is on, since each press of the flash button inverts it.
     */
    private boolean mFlash = false;

    /**
     * Beim Starten der Activity wird geprüft ob die Kamera freigeschaltet ist.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Before API 23 camera access is granted at install time, so only newer versions ask at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkCameraPermission()) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            }
        }
        // The view is built even while the request is pending, so mScannerView exists when
        // onResume runs.
        initContentView();
    }

    private boolean checkCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == CAMERA_REQUEST_CODE){
            // An empty result array means the request was interrupted, and it is treated as a
            // refusal.
            if (grantResults.length == 0 || grantResults == null ){
                handlePermissionError();
            } else {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // After a grant the content view is rebuilt with a new scanner view.
                    initContentView();
                } else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                    handlePermissionError();
                }
            }
        }
    }

    /**
     * Methode die ausgeführt wird, sollte die Berechtigung für die Kamera nicht erteilt sein.
     */
    private void handlePermissionError() {
        Toast.makeText(this,R.string.permission_required,Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initContentView() {
        mScannerView = new ZXingScannerView(this);
        mScannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(R.layout.activity_scan_qr);
        FrameLayout ll = findViewById(R.id.content_frame);
        ll.addView(mScannerView);
        findViewById(R.id.button_scan_qr_camera_flash).setOnClickListener((view)->{
            if(mFlash){
                mScannerView.setFlash(false);
                // The icon shows the action the next press will perform: the flash-on icon appears
                // while the flash is off.
                view.setBackground(AppCompatResources.getDrawable(QrScanActivity.this, R.drawable.ic_flash_on));
                mFlash=false;
            }else{
                mScannerView.setFlash(true);
                view.setBackground(AppCompatResources.getDrawable(QrScanActivity.this, R.drawable.ic_flash_off));
                mFlash=true;
            }
        });
    }

    /** Startet die Kamera. */
    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so that each decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /** Hält die Kamera an. */
    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in the foreground.
        mScannerView.stopCamera();
    }

    /**
     * Spielt einen Ton ab und gibt den gescannten Text als Ergebnis zurück.
     * @param rawResult das Scan-Ergebnis
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            // The beep is wrapped in try because creating a ToneGenerator can throw when audio
            // resources are unavailable, and a sound failure must not stop the result from being
            // returned.
            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("result", rawResult.getText());
        Log.v("result", rawResult.getBarcodeFormat().toString());

        Intent i = new Intent();
        i.putExtra(EXTRA_BARCODE, rawResult.getText());
        // Finishing here returns only the first scan to the caller.
        setResult(RESULT_OK, i);
        finish();
    }
}
