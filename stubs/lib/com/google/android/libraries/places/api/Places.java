// Stand-in for the Google Places SDK's Places: no Google server here, so there is nothing to set
// up; the stand-in autocomplete screen looks places up in its own place data.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
    }

    public static void initialize(Context context, String apiKey) {
        initialize(context, apiKey, Locale.getDefault());
    }
}
