/*
 * Shows the camera preview full-screen and passes each preview frame to a ZXing reader limited to
 * PDF417, Aztec and QR codes. The first frame that decodes ends the activity, with its raw text as
 * the result. The camera opens on resume or after the permission answer. The preview starts only
 * once both the camera and the surface exist: whichever arrives second calls startPreview and does
 * the work. onPause releases and clears the camera, so each resume opens it again.
 */
package codescan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import codescan.camera.FrontLightMode;
import codescan.result.ResultHandler;
import codescan.result.ResultHandlerFactory;

/** Shows the camera preview and decodes its frames; the first hit is returned as the extra SCAN_RESULT.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Shared by every frame; its hints are set once in onCreate, and it is reset after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private Camera camera;
    /**
     * Read back after the flash parameters are applied, and used to size each frame's buffer.
     */
    private Camera.Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.PDF_417, BarcodeFormat.AZTEC, BarcodeFormat.QR_CODE));
        // TRY_HARDER spends more time on each frame in exchange for finding harder codes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
        // Without permission, onResume's openCamera returns early; the answer then arrives in
        // onRequestPermissionsResult, which tries again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs whatever the answer is, because openCamera checks the permission itself; after a
        // denial the screen simply stays without a camera.
        openCamera();
    }

    private void openCamera() {
        // The null check keeps a second call, such as onResume followed by the permission answer,
        // from opening the camera twice.
        if (camera != null || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        FrontLightMode mode = FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(this));
        // ON maps to torch and AUTO to auto flash; any other mode turns the flash off.
        parameters.setFlashMode(mode == FrontLightMode.ON ? Camera.Parameters.FLASH_MODE_TORCH
                : mode == FrontLightMode.AUTO ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, this returns and surfaceCreated starts the preview
        // later.
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface)
            return;
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            // Rethrown unchecked, so a failure to attach the display ends the activity with a
            // crash.
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            // Offset 0,0 with the full preview size decodes the whole frame rather than a crop,
            // and false means it is not mirrored.
            ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))));
            // Detaching first keeps frames already queued from calling setResult and finish a
            // second time.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", handler.getRawText()));
            finish();
        } catch (NotFoundException e) {
            // nothing in this frame: the next one is tried
        } finally {
            // Runs after hits and misses alike, so no decode state carries over into the next
            // frame.
            reader.reset();
        }
    }

    @Override
    protected void onPause() {
        // The callback is removed before stop and release, and the field is cleared so the next
        // openCamera opens the camera anew.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not stopped here; only onPause stops it.
        hasSurface = false;
    }

}
