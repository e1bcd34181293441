package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONObject;

import util.JsonFields;

/**
 * A user found by the user search, as picked for a geofence or an itinerary. Two users are equal
 * when they have the same id, so the same person picked twice is seen as a duplicate.
 */
public class User implements Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private UUID userId;
    private String name;
    private String username;
    private String phoneNumber;
    private String customerName;
    private String roleName;

    public User(JSONObject json) {
        userId = JsonFields.getUuid(json, "userId");
        name = JsonFields.getString(json, "name");
        username = JsonFields.getString(json, "username");
        phoneNumber = JsonFields.getString(json, "phoneNumber");
        customerName = JsonFields.getString(json, "customerName");
        roleName = JsonFields.getString(json, "roleName");
    }

    /**
     * Reads the values in the order writeToParcel writes them.
     */
    private User(Parcel in) {
        String id = in.readString();
        userId = id != null ? UUID.fromString(id) : null;
        name = in.readString();
        username = in.readString();
        phoneNumber = in.readString();
        customerName = in.readString();
        roleName = in.readString();
    }

    public UUID getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * The user's login, which is their e-mail address.
     */
    public String getUsername() {
        return username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getRoleName() {
        return roleName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User other = (User) o;
        return userId != null ? userId.equals(other.userId) : other.userId == null;
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId != null ? userId.toString() : null);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(phoneNumber);
        dest.writeString(customerName);
        dest.writeString(roleName);
    }
}
