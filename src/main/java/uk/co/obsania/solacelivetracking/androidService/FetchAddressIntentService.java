package uk.co.obsania.solacelivetracking.androidService;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location. It sends result code 0 with the joined address lines, or 1 with
 * an error message, to the ResultReceiver passed in the intent.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * The receiver where results are forwarded from this service.
     */
    protected ResultReceiver resultReceiver;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public FetchAddressIntentService() {
        // Use the TAG to name the worker thread.
        super(LOG_TAG);
    }

    /**
     * A static final String literal is a compile-time constant, so the constructor's
     * super(LOG_TAG) can use it even though it is declared later.
     */
    private static final String LOG_TAG = "FetchAddressIntentService";

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, sends an error message instead.
     *
     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An empty message means no error has happened yet. It is checked below to decide whether
        // to report "No address found".
        String errorMessage = "";

        if(intent == null){
            return;
        }

        // Get the TrackingLocation passed to this service through an extra.
        Location location = intent.getParcelableExtra("com.solaceglobal.solacesecure.LOCATION_DATA_EXTRA");
        resultReceiver = intent.getParcelableExtra("com.solaceglobal.solacesecure.RECEIVER");

        // Thrown before any geocoding; without a receiver no result can be delivered.
        if (resultReceiver == null) {
            throw new IllegalArgumentException("Require receiver");
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // Asks for one result only; just the first address is used.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "IO error";
            Log.e(LOG_TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "Invalid lat,lng";
            Log.e(LOG_TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        } catch (NullPointerException npe) {
            // A missing location extra leaves location null, so getLatitude() throws inside the
            // try and ends up here.
            errorMessage = "TrackingLocation not provided";
            Log.e(LOG_TAG, errorMessage, npe);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.isEmpty()) {
            // Keeps an earlier, more specific error instead of overwriting it.
            if (errorMessage.isEmpty()) {
                errorMessage = "No address found";
                Log.e(LOG_TAG, errorMessage);
            }

            deliverResult(1, errorMessage);

        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // Fetch the address lines using {@code getAddressLine},
            // join them, and send them to the receiver.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            Log.i(LOG_TAG, "Address found");
            deliverResult(0,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    /**
     * Relies on resultReceiver having been set in onHandleIntent.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.solaceglobal.solacesecure.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
