/*
 * Callback with three outcomes: a successful response, an unsuccessful response, or a failure that
 * is reported with only the Call.
 */
package uk.co.obsania.solacelivetracking.api;

import retrofit2.Call;
import retrofit2.Response;

public interface OnResponse<T> {
	public void onSuccess(Response<T> t);

	public void onFailure(Response<T> t);

	public void onCallFailure(Call<T> t);
}
