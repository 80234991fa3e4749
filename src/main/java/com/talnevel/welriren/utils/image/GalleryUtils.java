/*
 * Starts the system image picker for a result, with no state of its own.
 */
package com.talnevel.welriren.utils.image;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the system picker for an image; the picked Uri comes back in the result's data.
 */
public final class GalleryUtils {

    private GalleryUtils() {
    }

    public static void startGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The reply reaches the activity's onActivityResult with this requestCode, so it must
        // differ from the codes of the activity's other requests.
        activity.startActivityForResult(intent, requestCode);
    }
}
