package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera, gallery and crop activities; results come back to the caller's
 * onActivityResult under the given request code.
 */
public class CldPhotoHelper {

    /** Takes a photo into the file at output. */
    public static void takePhoto(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks an image from the gallery; the result's data is its Uri. */
    public static void startPhotoPick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks an image and crops it at the given aspect and size into the file at output. */
    public static void pickAndCropPhoto(Activity activity, Uri output, int aspectX, int aspectY,
            int outputX, int outputY, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        putCrop(intent, output, aspectX, aspectY, outputX, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops the image at uri in place. */
    public static void cropImageUri(Activity activity, Uri uri, int aspectX, int aspectY,
            int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        putCrop(intent, uri, aspectX, aspectY, outputX, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops the image at src into the file at dst, keeping the picked size. */
    public static void startCrop(Activity activity, Uri src, Uri dst, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void putCrop(Intent intent, Uri output, int aspectX, int aspectY, int outputX,
            int outputY) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }
}
