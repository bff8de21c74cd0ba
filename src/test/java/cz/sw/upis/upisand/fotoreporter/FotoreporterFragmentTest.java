/*
 * Exercises the photo report screen under Robolectric against the test server held by AppTestBase.
 * open() grants the camera, storage and fine location permissions, marks external storage mounted
 * and registers an activity for ACTION_IMAGE_CAPTURE before launching, then opens the fotoreporter
 * content and returns the fragment tagged "current". takePhoto() plays the camera's part by
 * writing a JPEG to the file named in the capture intent that the add button starts. Each test
 * presses send, waits for the outcome toast and reads what the server stored through
 * server.reports().
 */
package cz.sw.upis.upisand.fotoreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.sw.upis.upisand.AppTestBase;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.MobileContentCache;

public class FotoreporterFragmentTest extends AppTestBase {
    /**
     * The setup comes before launch() so that the screen finds the permissions held and a camera
     * resolvable from its first start.
     */
    private FotoreporterFragment open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        launch();
        activity.openContent(MobileContentCache.fotoreporter);
        // Idling runs the queued fragment transaction; without it findFragmentByTag may find
        // nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (FotoreporterFragment) activity.getSupportFragmentManager().findFragmentByTag("current");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * The EXTRA_OUTPUT Uri is the file the fragment chose, so a 40x30 JPEG at quality 90 is
     * written there and RESULT_OK comes back with null data; the fragment has to find the photo in
     * that file.
     */
    private void takePhoto() throws Exception {
        view(R.id.frp_addPhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void sendPostsDescriptionPlaceAndPhotosThenClearsTheForm() throws Exception {
        FotoreporterFragment fragment = open();
        for (int i = 0; i < 3; i++) {
            takePhoto();
        }
        assertFalse(view(R.id.frp_addPhoto).isEnabled());
        File third = new File(fragment.photos.get(2).getPath());
        assertTrue(third.exists());
        ((ViewGroup) view(R.id.frp_photoList)).getChildAt(2).findViewById(R.id.frp_item_image_remove).performClick();
        assertFalse(third.exists());
        assertTrue(view(R.id.frp_addPhoto).isEnabled());

        // Kept to show that a successful send also deletes the remaining photo files.
        File first = new File(fragment.photos.get(0).getPath());
        type(R.id.frp_title, "Gate B5");
        type(R.id.frp_description, "Broken bench");
        // The new report is read at the list's size before sending, so reports the server already
        // holds do not matter.
        int before = server.reports().size();
        view(R.id.frp_doSendButton).performClick();
        String sent = activity.getString(R.string.fotoreporter_report_sent);
        // Sending is asynchronous, and the success toast marks the end of the round trip.
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> report = server.reports().get(before);
        // The title field travels as myLocationBox.
        assertEquals("Gate B5 Broken bench", report.get("myLocationBox") + " " + report.get("description"));
        // The server stores a second file field under "photos#2"; only the two photos left after
        // the removal are sent.
        assertTrue(report.get("photos") instanceof byte[] && report.get("photos#2") instanceof byte[]);
        assertFalse(report.containsKey("photos#3"));
        assertEquals("", text(R.id.frp_title) + text(R.id.frp_description));
        assertEquals(0, ((ViewGroup) view(R.id.frp_photoList)).getChildCount());
        assertFalse(first.exists());
    }

    @Test
    public void locationGrantedOnTheFirstOpeningIsSentWithTheReport() {
        // This fix lies inside the server's AREA (latitude 50.08 to 50.13, longitude 14.20 to
        // 14.32), so the report is not refused as out of area. open() is not used here, so the
        // permission is still missing and the screen requests it on opening.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.1008);
        fix.setLongitude(14.26);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        launch();
        activity.openContent(MobileContentCache.fotoreporter);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Whatever the screen asked for is granted, then delivered with request code 7 and a
        // single result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A device answers the first of the two requests, the one the view made, and cancels the other.
        activity.onRequestPermissionsResult(7, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Cycling back to resumed lets the screen act on the granted permission, and the report
        // then carries the fix above.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With coordinates the server needs no myLocationBox, so the title stays empty.
        type(R.id.frp_description, "Broken bench");
        int before = server.reports().size();
        view(R.id.frp_doSendButton).performClick();
        String sent = activity.getString(R.string.fotoreporter_report_sent);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast())); // the answer too, so none reaches the next test
        assertEquals("50.1008 14.26", server.reports().get(before).get("gpsLat") + " " + server.reports().get(before).get("gpsLon"));
    }

    @Test
    public void sendWaitsForALocationAndShowsTheServersErrorTranslated() {
        // open() grants location but sets no last known fix, so the screen has no coordinates.
        open();
        type(R.id.frp_description, "Broken bench");
        view(R.id.frp_doSendButton).performClick();
        assertEquals(activity.getString(R.string.fotoreporter_err_waiting_location), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no progress: nothing sent

        // A title lets the send go out without coordinates. With an empty description and no
        // photo, the server answers ERR:MISSING_REQUIRED_PARAMETER, and the screen shows it as the
        // translated missing-parameters text.
        type(R.id.frp_description, "");
        type(R.id.frp_title, "Gate B5");
        view(R.id.frp_doSendButton).performClick();
        String missing = activity.getString(R.string.fotoreporter_missing_requierd_parameters);
        waitFor(() -> missing.equals(ShadowToast.getTextOfLatestToast()));
    }
}
