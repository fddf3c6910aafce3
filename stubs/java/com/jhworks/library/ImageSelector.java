/*
 * Stand-in for com.jhworks.library.ImageSelector (the ImageSelect image picker, not served by a
 * registry): opens ImageSelectorActivity, which lists the image files on this device and hands back
 * the chosen paths under "select_result", or, with openCameraOnly, takes one photo with the camera.
 */
package com.jhworks.library;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    private boolean multi;
    private ArrayList<String> origin;
    private boolean showCamera;
    private int count = 9;
    private boolean cameraOnly;
    private int spanCount = 3;

    public static ImageSelector create() {
        return new ImageSelector();
    }

    public ImageSelector multi() {
        multi = true;
        return this;
    }

    public ImageSelector origin(ArrayList<String> paths) {
        origin = paths;
        return this;
    }

    public ImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImageSelector count(int max) {
        count = max;
        return this;
    }

    public ImageSelector openCameraOnly(boolean only) {
        cameraOnly = only;
        return this;
    }

    public ImageSelector spanCount(int columns) {
        spanCount = columns;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("multi", multi);
        intent.putStringArrayListExtra("origin", origin);
        intent.putExtra("showCamera", showCamera);
        intent.putExtra("count", multi ? count : 1);
        intent.putExtra("cameraOnly", cameraOnly);
        intent.putExtra("spanCount", spanCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
