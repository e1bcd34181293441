/*
 * Builds a POST request to the "user/update" endpoint whose body is a user profile serialized as
 * JSON. The body is fixed in the constructor from UserProfile.toJson, so later changes to the
 * profile do not reach the request. UserProfile is an immutable holder of the user id and contact
 * details.
 */
package security.task;

import android.content.Context;

import com.jalverex.android.task.HttpTask;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

/**
 * This allows the updating of the user's profile
 */
public class UserUpdateTask extends SolaceApiTask {

	private final UserProfile user;

	public UserUpdateTask(Context context, UserProfile user) {
		super(context, "user/update", null);

		this.user = user;

		setHttpMethod(HttpTask.HttpMethod.POST);

		try {
			// The body is encoded once, here, with content type application/json.
			setHttpBody(new HttpTask.RawBody(jsonAsBytes(user.toJson()), "application/json"));
		}
		catch (JSONException e) {
			// A serialization failure is turned into an unchecked exception, so construction fails
			// rather than sending a request.
			throw new RuntimeException(UserProfile.class.getSimpleName() + " json invalid");
		}
	}

	public UserProfile getUser() {
		return user;
	}

	public static class UserProfile
	{
		private final UUID userId;
		private final String firstNames,
				surname,
				email,
				phone,
				homeCountryId;

		public UserProfile(UUID userId, String firstNames, String surname, String email, String phone, String homeCountryId) {
			this.userId = userId;
			this.firstNames = firstNames;
			this.surname = surname;
			this.email = email;
			this.phone = phone;
			this.homeCountryId = homeCountryId;
		}

		public String getEmail() {
			return email;
		}

		public String getFirstNames() {
			return firstNames;
		}

		public String getSurname() {
			return surname;
		}

		public String getPhone() {
			return phone;
		}

		public JSONObject toJson() throws JSONException {
			JSONObject obj = new JSONObject();
			// A null userId throws NullPointerException. In org.json, put with a null value
			// removes the key, so null text fields are left out of the body.
			obj.put("userId", userId.toString());
			obj.put("email", email);
			obj.put("firstNames", firstNames);
			obj.put("surname", surname);
			obj.put("phone", phone);
			obj.put("homeCountryId", homeCountryId);
			return obj;
		}
	}
}
