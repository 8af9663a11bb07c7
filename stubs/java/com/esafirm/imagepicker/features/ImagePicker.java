// Stand-in for com.esafirm.android:image-picker (not served here). The camera is a device: start()
// sends the system ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT naming a new file, and a RESULT_OK for
// that request yields an Image with that file's path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.IOException;

public class ImagePicker {
    public static final int RC_CAMERA = 2000;
    /** The file the last capture was asked to write; the camera's result does not name it. */
    private static String capturePath;

    public static ImagePicker cameraOnly() {
        return new ImagePicker();
    }

    public void start(Activity activity) {
        try {
            File file = File.createTempFile("IMG_", ".png", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            capturePath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, RC_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_CAMERA && resultCode == Activity.RESULT_OK && capturePath != null;
    }

    /**
     * The data argument is ignored in this stub, which returns the path saved by start; the
     * library reads the picked images from the result intent.
     */
    public static Image getFirstImageOrNull(Intent data) {
        return capturePath == null ? null : new Image(capturePath);
    }
}
