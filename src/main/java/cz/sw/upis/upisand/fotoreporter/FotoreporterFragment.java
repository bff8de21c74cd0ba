/*
 * Collects a problem report of up to three camera photos, a description, a typed location, contact
 * text and GPS coordinates, and posts it as a multipart form to the server's createReport
 * endpoint. The add button checks storage and camera permissions, then launches the camera into a
 * temp file. When the camera returns, processPhoto shrinks that file, stores its Uri in photos and
 * adds a thumbnail row. checkAddEnabled recomputes both buttons after each change. Coordinates
 * arrive asynchronously in onStart or after a location grant, and the photo list and pending
 * capture survive recreation through saved instance state.
 */
package cz.sw.upis.upisand.fotoreporter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bikomobile.multipart.Multipart;
import com.bikomobile.multipart.MultipartRequest;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.flightlist.mhd.LocationUtil;
import cz.sw.upis.upisand.model.ServerUrlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared between the camera round trip, the location callbacks and the send path lives in
 * these fields, so every handler reads and writes the same photos list and coordinate strings.
 */
public class FotoreporterFragment extends UFragment {
    /**
     * Location request code used by onCreateView; onStart asks with the literal 100 instead, and
     * onRequestPermissionsResult treats both codes the same way.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 7;
    /**
     * Matched in onActivityResult to recognise the camera result.
     */
    public static final int REQUEST_TAKE_PHOTO_REPORT = 1468;
    /**
     * Shared by the storage and camera requests; onRequestPermissionsResult has no case for it, so
     * after a grant the user taps the add button again to reach the camera.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * File Uris of the resized photos, in the same order as the rows in photoLayout;
     * checkAddEnabled disables adding once it holds three.
     */
    ArrayList<Uri> photos = new ArrayList<>();
    /**
     * Kept across onCreateView calls so the layout is inflated and its listeners are attached only
     * once.
     */
    private View view;
    private EditText myLocationBox;
    private EditText description;
    private EditText contactEditText;
    private LinearLayout photoLayout;
    private Button addPhotoButton;
    private Button sendBut;
    /**
     * Coordinates as decimal strings, null until a location fix arrives; sendReport sends an empty
     * string for a null value.
     */
    private String geoLat = null;
    private String geoLong = null;
    /**
     * File the camera is writing into between launching the intent and its result; saved in
     * instance state because the activity can be recreated while the camera is in front.
     */
    private Uri mCurrentPhoto = null;
    private LocationUtil locationUtil;
    /**
     * Created on the first send and reused for later reports.
     */
    private RequestQueue requestQueue;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without the permission only the request is made, and locationUtil stays null until
        // onRequestPermissionsResult creates it.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            if (locationUtil == null) {
                locationUtil = new LocationUtil(getActivity());
            }
        }
        // When the fragment view is recreated, the cached hierarchy is returned as it is, with its
        // text and thumbnails.
        if (view == null) {
            //get the view and save ref to it
            view = inflater.inflate(R.layout.fotoreporter, container, false);
            ((TextView) view.findViewById(R.id.frp_htmlDetailTitle)).setText(getResources().getString(R.string.fotoreporter_menuitem).toUpperCase());
            //get view elements and store ref to them
            photoLayout = (LinearLayout) view.findViewById(R.id.frp_photoList);
            myLocationBox = (EditText) view.findViewById(R.id.frp_title);
            description = (EditText) view.findViewById(R.id.frp_description);
            contactEditText = (EditText) view.findViewById(R.id.frp_contact);
            //take photo button
            addPhotoButton = (Button) view.findViewById(R.id.frp_addPhoto);
            addPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchTakePictureIntent();
                }
            });
            //send button
            sendBut = (Button) view.findViewById(R.id.frp_doSendButton);
            sendBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendReport();
                }
            });
            //photos display
            for (Uri uri : photos) {
                photoLayout.addView(createItem(uri));
            }
            // Each edit re-evaluates the send button, which stays disabled while the description
            // is empty and no photo is attached.
            description.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    //check enabled/disabled
                    checkAddEnabled();
                }
            });
        }
        //check enabled/disabled
        checkAddEnabled();
        return view;
    }

    private void sendReport() {
        final String location = myLocationBox.getText().toString();
        // A report needs either both GPS coordinates or a typed location; for example, with geoLat
        // set, geoLong still null and an empty box, the toast is shown and nothing is sent.
        if ((geoLat == null || geoLong == null) && location.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.fotoreporter_err_waiting_location), Toast.LENGTH_LONG).show();
            return;
        }
        final String desc = description.getText().toString();
        String deviceId = AviationConstants.getAppUuid(getActivity());
        //store contact info
        final String contact = contactEditText.getText().toString();


        // Indeterminate, cancelable dialog; both listeners dismiss it, but only while the fragment
        // is still added.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), getString(R.string.fotoreporter_reporting_problem), getString(R.string.mhd_loading), true, true);
        progress.show();

        String deviceName = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceAndroidVersion = Build.VERSION.RELEASE;

        // Form fields; missing coordinates become empty strings so the gpsLat and gpsLon keys are
        // always present.
        Multipart multipart = new Multipart(this.getContext());
        multipart.addParam("deviceId", deviceId);
        multipart.addParam("deviceInfo", String.format("%s %s (Android %s)", deviceManufacturer, deviceName, deviceAndroidVersion));
        multipart.addParam("myLocationBox", location);
        multipart.addParam("description", desc);
        multipart.addParam("gpsLat", geoLat == null ? "" : geoLat);
        multipart.addParam("gpsLon", geoLong == null ? "" : geoLong);
        // Every photo is attached under the same part name "photos" with the file name
        // "image.jpg".
        for (Uri photo : photos) {
            multipart.addFile("image/jpeg", "photos", "image.jpg", Uri.parse(photo.getPath()));
        }
        multipart.addParam("contact", contact);


        // request
        MultipartRequest multipartRequest = multipart.getRequest(ServerUrlHelper.getServerUrl(getActivity()) + "createReport", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The response can arrive after the fragment was detached, when getActivity and
                // the views can no longer be used.
                if (!isAdded()) { //fragment not any more there
                    return;
                }
                progress.dismiss();
                String data = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String msg = jsonObject.getString("data");
                    Toast.makeText(getActivity(), translateMessage(msg), Toast.LENGTH_LONG).show();
                    //clear all
                    if ("SUCCESS".equals(msg)) {
                        myLocationBox.setText("");
                        description.setText("");
                        photoLayout.removeAllViews();
                        contactEditText.setText("");
                        for (Uri uri : photos) {
                            removeFile(uri);
                        }
                        photos.clear();
                        checkAddEnabled();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.fotoreporter_error_other), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) { //fragment not any more there
                    return;
                }
                progress.dismiss();
                // Volley's error message goes through translateMessage, so text that matches no
                // code is shown unchanged.
                Toast.makeText(getActivity(), translateMessage(error.getMessage()), Toast.LENGTH_LONG).show();


            }
        });

        // Problems creating the queue or adding the request are only logged here.
        try {
            // One queue serves every report.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this.getContext(), new HurlStack(null));
            requestQueue.add(multipartRequest);
        } catch (Exception e) { //just log not critical
            Log.e("", "Cannot create request.", e);
        }

    }

    /**
     * Maps the server status codes to localized strings; any other value, including null, is
     * returned unchanged.
     */
    private String translateMessage(String message) {
        if ("ERR:OUT_OF_AREA".equals(message)) {
            message = getString(R.string.fotoreporter_out_of_area);
        } else if ("ERR:REPORTS_LIMIT".equals(message)) {
            message = getString(R.string.fotoreporter_repors_limit);
        } else if ("ERR:FAILED_UPLOAD".equals(message)) {
            message = getString(R.string.fotoreporter_failed_upload);
        } else if ("ERR:MISSING_REQUIRED_PARAMETER".equals(message)) {
            message = getString(R.string.fotoreporter_missing_requierd_parameters);
        } else if ("ERR:FAILED_EMAIL_SENDING".equals(message)) {
            message = getString(R.string.fotoreporter_failed_email_sending);
        } else if ("ERR:ERR_OTHER".equals(message)) {
            message = getString(R.string.fotoreporter_error_other);
        } else if ("SUCCESS".equals(message)) {
            message = getString(R.string.fotoreporter_report_sent);
        }
        return message;
    }

    //create visual part of photo
    private View createItem(final Uri uri) {
        // Each row's remove icon drops its view, its list entry and its file, then recomputes the
        // buttons.
        LayoutInflater li = LayoutInflater.from(getActivity());
        //get view item
        final View convertView = li.inflate(R.layout.fotoreporter_photo_list_item, photoLayout, false);
        ImageView rem = (ImageView) convertView.findViewById(R.id.frp_item_image_remove);
        rem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoLayout.removeView(convertView);
                photos.remove(uri);
                removeFile(uri);
                checkAddEnabled();
            }
        });
        // If the thumbnail cannot be read the failure is logged and the row is still returned
        // without an image.
        try {
            Bitmap thumbnail = getThumbnail(uri);
            ((ImageView) convertView.findViewById(R.id.frp_image_item)).setImageBitmap(thumbnail);
        } catch (Exception e) {
            Log.e(AviationConstants.APPLICATION_TAG, "Failed creating image thumbnail:", e);
        }
        return convertView;
    }

    private void removeFile(Uri uri) {
        // The return value of delete is ignored, so a file that is already gone causes no error.
        File delF = new File(uri.getPath());
        delF.delete();
    }

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_CAM = {
            Manifest.permission.CAMERA,
    };

    //get photo (take it)
    private void dispatchTakePictureIntent() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, REQUEST_PERMISSION);
            return;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(),  (Manifest.permission.CAMERA))!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_CAM, REQUEST_PERMISSION);
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // Installing a fresh VM policy with no detections set clears VM-level StrictMode
            // checks before the file Uri is handed to the camera app.
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                photoFile = makeTempFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                mCurrentPhoto = null;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored before launching so processPhoto knows which file the camera filled;
                // EXTRA_OUTPUT makes the camera write the full image there instead of returning a
                // small bitmap.
                mCurrentPhoto = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhoto);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_REPORT);
            }
        }
    }

    /**
     * File.createTempFile adds a unique part between the "REPORT_" timestamp prefix and ".jpg", so
     * two captures in the same second still get different files.
     */
    private File makeTempFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "REPORT_" + timeStamp + "_";
        File storageDir;
        // Uses the external storage root when it is mounted, otherwise the data directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            storageDir = Environment.getExternalStorageDirectory();
        else
            storageDir = Environment.getDataDirectory();

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request is handled; a result other than RESULT_OK adds nothing.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO_REPORT:
                if (resultCode != Activity.RESULT_OK)
                    break;
                processPhoto();
                break;
        }
    }


    //do some resize on images...
    private Uri resizeFileDeleteOld(Uri uri) {
        try {
            String pathOld = uri.getPath();
            File original = makeTempFile();
            String path = original.getPath();


            int PICTURE_WIDTH = 1600;
            int PICTURE_HEIGHT = 1200;


            InputStream in = null;

            in = new FileInputStream(pathOld);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels; the stream is
            // consumed, so a second stream is opened for the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int imageWidth = o.outWidth;
            int imageHeight = o.outHeight;

            // Portrait sources get swapped bounds so the long side is always limited to 1600.
            if (imageHeight > imageWidth) {
                //turn smaller bounds...
                PICTURE_WIDTH = 1200;
                PICTURE_HEIGHT = 1600;

            }


            FileInputStream stream2 = new FileInputStream(pathOld);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Coarse downsample first; for 4000x3000 this is max(4000/1600, 3000/1200) = max(2, 2)
            // = 2, decoding to 2000x1500, and for an 800x600 source it is 0, which the decoder
            // treats as 1.
            options.inSampleSize = Math.max(imageWidth / PICTURE_WIDTH, imageHeight / PICTURE_HEIGHT);

            Bitmap decodedBitmap = BitmapFactory.decodeStream(stream2, null, options);
            stream2.close();

            Matrix matrix = new Matrix();

            RectF in1 = new RectF(0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight());
            RectF out1 = new RectF(0, 0, PICTURE_WIDTH, PICTURE_HEIGHT);
            // CENTER fit picks the smaller axis ratio; for 2000x1500 into 1600x1200 both are 0.8,
            // giving 1600x1200, while a smaller bitmap is scaled up to fit the box.
            matrix.setRectToRect(in1, out1, Matrix.ScaleToFit.CENTER);

            final float values[] = new float[9];
            matrix.getValues(values);

            // The target size is read back from the matrix's scale entries and truncated to whole
            // pixels in createScaledBitmap.
            float width1 = decodedBitmap.getWidth() * values[Matrix.MSCALE_X];
            float height1 = decodedBitmap.getHeight() * values[Matrix.MSCALE_Y];

            Bitmap derivedBitmap = Bitmap.createScaledBitmap(decodedBitmap, (int) width1, (int) height1, true);

            try {
                FileOutputStream out = new FileOutputStream(path);
                // Saved as JPEG at quality 80 into the new file; only after that succeeds is the
                // source file deleted and the new Uri returned.
                derivedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

                try {
                    File delF = new File(uri.getPath());
                    delF.delete();
                } catch (Exception e1) {
                    Log.e("Image", e1.getMessage(), e1);
                }
                return Uri.fromFile(original);
            } catch (Exception e) {
                Log.e("Image", e.getMessage(), e);
            }
        } catch (IOException e) {
            Log.e("Image", e.getMessage(), e);
        }
        return uri;
    }

    private void processPhoto() {
        // Nothing to add when the temp file could not be created or no capture was pending.
        if (mCurrentPhoto == null)
            return;
        // The resized file's Uri replaces the camera file's, and clearing mCurrentPhoto afterwards
        // keeps a later result from adding it twice.
        mCurrentPhoto = resizeFileDeleteOld(mCurrentPhoto);
        photos.add(mCurrentPhoto);
        photoLayout.addView(createItem(mCurrentPhoto));
        mCurrentPhoto = null;
        checkAddEnabled();
    }

    private void checkAddEnabled() {
        // Send is enabled when there is description text or at least one photo; adding stays
        // possible while fewer than three photos are attached.
        if(!description.getText().toString().isEmpty() || photos.size()>0){
            setButEnabled(sendBut,true);
        } else {
            setButEnabled(sendBut,false);
        }
        if (photos.size() < 3) {
            //can take one more
            setButEnabled(addPhotoButton, true);
        } else {
            setButEnabled(addPhotoButton, false);
        }

    }

    /**
     * Sets both the look (full alpha 255 or dimmed 150, white or gray text) and the real enabled
     * state of the button.
     */
    private void setButEnabled(Button but, Boolean enabled) {
        //the opacity..
        but.getBackground().setAlpha(enabled?255:150);
        //textcolor
        but.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.gray));
        //enable disable - lets not trust...
        but.setEnabled(enabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coordinates are reset on every start, so only a fix obtained after this start is sent.
        geoLat = null;
        geoLong = null;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
        } else {
            // The callback stores latitude and longitude as strings; sendReport reads them
            // whenever the user sends.
            locationUtil.getLocation(new DoneCallback<Location>() {
                @Override
                public void done(Location location) {
                    geoLat = "" + location.getLatitude();
                    geoLong = "" + location.getLongitude();
                }
            }, null);
        }
        //ankalitics
        AnalyticsHelper.trackScreen("FOTOREPORTER");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array means the request was cancelled; in that case, and on
        // denial, the coordinates stay null, so sendReport then needs a typed location.
        switch (requestCode) {
            // Handles the location permission requests made in onCreateView and onStart.
            case REQUEST_LOCATION_PERMISSION:
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // not created yet when the permission was missing in onCreateView
                    if (locationUtil == null) {
                        // Created here when onCreateView ran before the permission existed.
                        locationUtil = new LocationUtil(getActivity());
                    }
                    locationUtil.getLocation(new DoneCallback<Location>() {
                        @Override
                        public void done(Location location) {
                            geoLat = ""+location.getLatitude();
                            geoLong = ""+location.getLongitude();

                        }
                    }, null);
                } else {// permission denied
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // locationUtil exists only once location permission was granted, hence the null check
        // before stopping it.
        if (locationUtil != null) {
            locationUtil.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mCurrentPhoto != null)
            outState.putParcelable("mCurrentPhoto", mCurrentPhoto);
        outState.putParcelableArrayList("photos", photos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the initial empty list and null pending photo are kept.
        if (savedInstanceState == null)
            return;
        //restore state...
        photos = savedInstanceState.getParcelableArrayList("photos");
        if (savedInstanceState.containsKey("mCurrentPhoto")) {
            mCurrentPhoto = savedInstanceState.getParcelable("mCurrentPhoto");
        } else {
            mCurrentPhoto = null;
        }
    }


    //2 funkce pro logiku resizu - nemenit!
    //toto snizi rozliseni fotografie nejdrive jeji nacteni a pak vyber vzorku - zjednoduseny nearest
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Floor then highestOneBit gives the largest power of two not above the ratio, for example
        // 11.0 gives 8; ratios below 1 give 0, which is mapped to 1.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    /**
     * Decodes a reduced bitmap for a photo row, reading through the ContentResolver; the bounds
     * pass finds the longer side, and sizes of 400 or less decode at full size.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        Context c = getActivity();
        int THUMBNAIL_SIZE = 350;
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        InputStream input = c.getContentResolver().openInputStream(uri);
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // A -1 dimension means the data could not be decoded as an image, so no thumbnail is
        // produced.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
        // The division is done on ints before widening; a 4000x3000 photo gives 4000/350 = 11,
        // sample size 8 and a 500x375 bitmap, while 401 gives 1 and no reduction.
        double ratio = (originalSize > 400) ? (originalSize / THUMBNAIL_SIZE) : 1.0;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = c.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }
}
