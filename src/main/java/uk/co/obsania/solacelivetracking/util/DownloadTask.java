package uk.co.obsania.solacelivetracking.util;

import app.geofence.NetworkUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * A basic web download task. Exceptions raised while downloading will be intercepted
 * by the implementation of doInBackground() and the task cancelled with the error
 * as the reason
 */
public class DownloadTask extends BackgroundTask<URL, Boolean> {

    /**
     * Must not be null, because onPreExecute calls dest.exists() unconditionally.
     */
    private File dest = null;

    /**
     * Pass an existing dialog to show when running. You should use a horizontal, determinate layout.
     * Keep in mind that the ProgressDialog progress value will range from 0-100. Additional listeners
     * for the dialog may not be needed as this class will attach its own listeners
     *
     * @param context in which to interact with files
     * @param dialog  chart to display
     * @param dest    file to write to
     */
    public DownloadTask(Context context, ProgressDialog dialog, File dest) {
        // The dialog passed in is not dismissed by this task when it ends.
        super(context, dialog);
        this.dest = dest;
    }

    /**
     * Use this constructor to give the context for writing files without
     * showing a progress dialog. If you need a progress dialog, use
     * {@link #DownloadTask(Context, String, String, File)}
     *
     * @param context in which to interact with files
     * @param dest    file to write to
     */
    public DownloadTask(Context context, File dest) {
        super(context);
        this.dest = dest;
    }

    /**
     * Same as {@link #DownloadTask(Context, File)} except a default indeterminate
     * {@link android.app.ProgressDialog} is shown with the title and
     * message given as arguments
     *
     * @param context to use for Connection manager, writing files, and the progress dialog
     * @param title   of the progress dialog
     * @param message on the progress dialog
     * @param dest    file to write to
     */
    public DownloadTask(Context context, String title, String message, File dest) {
        // This dialog is dismissed automatically when the task completes or is cancelled.
        super(context, title, message);
        this.dest = dest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // check that this task was given a context
        if (context == null) {
            throw new RuntimeException("A context must be set in order to save the file - "
                    + "use a constructor with the context as an argument");
        } else if (dest.exists() && !dest.canWrite()) {
            // cancel() does not stop doInBackground from being invoked, which is why it checks
            // isCancelled() first.
            cancelTask("Cannot write to destination location");
        }
        Log.d(getClass().getSimpleName(), "Got here 1");

    }

    @Override
    protected Boolean doInBackground(URL... params) {
        Log.d(getClass().getSimpleName(), "Got here 2");
        if (isCancelled()) {
            return false;
        }

        // check internet connection
        if (!NetworkUtils.isConnected(context)) {
            cancelTask("No internet connection available");
            return false;
        }

        // Checked after the connectivity test, so a missing URL only throws when a network is
        // available.
        if (params.length == 0) {
            throw new IllegalArgumentException("Must pass a URL to download from in " +
                    "execute(URL)");
        }

        URL downloadURL = params[0];
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // The cast requires an https URL; any other scheme fails here and ends as a
            // cancellation with the error as the reason.
            connection = (HttpsURLConnection) downloadURL.openConnection();
            connection.connect();

            // Any status other than 200 is treated as a failure, including other 2xx codes.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new IllegalStateException("Server returned ResponseCode: "
                        + connection.getResponseCode() + " - " +
                        "Message: " + connection.getResponseMessage());
            }

            // get the length of the file that we are downloading
            int fileLength = connection.getContentLength();

            // setup input stream to read from connection
            inputStream = connection.getInputStream();

            // setup output stream to write result to phone memory
            outputStream = new FileOutputStream(dest);

            Log.d(getClass().getSimpleName(), "Going to start write");

            long total = 0;
            byte data[] = new byte[8192];

            int count;
            while ((count = inputStream.read(data)) != -1) {
                // allow a task cancellation to interrupt the read
                if (isCancelled()) {
                    // A cancellation mid-download leaves the partly written file in place; the
                    // streams are still closed in finally.
                    return false;
                }
                total += count;

                // report progress when the length is known and a dialog is shown
                if (fileLength > 0 && dialog != null) {
                    // Computed in double so that total * 100 cannot overflow. For example, 4096 of
                    // 16384 bytes gives 25.
                    publishProgress((int) (total * 100.0 / fileLength));
                }

                outputStream.write(data, 0, count);
            }
            Log.d(getClass().getSimpleName(), "Fished write");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure becomes a cancellation, so the callback receives
            // onTaskCancelled("Error: ...") rather than a completion.
            cancelTask("Error: " + e);
        } finally {
            // close off all resources
            if (connection != null) {
                connection.disconnect();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception has been caught above.
        return false;
    }

}
