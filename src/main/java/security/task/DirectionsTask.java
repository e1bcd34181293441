/*
 * Fetches a driving route between two coordinates from the Google Maps Directions web service and
 * delivers it as a flat list of points. doInBackground builds the request URL, performs a GET with
 * short timeouts, reads the whole body and checks the JSON status before parseRoutes turns the
 * first route into points. Any failure is printed and produces null. Cancellation is checked
 * before the request is sent, after it connects and on each line read. The listener set through
 * setListener is called from both onPostExecute and onCancelled, so callers receive null on
 * failure or cancellation and must handle that.
 */
package security.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsTask extends AsyncTask<Void, Void, List<LatLng>> {
    private final LatLng origin, destination;
    private RouteCallback listener;
    private final String apiKey;

    public DirectionsTask(LatLng origin, LatLng destination, String apiKey) {
        this.origin = origin;
        this.destination = destination;
        this.apiKey = apiKey;
    }

    /**
     * Only the first route is read. Each step adds two points, its start and its end, in order
     * across all legs. For example, legs with 3 and 2 steps give 10 points.
     */
    private static List<LatLng> parseRoutes(JSONObject jDirection) throws JSONException {
        List<LatLng> res = new ArrayList<>();

        // Get routes
        JSONArray routesArray = jDirection.getJSONArray("routes");

        // Zero routes give an empty list, not null.
        if (routesArray.length() == 0) {
            return res;
        }

        // A missing legs, steps or location field throws JSONException, which doInBackground turns
        // into a null result.
        JSONObject routeObj = routesArray.getJSONObject(0);
        JSONArray legsArray = routeObj.getJSONArray("legs");
        for (int j = 0; j < legsArray.length(); j++) {
            JSONArray steps = legsArray.getJSONObject(j).getJSONArray("steps");
            for (int k = 0; k < steps.length(); k++) {
                JSONObject jStep = steps.getJSONObject(k);
                double startLat = jStep.getJSONObject("start_location").getDouble("lat");
                double startLng = jStep.getJSONObject("start_location").getDouble("lng");
                double endLat = jStep.getJSONObject("end_location").getDouble("lat");
                double endLng = jStep.getJSONObject("end_location").getDouble("lng");
                res.add(new LatLng(startLat, startLng));
                res.add(new LatLng(endLat, endLng));
            }
        }

        return res;
    }

    @Override
    protected List<LatLng> doInBackground(Void... voids) {
        // A task cancelled before it starts returns without opening a connection.
        if(isCancelled())
        {
            return null;
        }

        HttpsURLConnection c = null;
        String urlFormat = "https://maps.googleapis.com/maps/api/directions/json?" +
                "origin=%s,%s&destination=%s,%s&mode=driving&key=%s";
        try {
            // With %s each double is formatted by Double.toString, so the decimal point does not
            // depend on the locale. For example, 51.5 and -0.12 become "51.5,-0.12".
            String urlString = String.format(urlFormat, origin.latitude, origin.longitude, destination.latitude, destination.longitude, apiKey);
            URL url = new URL(urlString);
            c = (HttpsURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            // Both limits are 3000 ms, and a timeout surfaces as an exception that ends in a null
            // result.
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setDoInput(true);
            c.addRequestProperty("Accept-Charset", "UTF-8");
            c.connect();
            // The API key is left out of the log
            Log.d("test", urlString.replace("key=" + apiKey, "key=REDACTED"));

            if(isCancelled())
            {
                return null;
            }

            int status = c.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Checking while reading lets a cancelled task stop before the whole body
                        // is parsed.
                        if(isCancelled())
                        {
                            return null;
                        }
                        sb.append(line);
                    }
                    JSONObject pjs = new JSONObject(sb.toString());
                    Log.d("EEEEEE", sb.toString());

                    // An HTTP 200 can still carry a non-OK status such as no results. Throwing
                    // here sends that case to the catch block, which returns null.
                    if (!pjs.getString("status").toUpperCase().equals("OK")) {
                        throw new IllegalStateException("JSON response status was not OK");
                    }

                    return parseRoutes(pjs);
                }
            } else {
                try (InputStream err = c.getErrorStream();
                     Scanner scanner = new Scanner(err, "UTF-8").useDelimiter("\\A")) {
                    String error = scanner.hasNext() ? scanner.next() : "";

                    throw new IOException("HTTP error code: " + status + (error.isEmpty() ? "." : ".\n" + error));
                }
            }
        }
        catch(Exception e)
        {
            // Every failure, including the thrown IllegalStateException and IOException, ends here
            // and falls through to return null.
            e.printStackTrace();
        }
        finally
        {
            if(c != null)
            {
                // The connection is released on every path, including early returns on
                // cancellation.
                c.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onCancelled(List<LatLng> result)
    {
        super.onCancelled(result);
        if(listener != null)
        {
            // On cancellation, the result is whatever doInBackground returned. This is usually
            // null, but it can be a full route if the task was cancelled after its last check.
            listener.onRouteReady(result);
        }
    }

    @Override
    protected void onPostExecute(List<LatLng> origins)
    {
        super.onPostExecute(origins);
        if(listener != null)
        {
            // A null value here means the request or parsing failed.
            listener.onRouteReady(origins);
        }
    }

    public void setListener(RouteCallback listener)
    {
        this.listener = listener;
    }

    public interface RouteCallback
    {
        void onRouteReady(List<LatLng> latLngs);
    }
}
