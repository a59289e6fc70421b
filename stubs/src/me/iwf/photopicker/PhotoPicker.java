package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the photo picker library; the gallery itself is the host's.
 * start() hands an image pick request to the platform; the answer expected back (RESULT_OK) holds
 * the chosen file paths as a String ArrayList under KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");

        public PhotoPickerBuilder setPhotoCount(int count) {
            intent.putExtra("MAX_COUNT", count).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean show) {
            intent.putExtra("SHOW_CAMERA", show);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean show) {
            intent.putExtra("SHOW_GIF", show);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            intent.putExtra("PREVIEW_ENABLED", enabled);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            // This stub sends a plain ACTION_PICK request to whatever app on the device handles
            // it, unlike the library, whose builder opens the library's own picker activity.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
