/*
 * Receives either a failed request's ApiException or a location-permission denial.
 */
package uk.co.obsania.solacelivetracking.androidService;

import com.google.android.gms.common.api.ApiException;

public interface LocationErrorCallback {

    void onRequestFailed(ApiException apiException);

    void onLocationPermissionDenied();

}
