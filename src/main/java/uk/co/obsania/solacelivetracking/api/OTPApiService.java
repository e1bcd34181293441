/*
 * Retrofit service that POSTs an OTPRequest body to the session OTP path and reads the reply back
 * as an OTPRequest.
 */
package uk.co.obsania.solacelivetracking.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OTPApiService {
    @POST("/api/session/otp")
    Call<OTPRequest> createOTP(@Body OTPRequest otpRequest);
}
