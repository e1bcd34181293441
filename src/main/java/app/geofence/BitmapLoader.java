/*
 * Fetches an image over HTTP and decodes it into a Bitmap, optionally with an Authorization
 * header. Both convenience overloads lead into downloadBitmapWithAuth. That method opens the
 * connection and raises any non-200 status as an IOException carrying the server's error body. Its
 * finally block closes whichever of the stream, scanner and connection were opened.
 */
package app.geofence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class BitmapLoader {

    /**
     * A malformed string fails here with MalformedURLException, which is an IOException, before
     * any network work starts.
     */
    public static Bitmap downloadBitmap(String urlString) throws IOException {
        URL url = new URL(urlString);
        return downloadBitmapFromUrl(url);
    }

    public static Bitmap downloadBitmapFromUrl(URL url) throws IOException {
        return downloadBitmapWithAuth(url, null);
    }

    public static Bitmap downloadBitmapWithAuth(URL url, String authorization) throws IOException {
        InputStream stream = null;
        Scanner scanner = null;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;

        try {
             connection = (HttpURLConnection) url.openConnection();
             if (authorization != null){
                 connection.addRequestProperty("Authorization", authorization);
             }

             connection.setDoInput(true);
             connection.connect();
             int responseCode = connection.getResponseCode();
             // Only 200 counts as success; any other code, even another 2xx such as 204, goes to
             // the error branch.
             if (responseCode != HttpURLConnection.HTTP_OK){
                 stream = connection.getErrorStream();
                 if (stream == null){
                     throw new IOException("");
                 }
                 // The \\A delimiter matches only at the start of input, so next() returns the
                 // whole error body as a single token for the exception message.
                 scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
                 String errorMsg = scanner.hasNext() ? scanner.next() : "";
                 throw new IOException(errorMsg);
             }
             else {
                 stream = connection.getInputStream();
                 // decodeStream gives null when the bytes can't be decoded as an image, and that
                 // null is what the method returns.
                 bitmap = BitmapFactory.decodeStream(stream);
             }
        } catch (Throwable t){
            throw t;
        } finally {
            // A failure while closing is printed, not thrown, so it can't replace the result or an
            // exception already in flight.
            if (stream != null){
                try {
                    stream.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
            if (scanner != null){
                scanner.close();
            }
            if (connection != null){
                connection.disconnect();
            }
        }
        return bitmap;
    }


}
