/*
 * Sends any Retrofit call asynchronously and passes the outcome to an OnResponse listener in one
 * of three ways: a 2xx response, a non-2xx response, or a call that never produced a response.
 */
package uk.co.obsania.solacelivetracking.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiManager {
    final String TAG = "ApiManager";

    public ApiManager() {
    }
    public final <T> void makeRequest(Call<T> call, final OnResponse<T> serverResponse) {
        // Reading the request URL here does not start the call; only enqueue below sends it.
        Log.i(TAG, "makeRequest: " + call.request().url());

        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t);
                // Network and conversion errors arrive here with no Response, so the listener gets
                // only the call.
                serverResponse.onCallFailure(call);
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful is true for codes 200 to 299, so a 404 or 500 goes to onFailure
                // with its Response.
                if (response.isSuccessful()) {
                    serverResponse.onSuccess(response);
                } else {
                    serverResponse.onFailure(response);
                }
            }
        });
    }
}
