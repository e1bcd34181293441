/*
 * Two-level bitmap store: a PNG file cache in a directory chosen by the subclass, backed by HTTPS
 * download from a URL the subclass builds. getBitmapSync tries the cache through getBitmapLocal,
 * downloads on a miss and writes the result back as PNG, so the next call for that target is
 * served from disk. The constructor optionally loads a stored auth code, which downloadBitmap
 * sends as the Authorization header. It also creates the cache directory and throws
 * FileManagerException if it cannot.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import uk.co.obsania.solacelivetracking.SharedPreferencesManager;

public abstract class BitmapManager {
    private static final String CHARSET = "UTF-8",
            EXTENSION = ".png";
    /**
     * Null when authorization is not required; then no Authorization header is sent.
     */
    private final String mAuthorization;
    protected final File dir;

    public BitmapManager( Context context ) {
        this( context, true );
    }

    public BitmapManager( Context context, boolean isAuthorizationRequired ) {
        // getDir is a subclass override called from this constructor, so it runs before subclass
        // instance fields are initialised and should depend only on the context.
        this.mAuthorization = isAuthorizationRequired ? new SharedPreferencesManager( context ).loadAuthCode() : null;
        this.dir = getDir( context );
        if( !dir.exists() ) {
            try{
                // A false result from mkdirs and a SecurityException both become
                // FileManagerException, so no manager is built without its directory.
                if( !dir.mkdirs() ) {
                    throw new FileManagerException("Failed to make dir: " + dir);
                }
            } catch ( SecurityException se ){
                throw new FileManagerException( "Failed to make dir: " + dir, se);
            }
        }
    }

    protected abstract File getDir( Context context );
    protected abstract String getUrl( String target );

    public File getFile( String target ) {
        // The target becomes the file name as given, e.g. target "abc" maps to dir/abc.png.
        return new File(dir, target + EXTENSION);
    }

    public Bitmap getBitmapLocal( final String target ){
        File file = getFile( target );
        Bitmap bitmap = null;
        if( file.exists() ){
            // decodeFile returns null for a file it cannot decode, which getBitmapSync treats the
            // same as a miss.
            bitmap = BitmapFactory.decodeFile( file.getPath() );
        }
        return bitmap;
    }

    public Bitmap getBitmapSync( final String target ){
        Bitmap bitmap = getBitmapLocal(target);
        if( bitmap != null ){
            return bitmap;
        }
        String url = getUrl(target);
        bitmap = downloadBitmap( url );
        if( bitmap != null ){
            try ( FileOutputStream fileOutputStream = new FileOutputStream( getFile( target ) ) ) {
                // Saved as PNG to match the .png name; the quality argument has no effect for PNG.
                // A write failure is only logged, and the downloaded bitmap is still returned.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch ( IOException e ){
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns null on failure: exceptions such as a malformed URL, a failed cast for a non-HTTPS
     * URL, a timeout or a non-200 status are caught and logged, and decodeStream itself yields
     * null for data it cannot decode.
     */
    protected Bitmap downloadBitmap( String targetURL ){
        HttpsURLConnection httpsURLConnection = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(targetURL);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();

            // Connecting and reading may each wait at most 5000 ms.
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.setDoInput(true);
            if( this.mAuthorization != null )
                httpsURLConnection.addRequestProperty("Authorization", mAuthorization);

            httpsURLConnection.connect();
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                try (InputStream inputStream = httpsURLConnection.getInputStream()){
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } else {
                InputStream errorStream = httpsURLConnection.getErrorStream();
                String responseString = "";
                // The \\A delimiter makes the scanner return the whole error body as one token.
                try(Scanner s = new Scanner(errorStream, CHARSET).useDelimiter("\\A")) {
                    responseString = s.hasNext() ? s.next() : "";
                }
                // Thrown only to reach the shared catch, which logs the status code and body and
                // returns null.
                throw new IOException( "HTTP error code: " + responseCode + "." + (responseString.isEmpty() ? "" : ("\n" + responseString)) );
            }
        } catch( Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        return bitmap;
    }
}
