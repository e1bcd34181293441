/*
 * Turns a coordinate into one address line. convertToAddress runs the blocking Geocoder lookup on
 * the shared AsyncTask executor and posts either the address or the error to the listener through
 * a main-looper Handler.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.location.listeners.GeocodeListener;

/**
 * Looks up the address of a coordinate with the platform Geocoder, off the main thread, and hands
 * the first address line to the listener on the main thread.
 */
public class ReverseGeocoder {

    private final Context context;
    private GeocodeListener listener;

    public ReverseGeocoder(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the call can be chained after the constructor; it must be set before
     * convertToAddress delivers a result.
     */
    public ReverseGeocoder setListener(GeocodeListener listener) {
        this.listener = listener;
        return this;
    }

    public void convertToAddress(double latitude, double longitude) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        AsyncTask.execute(() -> {
            try {
                // A maximum of 1 means only the first match is ever requested.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses == null || addresses.isEmpty()) {
                    // An empty result is turned into an exception so that it reaches the listener
                    // through the same onError path as a failed lookup.
                    throw new IOException("No address found for " + latitude + "," + longitude);
                }
                String address = addresses.get(0).getAddressLine(0);
                mainHandler.post(() -> listener.onAddressFound(address));
            } catch (IOException | IllegalArgumentException e) {
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }
}
