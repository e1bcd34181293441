/*
 * Builds a Retrofit instance with a Gson converter for the given host, or for ServerConfig.host
 * when no host is passed, after calling applyEnvId on the app preferences.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import app.prefs.AppPreferences;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.obsania.solacelivetracking.ServerConfig;

public final class ApiClient {

    public ApiClient() {
    }

    public final Retrofit getClient(Context context, String host) {
        new AppPreferences(context).applyEnvId();
        if (host == null) {
            host = ServerConfig.host;
        }
        return new Retrofit.Builder().baseUrl("https://" + host).addConverterFactory(GsonConverterFactory.create()).build();
    }
}
