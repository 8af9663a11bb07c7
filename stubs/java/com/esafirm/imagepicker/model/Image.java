// Stand-in for com.esafirm.android:image-picker (not served here). The camera is a device: start()
// sends the system ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT naming a new file, and a RESULT_OK for
// that request yields an Image with that file's path.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    /**
     * Path only, unlike the library's Image, which also carries an id and a name.
     */
    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
