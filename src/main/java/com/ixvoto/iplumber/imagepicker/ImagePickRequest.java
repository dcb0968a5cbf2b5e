/*
 * Launches the system content chooser for images and, when the activity forwards the reply, copies
 * the chosen content into a new file under the app's cache folder. The callback set through
 * result() must be in place before a reply arrives, because each handled reply ends in onSuccess
 * or onFail. Replies carrying another request code return at once and the callback is not called.
 * A cancelled chooser or a reply without a URI reports onFail("No image picked").
 */
package com.ixvoto.iplumber.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system image picker: ImagePickRequest.with(activity).result(r).allowCropping(false)
 * .request(). The activity forwards onActivityResult; the picked image is copied to the app's
 * cache folder and handed to the result.
 */
public class ImagePickRequest {

    /**
     * The activity must hand this same code back through onActivityResult, or the reply is
     * ignored.
     */
    public static final int REQUEST_CODE = 9162;

    private final Activity activity;
    private ImagePickResult result;

    private ImagePickRequest(Activity activity) {
        this.activity = activity;
    }

    public static ImagePickRequest with(Activity activity) {
        return new ImagePickRequest(activity);
    }

    public ImagePickRequest result(ImagePickResult result) {
        this.result = result;
        return this;
    }

    /**
     * Cropping is not offered: the image comes back as picked, so only false is honoured.
     */
    public ImagePickRequest allowCropping(boolean cropping) {
        return this;
    }

    public void request() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Choose a picture"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            result.onFail("No image picked");
            return;
        }
        Uri uri = data.getData();
        // The extension comes from the content resolver's MIME type first, then from the URI text;
        // if both give nothing, "jpg" is used, so an image/png reply becomes
        // "picked_<millis>.png".
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + "."
                + (extension == null || extension.isEmpty() ? "jpg" : extension));
        // Try-with-resources closes both streams whether or not copying succeeds; any exception,
        // including a null input stream, ends in onFail with no onSuccess.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            result.onFail("Could not read the picked image: " + e.getMessage());
            return;
        }
        result.onSuccess(new ImagePicRequestResultData(file.getAbsolutePath()));
    }
}
