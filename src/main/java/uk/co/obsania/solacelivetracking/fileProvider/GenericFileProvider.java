package uk.co.obsania.solacelivetracking.fileProvider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

/**
 * Provides access to file contents for intents that grant access using URIs.
 */
public class GenericFileProvider extends FileProvider {
    /** Get the authority for this file provider */
    public static String getAuthority(@NonNull Context context) {
        // Must equal the provider's registered authority; for example, package a.b gives
        // a.b.com.solaceglobal.provider.
        String package_name = context.getApplicationContext().getPackageName();
        return package_name
                + ".com.solaceglobal.provider";

    }
}
