/*
 * Sets up a POST to the "user/update" endpoint with the given User serialized as a JSON body. All
 * setup happens in the constructor, so the body reflects the User at construction time; sending
 * and response handling come from SolaceApiTask. User is an immutable holder whose toJson maps its
 * fields to the keys the server expects, renaming firstName to "firstNames", lastName to "surname"
 * and phoneNumber to "phone".
 */
package uk.co.obsania.solacelivetracking.task;

import android.content.Context;

import com.jalverex.android.task.ApiAsyncTask;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class UpdateUserApi extends SolaceApiTask {

    private final User user;

    public UpdateUserApi(Context context, User user) {
        super(context, "user/update", null);
        this.user = user;
        this.setHttpMethod(ApiAsyncTask.HttpMethod.POST);
        try {
            this.setHttpBody(new ApiAsyncTask.HttpBody(SolaceApiTask.jsonAsBytes(user.toJson()), "application/json"));
        } catch (JSONException e) {
            // Turned into an unchecked exception so construction fails outright instead of
            // yielding a task with no body; the original JSONException is not attached as the
            // cause.
            throw new RuntimeException(User.class.getSimpleName() + " json invalid");
        }
    }

    public User getUser() {
        return user;
    }

    public static class User {

        private final UUID userId;
        private final String firstName;
        private final String lastName;
        private final String email;
        private final String phoneNumber;
        private final String homeCountryId;

        public User(UUID userId, String firstName, String lastName, String email, String phoneNumber, String homeCountryId) {
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.homeCountryId = homeCountryId;
        }

        public UUID getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getHomeCountryId() {
            return homeCountryId;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            // userId must be non-null because toString is called on it; for the other fields,
            // org.json's put with a null value leaves the key out of the body.
            object.put("userId", userId.toString());
            object.put("email", email);
            object.put("firstNames", firstName);
            object.put("surname", lastName);
            object.put("phone", phoneNumber);
            object.put("homeCountryId", homeCountryId);
            return object;
        }
    }
}
