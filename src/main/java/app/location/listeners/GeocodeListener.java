package app.location.listeners;

/**
 * Result of a ReverseGeocoder lookup, delivered on the main thread.
 */
public interface GeocodeListener {
    void onError(Exception ex);

    void onAddressFound(String address);
}
