package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.util.NoSuchElementException;

/**
 * Methods to resize images and image views. Can be used in the event the source
 * image is much larger than {@link ImageView} to avoid memory exceptions.
 */
public class ImageResize {
    /**
     * Scale an image "inside" of a view and keep the image aspect ratio.
     * @param imageView The view to resize.
     * @param paddingPx The padding in pixels to remove from the target width and height
     * @throws NoSuchElementException If imageView doesn't contain an image (bitmap)
     */
    public static void scaleAspectFitImageView(ImageView imageView, int paddingPx)
            throws NoSuchElementException {
        if (imageView == null) {
            throw new IllegalArgumentException("Cannot scale image in a null imageView");
        }

        Bitmap bm;

        // Any failure here becomes NoSuchElementException, for example a null drawable or a
        // drawable that is not a BitmapDrawable.
        try {
            bm = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        } catch (Exception e) {
            throw new NoSuchElementException("Cannot find bitmap on given view");
        }

        if (bm == null) {
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        Log.d(ImageResize.class.getSimpleName(), "Initial width (with padding): " + bmWidth);
        Log.d(ImageResize.class.getSimpleName(), "Initial height (with padding): " + bmHeight);

        // Padding is clamped to the view size, so the target is never negative. For example, a
        // 100px view with 150px padding gives a target of 0. The view must already be laid out,
        // because getWidth() is 0 before layout.
        int targetWidth = imageView.getWidth() - Math.min(paddingPx, imageView.getWidth());
        int targetHeight = imageView.getHeight() - Math.min(paddingPx, imageView.getHeight());

        Log.d(ImageResize.class.getSimpleName(), "Target width: " + targetWidth);
        Log.d(ImageResize.class.getSimpleName(), "Target height: " + targetHeight);

        // Nothing can be fitted into an empty target, so the image is left as it is.
        if (targetWidth <= 0 || targetHeight <= 0) {
            return;
        }

        // The smaller ratio is used so the whole image fits inside the view. For example, a
        // 1000x500 bitmap in a 300x300 target gives ratios 0.3 and 0.6, so the scale is 0.3 and
        // the result is 300x150.
        float wRatio = targetWidth / (float) bmWidth;
        float hRatio = targetHeight / (float) bmHeight;
        float scale = Math.min(wRatio, hRatio);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // This creates a new bitmap and leaves the original untouched. Filtering smooths the
        // scaled pixels.
        Bitmap resized = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
        imageView.setImageBitmap(resized);

        Log.d(ImageResize.class.getSimpleName(), "Final width: " + resized.getWidth());
        Log.d(ImageResize.class.getSimpleName(), "Final height: " + resized.getHeight());
    }

    public static void scaleAspectFitImageView(ImageView imageView) throws NoSuchElementException {
        scaleAspectFitImageView(imageView, 0);
    }

    public static int dpToPx(Context c, int dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // For example, 10dp at density 2.0 gives 20px.
        return Math.round(dp * density);
    }
}
