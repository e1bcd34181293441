/*
 * Retrofit service that PUTs a Registration body to the user registrations path and reads the
 * reply as a Registration.
 */
package uk.co.obsania.solacelivetracking.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface RegistrationApiService {
    @PUT("/api/users/registrations")
    Call<Registration> registerUser(@Body Registration registration);
}
