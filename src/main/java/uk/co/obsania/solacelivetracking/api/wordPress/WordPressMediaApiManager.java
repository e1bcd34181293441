/*
 * Finds one image for a post and delivers it as a Bitmap to a callback on the main thread, caching
 * results per post in a static map. On a cache miss, fetchMedia runs WordPressMediaTask for the
 * post's id, and the task's finish callback passes the parsed list to onMediaFetched. That method
 * picks a PNG or JPEG attachment and a size URL, downloads the image on a background thread, and
 * posts both the cache write and the callback to the main looper. The callback is not called when
 * no image qualifies or the download throws.
 */
package uk.co.obsania.solacelivetracking.api.wordPress;

import app.geofence.BitmapLoader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.obsania.solacelivetracking.model.WordPressMedia;
import uk.co.obsania.solacelivetracking.model.WordPressSolacePost;

public class WordPressMediaApiManager {


    public interface WordPressImageApiCallback {
        void didFetchImage(Bitmap bitmap);
    }

    /**
     * Keyed by post, so hits depend on the post's equals and hashCode; this class only adds
     * entries and never removes them.
     */
    private static final HashMap<WordPressSolacePost, Bitmap> imageCache = new HashMap<>();

    public static void fetchMedia(final WordPressSolacePost post, final WordPressImageApiCallback callback) {
        Bitmap cachedBitmap = imageCache.get(post);
        if (cachedBitmap != null) {
            // A cache hit is still delivered through the main looper, so callers get the same
            // asynchronous ordering as after a fresh fetch.
            new Handler(Looper.getMainLooper()).post(() -> callback.didFetchImage(cachedBitmap));
            return;
        }

        // We need to fetch the media before its cached
        try {
            WordPressMediaTask mediaTask = new WordPressMediaTask(post.getId());
            // The error argument is ignored; if the task never parsed a response, getMedias
            // returns its initial empty list and onMediaFetched returns without calling back.
            mediaTask.setCallback((callbackTask, e) -> {
                WordPressMediaTask task = (WordPressMediaTask) callbackTask;
                onMediaFetched(post, task.getMedias(), callback);
            });
            mediaTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onMediaFetched(WordPressSolacePost post, List<WordPressMedia> mediaList, WordPressImageApiCallback callback) {
        // This is a hunt for the optimal image
        ArrayList<String> mediaTypes = new ArrayList<>();
        mediaTypes.add("image/png");
        mediaTypes.add("image/jpeg");
        ArrayList<WordPressMedia> validMedias = new ArrayList<>();

        WordPressMedia optimalImage = null;
        for (WordPressMedia media : mediaList) {
            // Only attachments whose parent id equals this post's id are considered, in addition
            // to the parent filter in the request.
            if (media.getPost() == post.getId()) {
                if (!mediaTypes.contains(media.getMimeType())) {
                    continue;
                }
                // A captioned PNG or JPEG wins at once; otherwise the first matching image in
                // response order (oldest first, per the asc query) is used.
                if (media.isCaption()) {
                    optimalImage = media;
                    break;
                }
                validMedias.add(media);
            }
        }
        if (optimalImage == null) {
            if (validMedias.size() > 0) {
                optimalImage = validMedias.get(0);
            }
        }
        if (optimalImage == null) {
            return;
        }
        // Falls back from medium-large to large to thumbnail; if all three are null, null is
        // passed to the downloader.
        String imageUrl = optimalImage.getMediumLargeURL();
        if (imageUrl == null) {
            imageUrl = optimalImage.getLargeURL();

        }
        if (imageUrl == null) {
            imageUrl = optimalImage.getThumbnailURL();
        }
        String finalImageUrl = imageUrl;
        AsyncTask.execute(() -> {
            try {
                Bitmap bitmap = BitmapLoader.downloadBitmap(finalImageUrl);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The cache is written on the main looper just before delivery, so a later
                    // fetchMedia for the same post skips the network.
                    imageCache.put(post, bitmap);
                    callback.didFetchImage(bitmap);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
