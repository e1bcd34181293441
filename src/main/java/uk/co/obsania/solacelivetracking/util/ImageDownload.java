package uk.co.obsania.solacelivetracking.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.clapper.util.io.FileUtil;

/**
 * Download images or files from the internet.
 */
public class ImageDownload {
    /**
     * Create a task to download an image from the supplied url and call
     * {@link ImageDownloadTask.ImageCallback} with the retrieved Bitmap, or null.
     */
    public static class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Callback is used to pass the {@link Bitmap} back after the
         * {@link AsyncTask#onPostExecute(Object)} method is called.
         */
        public interface ImageCallback {
            /** Called at the end of {@link AsyncTask#onPostExecute(Object)} */
            void onDownloadBitmap(Bitmap resultBitmap);
        }

        /**
         * @param callback The callback to called when the bitmap is ready
         */
        public ImageDownloadTask(ImageCallback callback) {
            super();

            this.callback = callback;
        }

        public ImageCallback getCallback() {
            return callback;
        }

        public void setCallback(ImageCallback callback) {
            this.callback = callback;
        }

        // Variable to hold calling activity
        private ImageCallback callback;

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Each execute() must pass exactly one URL; any other count throws on the background
            // thread.
            if (strings.length != 1) {
                throw new IllegalArgumentException("Require a single url to download image from");
            }

            String urlString = strings[0];

            // An IOException is logged and turned into null, so the callback receives null for a
            // failed download rather than an exception.
            try {
                return downloadBitmap(urlString);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The callback can be cleared with setCallback(null), and the result is then dropped.
            // This runs on the main thread.
            if (this.callback != null) {
                callback.onDownloadBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads an image and returns it as a Bitmap
     * @param url The url to download the image from
     * @param authToken A token to add to the requests header as an "Authorization" field
     * @return A bitmap of the downloaded image
     * @throws IOException Thrown if the url is invalid or the download fails
     */
    public static Bitmap downloadBitmap(URL url, String authToken) throws IOException {
        // These are declared outside the try so the finally block can release whatever was opened
        // before a failure.
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        Scanner s = null;
        Bitmap image;

        try {
            connection = (HttpURLConnection) url.openConnection();
            if (authToken != null) {
                // The token is sent as the header value exactly as given, with no scheme prefix
                // added. A null token sends no header.
                connection.addRequestProperty("Authorization", authToken);
            }
            connection.setDoInput(true);
            connection.connect();

            // Any status other than 200 is treated as a failure, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Download failed, try to read the error message
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    throw new IOException("");
                }
                // The "\\A" delimiter makes the Scanner return the whole error body as one token.
                // An empty body gives an empty exception message.
                s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                String errorText = s.hasNext() ? s.next() : "";
                throw new IOException(errorText);
            }
            inputStream = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image, so this method can
            // return null without throwing.
            image = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (s != null) {
                s.close();
            }
            if (connection != null)
                connection.disconnect();
        }

        return image;
    }

    /**
     * Downloads an image and returns it as a Bitmap
     * @param urlString The url to download the image from
     * @param authToken A token to add to the requests header as an "Authorization" field
     * @return A bitmap of the downloaded image
     * @throws IOException Thrown if the url is invalid or the download fails
     */
    public static Bitmap downloadBitmap(String urlString, String authToken) throws IOException {
        // An unparsable string fails here with MalformedURLException, which is an IOException.
        URL url = new URL(urlString);
        return downloadBitmap(url, authToken);
    }

    /**
     * Downloads an image and returns it as a Bitmap
     * @param urlString The url to download the image from
     * @return A bitmap of the downloaded image
     * @throws IOException Thrown if the url is invalid or the download fails
     */
    public static Bitmap downloadBitmap(String urlString) throws IOException {
        URL url = new URL(urlString);
        return downloadBitmap(url);
    }

    /**
     * Downloads an image and returns it as a Bitmap
     * @param url The url to download the image from
     * @return A bitmap of the downloaded image
     * @throws IOException Thrown if the url is invalid or the download fails
     */
    public static Bitmap downloadBitmap(URL url) throws IOException {
        // Sends no Authorization header.
        return downloadBitmap(url, null);
    }

    /**
     * Downloads a file from a given url to the output
     * @param url The url to download the file from
     * @param authToken A token to add to the requests header as an "Authorization" field
     * @param output Desired file to output the data
     * @throws IOException Thrown if the url is invalid or the download fails
     */
    public static void downloadFile(URL url, String authToken, File output) throws IOException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileStream = null;
        Scanner s = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            if (authToken != null) {
                connection.addRequestProperty("Authorization", authToken);
            }
            connection.setDoInput(true);
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Request failed, try to read the error message
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    throw new IOException("");
                }
                s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                String errorText = s.hasNext() ? s.next() : "";
                throw new IOException(errorText);
            }
            inputStream = connection.getInputStream();

            // The output file is only opened, and so created or truncated, after a 200 response. A
            // failed request leaves an existing file as it was.
            fileStream = new FileOutputStream(output);
            FileUtil.copyStream(inputStream, fileStream);
        } finally {
            // Close failures are only logged, so a successful copy is never reported as an error
            // because close failed.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (s != null) {
                s.close();
            }
            if (connection != null)
                connection.disconnect();
        }
    }
}
