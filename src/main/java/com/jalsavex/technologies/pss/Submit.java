/*
 * Takes one photo with a front-camera hint through the system camera app, shows it and keeps it as
 * Base64 PNG text in image. The image button checks camera permission, asking for it when missing,
 * then launches the capture; onActivityResult receives the bitmap, and the button reappears when
 * no camera app exists or the capture is cancelled.
 */
package com.jalsavex.technologies.pss;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class Submit extends AppCompatActivity {
    ImageView btnimage;
    String image, bankname, bankaddress, bankemail;
    ImageView imageView;
    String location_id, site_id, token,userid, banklatitude, banklogitude;

    Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        btnimage = findViewById(R.id.btnsubmit_img);
        imageView = findViewById(R.id.iv_submit_img);
        btnimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkpermission();
            }
        });
    }

    /**
     * Matched in onActivityResult; Picture_Post uses the same value, but each activity receives
     * only its own results.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 12;

    private void dispatchTakePictureIntent() {
        // Hidden before launching so it cannot start a second capture while the camera app is
        // open.
        btnimage.setVisibility(View.GONE);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture action defines none of these three keys, so whether the front lens opens
        // depends on the camera app reading one of them.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        // Starts only if some app handles the capture intent; else the button comes back.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            btnimage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            btnimage.setVisibility(View.GONE);
            // With no EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the
            // "data" extra, so this image is low resolution.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(imageBitmap);
            imageView.setVisibility(View.VISIBLE);
            // Encoding runs here on the UI thread, unlike the background task in Picture_Post.
            image = encodeTobase64(imageBitmap);
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // Cancelled: the button comes back for another try.
            btnimage.setVisibility(View.VISIBLE);
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 90 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static final int camera_request_code = 931;

    private boolean mCamera_permissiongrannted = false;


    private void checkpermission() {


        // Only CAMERA is checked here, yet a missing grant asks for both permissions together.
        String[] permission = {CAMERA, WRITE_EXTERNAL_STORAGE};

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                CAMERA) == PackageManager.PERMISSION_GRANTED

                ) {
            mCamera_permissiongrannted = true;
            dispatchTakePictureIntent();
        } else {
            ActivityCompat.requestPermissions(this, permission, camera_request_code);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mCamera_permissiongrannted = false;

        switch (requestCode) {
            case camera_request_code: {
                // An empty result array, as when the request is interrupted, launches nothing.
                if (grantResults.length > 0) {
                    // Only CAMERA decides; the system camera needs no storage permission.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i].equals(CAMERA)) {
                            mCamera_permissiongrannted = false;
                            return;
                        }
                    }
                    mCamera_permissiongrannted = true;

                    dispatchTakePictureIntent();
                }
            }
        }
    }
}
