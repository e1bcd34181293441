/*
 * Retrofit service that GETs login metadata for a username; encoded = true tells Retrofit to put
 * the username into the query as it is, without encoding it again.
 */
package uk.co.obsania.solacelivetracking.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LoginMetadataApiService {
	@GET("/beta/api/session/metadata")
	public Call<LoginMetadata> getLoginMetadata(@Query(value = "username", encoded = true) String username);
}
