/*
 * Holds a user profile as a Realm object keyed by userId, and implements Parcelable so it can be
 * passed through an Android Parcel. It can be filled from JSON, from a Person model, or from a
 * Parcel. Reading from a Parcel only works because writeToParcel writes values in the same order
 * the private Parcel constructor reads them. composeName builds a display name from trimmed name
 * parts. The static helpers open a Realm with SolaceDB.getConfig() and read a stored user inside
 * it.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Person;

public class User2 extends RealmObject implements Parcelable {

    /**
     * findFullName matches on this key, and Realm keeps it unique among stored users.
     */
    @PrimaryKey
    private String userId;
    private String username;
    private String firstName;
    private String surname;
    private String customerId;
    private String userGroupId;
    private String roleId;
    private String subscriptionLevelId;
    private String email;
    private String phoneNo;
    private String profilePictureId;
    private boolean termsAndConditionsAccepted;
    private String homeCountryId;

    public User2() {
    }

    /**
     * Reads the values in the order writeToParcel writes them. The terms flag arrives as an int,
     * where 1 means accepted and any other value means not accepted.
     */
    private User2(Parcel in) {
        setUserId(in.readString());
        setUsername(in.readString());
        setFirstName(in.readString());
        setSurname(in.readString());
        setCustomerId(in.readString());
        setUserGroupId(in.readString());
        setRoleId(in.readString());
        setSubscriptionLevelId(in.readString());
        setEmail(in.readString());
        setPhoneNo(in.readString());
        setProfilePictureId(in.readString());
        setTermsAndConditionsAccepted(in.readInt() == 1);
        setHomeCountryId(in.readString());
    }

    /**
     * Three JSON keys differ from the field names: "firstname", "mobileNo" and "profilePicId" fill
     * firstName, phoneNo and profilePictureId. getBoolean throws JSONException when the terms key
     * is missing or cannot be read as a boolean, and by then the earlier fields are already set.
     */
    public User2(JSONObject jobj) throws JSONException {
        setUserId(JsonFields.getString(jobj, "userId"));
        setUsername(JsonFields.getString(jobj, "username"));
        setFirstName(JsonFields.getString(jobj, "firstname"));
        setSurname(JsonFields.getString(jobj, "surname"));
        setCustomerId(JsonFields.getString(jobj, "customerId"));
        setUserGroupId(JsonFields.getString(jobj, "userGroupId"));
        setRoleId(JsonFields.getString(jobj, "roleId"));
        setSubscriptionLevelId(JsonFields.getString(jobj, "subscriptionLevelId"));
        setEmail(JsonFields.getString(jobj, "email"));
        setPhoneNo(JsonFields.getString(jobj, "mobileNo"));
        setProfilePictureId(JsonFields.getString(jobj, "profilePicId"));
        setTermsAndConditionsAccepted(jobj.getBoolean("termsAndConditionsAccepted"));
        setHomeCountryId(JsonFields.getString(jobj, "homeCountryId"));
    }

    /**
     * Copies a Person field by field. The role is taken from the static Person.getRoleId(), not
     * from the instance p.
     */
    public User2(Person p) {
        setUserId(p.getUserId());
        setUsername(p.getUsername());
        setFirstName(p.getFirstName());
        setSurname(p.getSurname());
        setCustomerId(p.getCustomerId());
        setUserGroupId(p.getUserGroupId());
        setRoleId(Person.getRoleId());
        setSubscriptionLevelId(p.getSubscriptionLevelId());
        setEmail(p.getEmail());
        setPhoneNo(p.getPhoneNo());
        setProfilePictureId(p.getProfilePictureId());
        setTermsAndConditionsAccepted(p.isTermsAndConditionsAccepted());
        setHomeCountryId(p.getHomeCountryId());
    }

    /**
     * Android uses CREATOR to rebuild parcelled instances. createFromParcel goes through the
     * private Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<User2> CREATOR = new Creator<User2>() {
        @Override
        public User2 createFromParcel(Parcel source) {
            return new User2(source);
        }

        @Override
        public User2[] newArray(int size) {
            return new User2[size];
        }
    };

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHomeCountryId() {
        return homeCountryId;
    }

    /**
     * Returns null when both name parts are null or blank, because no fallback is passed.
     */
    public String getFullName() {
        return composeName(null);
    }

    /**
     * Joins the trimmed first name and surname; returns the fallback when both are blank.
     */
    public String composeName(String fallbackName) {
        String trimmedFirstName = null;
        if (getFirstName() != null) {
            String candidate = getFirstName().trim();
            if (!candidate.isEmpty()) {
                trimmedFirstName = candidate;
            }
        }
        String trimmedSurname = null;
        if (getSurname() != null) {
            String candidate = getSurname().trim();
            if (!candidate.isEmpty()) {
                trimmedSurname = candidate;
            }
        }
        // For example, a first name of "  Ann " and a surname of "Lee " give "Ann Lee". A first
        // name of " " and a surname of "Lee" skip to the surname-only branch and give "Lee".
        if (trimmedFirstName != null && trimmedSurname != null) {
            return trimmedFirstName + " " + trimmedSurname;
        }
        if (trimmedFirstName != null) {
            return trimmedFirstName;
        }
        if (trimmedSurname != null) {
            return trimmedSurname;
        }
        return fallbackName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getSubscriptionLevelId() {
        return subscriptionLevelId;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    /**
     * Returns 0 because the parcel holds only strings and an int and no special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHomeCountryId(String homeCountryId) {
        this.homeCountryId = homeCountryId;
    }

    /**
     * Opens a Realm and takes the first stored User2, with no sort applied. The Person has to be
     * created inside the try block because a managed Realm object cannot be read after its Realm
     * closes. Returns null when no user is stored.
     */
    public static Person loadPerson() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            User2 user = realm.where(User2.class).findFirst();
            if (user != null) {
                return new Person(user);
            }
        }
        return null;
    }

    /**
     * Builds the name while the Realm is still open. fallbackName is returned both when no user
     * has this id and when that user's name parts are all null or blank.
     */
    public static String findFullName(String userId, String fallbackName) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            User2 user = realm.where(User2.class)
                    .equalTo("userId", userId)
                    .findFirst();
            if (user != null) {
                return user.composeName(fallbackName);
            }
        }
        return fallbackName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setSubscriptionLevelId(String subscriptionLevelId) {
        this.subscriptionLevelId = subscriptionLevelId;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Has the same effect as setTermsAndConditionsAccepted and only forwards the value.
     */
    public void setTermsAccepted(boolean termsAccepted) {
        setTermsAndConditionsAccepted(termsAccepted);
    }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Writes the same thirteen values, in the same order, that the Parcel constructor reads. Any
     * field added to one side has to be added at the same position on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUserId());
        dest.writeString(getUsername());
        dest.writeString(getFirstName());
        dest.writeString(getSurname());
        dest.writeString(getCustomerId());
        dest.writeString(getUserGroupId());
        dest.writeString(getRoleId());
        dest.writeString(getSubscriptionLevelId());
        dest.writeString(getEmail());
        dest.writeString(getPhoneNo());
        // writeString accepts null, and the matching readString returns null, so a missing picture
        // id survives the round trip.
        dest.writeString(getProfilePictureId() != null ? getProfilePictureId() : null);
        // Stores the boolean as 1 or 0 to match the readInt() == 1 check on the reading side.
        dest.writeInt(isTermsAndConditionsAccepted() ? 1 : 0);
        dest.writeString(getHomeCountryId());
    }
}
