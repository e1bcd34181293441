/*
 * Receives a loaded bitmap, or null when loading failed.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.graphics.Bitmap;

public interface BitmapManagerCallback {
    void onTaskFinishedBitmap(Bitmap bitmap);
}
