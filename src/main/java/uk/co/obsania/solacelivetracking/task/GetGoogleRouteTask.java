/*
 * Fetches a driving route between two coordinates from the Google Directions web service on a
 * background thread and turns it into a list of LatLng points. doInBackground builds the request
 * URL, makes an HTTPS GET, checks the JSON "status" and passes the reply to readResponse, which
 * flattens the first route into step start and end points. Every failure, and any cancellation it
 * detects, yields null instead of throwing. AsyncTask then hands the result to onPostExecute, or
 * to onCancelled if the task was cancelled, and both pass it to the same callback method. The
 * callback must be set with setCallback before the task finishes, or the result is dropped.
 */
package uk.co.obsania.solacelivetracking.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGoogleRouteTask extends AsyncTask<Void, Void, List<LatLng>> {

    public interface GoogleRouteTaskCallback {

        void onRouteTaskFinished(List<LatLng> presetRoutes);
    }

    /**
     * The five %s slots are filled in order: origin latitude, origin longitude, destination
     * latitude, destination longitude, API key; a double such as 51.5 is written by
     * Double.toString as "51.5".
     */
    private static final String GOOGLE_MAPS_DIRECTIONS_REQUEST = "https://maps.googleapis.com/" +
            "maps/api/directions/json?origin=%s,%s&destination=%s,%s&mode=driving&key=%s";

    private static final String CHARSET = "UTF-8";

    private final LatLng departureLatLng;
    private final LatLng arrivalLatLng;
    private final String API_KEY;

    /**
     * Not final and may stay null, in which case both completion paths silently discard the
     * result.
     */
    private GoogleRouteTaskCallback mCallback;

    public GetGoogleRouteTask(LatLng departureLatLng, LatLng arrivalLatLng, String googleDirectionsApiKey) {
        this.departureLatLng = departureLatLng;
        this.arrivalLatLng = arrivalLatLng;
        this.API_KEY = googleDirectionsApiKey;
    }

    @Override
    protected List<LatLng> doInBackground(Void... params) {
        // Returning before any network work; because the task is cancelled, AsyncTask routes this
        // null to onCancelled rather than onPostExecute.
        if (isCancelled()) {
            return null;
        }

        String stringUrl = String.format(
                GOOGLE_MAPS_DIRECTIONS_REQUEST,
                departureLatLng.latitude,
                departureLatLng.longitude,
                arrivalLatLng.latitude,
                arrivalLatLng.longitude,
                API_KEY);

        HttpsURLConnection urlConnection = null;
        try {
            // Create URL
            URL url = new URL(stringUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();

            // Setup Connection
            urlConnection.setRequestMethod("GET");
            // Both timeouts are in milliseconds, so a connect or read taking over 3 s throws,
            // which the outer catch turns into a null result.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.setDoInput(true);
            urlConnection.addRequestProperty("Accept-Charset", CHARSET);

            // Connect
            urlConnection.connect();

            Log.d("test", url.toString());

            // Checked again after the connect call, so a cancellation during it skips reading the
            // body.
            if (isCancelled()) {
                return null;
            }

            InputStream inputStream;
            // Only 200 takes the parsing branch; any other code falls through to the error-stream
            // path, which always ends in an exception.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // read the output from the server
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), CHARSET))) {
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Checked per line, so a cancel stops a long body mid-read; the finally
                        // block still disconnects.
                        if (isCancelled()) {
                            return null;
                        }
                        stringBuilder.append(line);
                    }
                    JSONObject jsonResponse = new JSONObject(stringBuilder.toString());
                    Log.d("EEEEEE", stringBuilder.toString());
                    // Upper-casing makes the check case-insensitive; any other status throws, and
                    // the outer catch converts that to null, while an OK reply with no routes
                    // gives an empty list.
                    if (!jsonResponse.getString("status").toUpperCase().equals("OK")) {
                        throw new IllegalStateException("JSON response status was not OK");
                    }

                    // Parse JSON response
                    return readResponse(jsonResponse);
                }
            }

            // The error body is read only to put into the exception message below.
            inputStream = urlConnection.getErrorStream();
            // create a scanner to read the server response
            try (Scanner scanner = new Scanner(inputStream, CHARSET)) {
                String s = "";
                scanner.useDelimiter("\\A"); // read the whole stream as one token
                if (scanner.hasNext()) {
                    s = scanner.next();           // read it to a string
                }

                if (inputStream != null)
                    inputStream.close();

                // Thrown unconditionally, so this path always ends in the catch below, and the
                // server text is only seen in the printed stack trace.
                throw new IOException("HTTP error code: " + responseCode + "." + (!s.isEmpty() ? "\n" + s : ""));
            }
        } catch (Exception e) {
            // The single catch covers URL, I/O, timeout, JSON and status failures alike, so
            // callers see null for all of them and cannot tell them apart.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early returns on cancellation, so the connection
            // is released in every case.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(List<LatLng> presetRoutes) {
        super.onPostExecute(presetRoutes);

        // Runs on the main thread; null here means the request or parsing failed, an empty list
        // means the service found no route.
        if (mCallback != null) {
            mCallback.onRouteTaskFinished(presetRoutes);
        }
    }

    @Override
    protected void onCancelled(List<LatLng> routePoints) {
        super.onCancelled(routePoints);

        // Reuses onRouteTaskFinished, so a cancelled task reports through the same method, usually
        // with null, and callers cannot tell cancellation from failure by the method alone.
        if (mCallback != null) {
            mCallback.onRouteTaskFinished(routePoints);
        }
    }

    /**
     * Parses a google directions reply JSON response
     *
     * @param jsonResponse google directions json response
     * @return processed list of LatLng points
     * @throws JSONException if json parsing fails
     */
    private static List<LatLng> readResponse(JSONObject jsonResponse) throws JSONException {
        // Only the first route is used; each step of each leg adds two points, start then end, so
        // a route of one leg with 3 steps yields 6 points in step order.
        List<LatLng> latLngs = new ArrayList<>();

        // status OK then parse results
        JSONArray jsonRoutes = jsonResponse.getJSONArray("routes");
        // no routes
        if (jsonRoutes.length() == 0)
            return latLngs;

        JSONArray jsonLegs = jsonRoutes.getJSONObject(0).getJSONArray("legs");
        for (int j = 0; j < jsonLegs.length(); j++) {
            JSONArray jsonSteps = jsonLegs.getJSONObject(j).getJSONArray("steps");
            for (int k = 0; k < jsonSteps.length(); k++) {
                JSONObject jsonStep = jsonSteps.getJSONObject(k);
                JSONObject jsonStart = jsonStep.getJSONObject("start_location");
                double startLat = jsonStart.getDouble("lat");
                double startLng = jsonStart.getDouble("lng");
                JSONObject jsonEnd = jsonStep.getJSONObject("end_location");
                double endLat = jsonEnd.getDouble("lat");
                double endLng = jsonEnd.getDouble("lng");

                // Add points to list and continue looping
                latLngs.add(new LatLng(startLat, startLng));
                latLngs.add(new LatLng(endLat, endLng));
            }
        }

        return latLngs;
    }

    public GoogleRouteTaskCallback getCallback() {
        return mCallback;
    }

    /**
     * Must be called before the task completes; there is no constructor taking the callback.
     */
    public void setCallback(GoogleRouteTaskCallback callback) {
        this.mCallback = callback;
    }
}
