/*
 * Tests boarding-pass handling. In the full scan flow, the activity's scan request is used to
 * build the capture activity, a synthetic camera preview frame holding the pass as PDF417 is fed
 * in, and the result is handed back to the main activity, which subscribes the flight and opens
 * its detail. The other test calls `parseBoardingPass` directly with passes that cannot be
 * followed and checks the toast for each.
 */
package cz.sw.upis.upisand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zentebex.BoardingPassTest.leg;
import static zentebex.BoardingPassTest.pass;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import codescan.CaptureActivity;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;

public class ScanTest extends AppTestBase {
    /** A 640x480 NV21 preview frame showing the text as PDF417, black on white. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 600, 200);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size:
        // 640*480*3/2 = 460800 bytes. Only the luma plane is written, all white at first.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        // Centres the code as actually encoded; for example, a width of 600 gives left = (640 -
        // 600) / 2 = 20.
        int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y))
                    frame[(top + y) * 640 + left + x] = 0;
        return frame;
    }

    private long subscribed() {
        // Counts the server's subscriptions for flight id 1001 with code OK012, so a rise over the
        // earlier count shows that a new subscription arrived.
        return server.subscriptions().values().stream().filter(v -> v.startsWith("1001|") && v.endsWith("|OK012")).count();
    }

    @Test
    public void scannedPassOpensItsFlightAndSubscribesIt() throws Exception {
        launch();
        long before = subscribed();
        String bcbp = pass(leg("PRG", "CDG", "OK", "012", "X   "));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Front light mode ON is expected to put the camera's flash into torch mode, which is
        // asserted once the capture screen is set up.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preferences_front_light_mode", "ON").commit();
        activity.startScan();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan)).setup();
        CaptureActivity capture = scanner.get();
        // The capture activity keeps its camera in a private field, read by reflection so that its
        // shadow can be driven.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The frame is delivered as though the camera had produced it; decoding it must finish the
        // activity with the pass text as `SCAN_RESULT`.
        shadowOf(camera).invokePreviewCallback(frame(bcbp));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(bcbp, result.getStringExtra("SCAN_RESULT"));
        assertTrue(capture.isFinishing());
        // Tearing the scanner down releases its camera before the main activity continues.
        scanner.pause().stop().destroy();

        controller.pause();
        // Pausing, delivering the result and then resuming follows the order in which a device
        // returns from another activity.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        controller.resume();
        waitFor(() -> subscribed() > before);
        DetailFragment detail = (DetailFragment) activity.getSupportFragmentManager().findFragmentByTag("current");
        assertTrue(detail.getTextView(R.id.code).getText().toString().contains("OK012"));
    }

    @Test
    public void passesThatCannotBeFollowedShowTheirToast() {
        launch();
        // Text that is not a boarding pass is rejected at once.
        activity.parseBoardingPass("HELLO");
        assertEquals(activity.getString(R.string.scan_NotValidCode), ShadowToast.getTextOfLatestToast());
        // A pass whose leg does not start in PRG is rejected without a lookup.
        activity.parseBoardingPass(pass(leg("VIE", "CDG", "OS", "712", "")));
        assertEquals(activity.getString(R.string.scan_FlightNotInPRG), ShadowToast.getTextOfLatestToast());
        activity.parseBoardingPass(pass(leg("PRG", "CDG", "XX", "999", "")));
        // An unknown PRG flight is looked up in the background, so the toast comes later: it
        // starts with the airline and number joined and ends with the not-found text.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("XX999 "));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.scan_NotFound)));
    }
}
