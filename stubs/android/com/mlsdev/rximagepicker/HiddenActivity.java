/*
 * Stand-in for the RxImagePicker library (com.mlsdev.rximagepicker), which is not served here.
 * Only what the app calls; written from the app's callers.
 */
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Invisible activity that sends the picture request for RxImagePicker and gives back the answer.
 * Camera: ACTION_IMAGE_CAPTURE writes into a new MediaStore image entry, whose Uri is the answer.
 * Gallery: ACTION_GET_CONTENT for image/*, whose result data is the answer.
 */
public class HiddenActivity extends Activity {

    static final String EXTRA_SOURCE = "source";
    private static final String KEY_CAMERA_URI = "camera_uri";
    private static final int REQUEST_IMAGE = 1;

    // Where the camera writes its picture; null for the gallery.
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The request is already out; only its answer is still to come.
            mCameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI);
            return;
        }

        Intent request;
        if (getIntent().getSerializableExtra(EXTRA_SOURCE) == Sources.CAMERA) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            request.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            request = new Intent(Intent.ACTION_GET_CONTENT);
            request.setType("image/*");
        }
        startActivityForResult(request, REQUEST_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CAMERA_URI, mCameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = null;
        if (resultCode == RESULT_OK) {
            picked = mCameraUri != null ? mCameraUri : data.getData();
        } else if (mCameraUri != null) {
            // Cancelled: the empty entry made for the camera is removed again.
            getContentResolver().delete(mCameraUri, null, null);
        }
        finish();
        RxImagePicker.onImagePicked(picked);
    }
}
