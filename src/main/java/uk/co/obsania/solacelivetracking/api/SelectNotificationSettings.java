/*
 * Fetches one user's notification settings and builds a NotificationSettings from the reply
 * object. The reply holds a notification type id, a radius and three filter-count objects. The
 * result field is reset to null before each run and after an error, so a null from
 * getNotificationSettings means there is no usable result.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.FiltersCount;
import uk.co.obsania.solacelivetracking.model.NotificationSettings;

public class SelectNotificationSettings extends JsonApiAsyncTask {

	/**
	 * Holds null until readJson has completed successfully.
	 */
	private NotificationSettings notificationSettings = null;

	public SelectNotificationSettings(Context context, UUID userId) {
		// Formats the UUID through its toString, so the query reads userId= followed by the
		// hyphenated id.
		super(context, SolaceSecureAPI.NOTIFICATION_SETTINGS, String.format("userId=%s", userId));
	}

	public NotificationSettings getNotificationSettings() {
		return notificationSettings;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Clears any earlier result after the base setup, so a stale object cannot be read while
		// the request is in flight.
		notificationSettings = null;
	}

	@Override
	protected void onError(Exception error) {
		// Keeps a failed request from leaving a result behind; callers should test the getter for
		// null.
		notificationSettings = null;
	}

	@Override
	protected void readJson(JSONObject jsonObject) throws JSONException {
		NotificationSettings onlineNotificationSettings = new NotificationSettings();
		// Only the type id is optional. The radius and the three count objects are required, and a
		// missing one throws JSONException.
		onlineNotificationSettings.setNotificationTypeId(JsonFields.getOptionalUuid(jsonObject, "userNotificationTypeId"));
		onlineNotificationSettings.setNotificationRadiusKM(jsonObject.getInt("notificationRadius"));

		// Each of these keys must hold a JSON object. FiltersCount.fromJson reads categories,
		// risks and countries in the same way.
		onlineNotificationSettings.setCategories(FiltersCount.fromJson(jsonObject.getJSONObject("categoriesCount")));
		onlineNotificationSettings.setRisks(FiltersCount.fromJson(jsonObject.getJSONObject("risksCount")));
		onlineNotificationSettings.setCountries(FiltersCount.fromJson(jsonObject.getJSONObject("countriesCount")));

		// The field is assigned only after every read has succeeded, so a parse failure partway
		// through never exposes a half-filled object.
		this.notificationSettings = onlineNotificationSettings;
	}
}
