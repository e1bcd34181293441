// Stand-in for the Google Places SDK's Places: no Google server here, so initialising only records
// that it happened; the autocomplete screen of this stand-in looks places up on the device.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static void initialize(Context context, String apiKey) {
        initialize(context, apiKey, Locale.getDefault());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
