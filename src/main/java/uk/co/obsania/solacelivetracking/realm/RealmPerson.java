/*
 * Stores one user's profile as a Realm object keyed by userId. It can be built from a Person, from
 * a server JSON object, from explicit values, or rebuilt from a Parcel. The two static helpers
 * each open a Realm with SolaceDB's configuration, query RealmPerson, and turn the match into a
 * Person or a display name before the try block closes the Realm. getName joins the trimmed first
 * name and surname, falling back to a default the caller supplies. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Person;

public class RealmPerson extends RealmObject implements Parcelable{

    /**
     * Because userId is the primary key, Realm keeps at most one stored RealmPerson per userId,
     * and getUserName matches on this field.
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

    public RealmPerson() {
    }

    // Person POJO transcription constructor
    public RealmPerson(Person person)
    {
        // Copies all thirteen Person values through the setters, so person must not be null or the
        // first getter call throws.
        setUserId(person.getUserId());
        setUsername(person.getUsername());
        setFirstName(person.getFirstName());
        setSurname(person.getSurname());
        setCustomerId(person.getCustomerId());
        setUserGroupId(person.getUserGroupId());
        setRoleId(person.getRoleId());
        setSubscriptionLevelId(person.getSubscriptionLevelId());
        setEmail(person.getEmail());
        setPhoneNo(person.getPhoneNo());
        setProfilePictureId(person.getProfilePictureId());
        setTermsAndConditionsAccepted(person.isTermsAndConditionsAccepted());
        setHomeCountryId(person.getHomeCountryId());
    }

    // json transcription constructor
    public RealmPerson(JSONObject jsonObject) throws JSONException {
        // Three JSON keys differ from the field names they fill: "firstname" feeds firstName,
        // "mobileNo" feeds phoneNo and "profilePicId" feeds profilePictureId, so a renamed server
        // key must be changed here.
        setUserId(JsonUtil.optString(jsonObject, "userId"));
        setUsername(JsonUtil.optString(jsonObject, "username"));
        setFirstName(JsonUtil.optString(jsonObject, "firstname"));
        setSurname(JsonUtil.optString(jsonObject, "surname"));
        setCustomerId(JsonUtil.optString(jsonObject, "customerId"));
        setUserGroupId(JsonUtil.optString(jsonObject, "userGroupId"));
        setRoleId(JsonUtil.optString(jsonObject, "roleId"));
        setSubscriptionLevelId(JsonUtil.optString(jsonObject, "subscriptionLevelId"));
        setEmail(JsonUtil.optString(jsonObject, "email"));
        setPhoneNo(JsonUtil.optString(jsonObject, "mobileNo"));
        setProfilePictureId(JsonUtil.optString(jsonObject, "profilePicId"));
        // Unlike the string fields, this uses getBoolean, which throws JSONException when the key
        // is absent or not a boolean, so the whole constructor fails for such input.
        setTermsAndConditionsAccepted(jsonObject.getBoolean("termsAndConditionsAccepted"));
        setHomeCountryId(JsonUtil.optString(jsonObject, "homeCountryId"));
    }

    // parameterized constructor
    public RealmPerson(String userId, String username, String firstName, String surname, String customerId, String userGroupId, String roleId, String subscriptionLevelId, String email, String phoneNo, String profilePictureId, boolean termsAndConditionsAccepted, String homeCountryId){
        // Assigns the fields directly rather than through the setters, taking every argument as
        // given, nulls included.
        this.userId = userId;
        this.username = username;
        this.firstName = firstName;
        this.surname = surname;
        this.customerId = customerId;
        this.userGroupId = userGroupId;
        this.roleId = roleId;
        this.subscriptionLevelId = subscriptionLevelId;
        this.email = email;
        this.phoneNo = phoneNo;
        this.profilePictureId = profilePictureId;
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
        this.homeCountryId = homeCountryId;
    }

    public static Person getPerson() {
        // try-with-resources closes the Realm on every exit, including the early null return. The
        // Person is built inside the block because a managed RealmObject can no longer be read
        // once its Realm is closed.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            // With no filter or sort, this returns whichever stored RealmPerson Realm yields
            // first, or null when none is stored.
            RealmPerson person = realm.where(RealmPerson.class).findFirst();

            if (person == null)
                return null;
            return new Person(person);
        }
    }

    // getters and setters
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }
    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getCustomerId() {
        return customerId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getUserGroupId() {
        return userGroupId;
    }
    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getRoleId() {
        return roleId;
    }
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getSubscriptionLevelId() {
        return subscriptionLevelId;
    }
    public void setSubscriptionLevelId(String subscriptionLevelId) {
        this.subscriptionLevelId = subscriptionLevelId;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }
    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    public boolean isTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }
    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
    }

    public String getHomeCountryId() {
        return homeCountryId;
    }
    public void setHomeCountryId(String homeCountryId) {
        this.homeCountryId = homeCountryId;
    }

    protected Object getKeyValues() {
        return userId;
    }

    /**
     * Returns the full name of the person.
     * @return First name and surname separated by space or null if neither first name nor
     * surname is set.
     */
    public String getName()
    {
        return getName(null);
    }

    /**
     * Trims both parts and treats blank parts as absent. For example, firstName " Ann " with
     * surname "  " gives "Ann", and "Ann" with "Lee" gives "Ann Lee". If both are null or blank
     * the result is defaultName, which may itself be null.
     */
    public String getName(String defaultName)
    {
        // These locals shadow the fields, so trimming never changes the stored values.
        String firstName = null;
        String surname = null;

        // if first name is available
        if (this.firstName != null)
        {
            firstName = this.firstName.trim();

            if (firstName.isEmpty())
                firstName = null;
        }

        // if surname is available
        if (this.surname != null)
        {
            surname = this.surname.trim();

            if (surname.isEmpty())
                surname = null;
        }

        if ((firstName != null) && (surname != null))
            return firstName + " " + surname;
        else if (firstName != null)
            return firstName;
        else if (surname != null)
            return surname;

        return defaultName;
    }

    /**
     * Looks up the person by exact userId and returns their display name. It returns defaultStr
     * when no row matches or when both name parts are blank.
     */
    public static String getUserName(String userId, String defaultStr) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            RealmPerson person = realm.where(RealmPerson.class).equalTo("userId", userId).findFirst();

            if (person == null)
                return defaultStr;
            // getName must run before the try block closes the Realm, because person is a managed
            // object.
            return person.getName(defaultStr);
        }
    }

    // parcelable initialization constructor **************************************************************
    private RealmPerson(Parcel in) {
        // Reads the values in exactly the order writeToParcel writes them, so adding, removing or
        // reordering a field means changing both methods together.
        userId = in.readString();
        username = in.readString();
        firstName = in.readString();
        surname = in.readString();
        customerId = in.readString();
        userGroupId = in.readString();
        roleId = in.readString();
        subscriptionLevelId = in.readString();
        email = in.readString();
        phoneNo = in.readString();
        profilePictureId = in.readString();
        // The boolean arrives as an int; 1 reads as true and any other value reads as false.
        termsAndConditionsAccepted = in.readInt() == 1;
        homeCountryId = in.readString();
    }

    // parcelable initialization member
    public static final Creator<RealmPerson> CREATOR = new Creator<RealmPerson>() {
        // Android calls this to rebuild a RealmPerson through the private Parcel constructor;
        // newArray only allocates a typed array of nulls.
        @Override
        public RealmPerson createFromParcel(Parcel in) {
            return new RealmPerson(in);
        }

        @Override
        public RealmPerson[] newArray(int size) {
            return new RealmPerson[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString on the other side gives null back, so unset
        // fields survive the round trip.
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(surname);
        dest.writeString(customerId);
        dest.writeString(userGroupId);
        dest.writeString(roleId);
        dest.writeString(subscriptionLevelId);
        dest.writeString(email);
        dest.writeString(phoneNo);
        dest.writeString(profilePictureId != null ? profilePictureId : null);
        // Encodes the boolean as 1 or 0 to match the readInt() == 1 check in the Parcel
        // constructor.
        dest.writeInt(termsAndConditionsAccepted ? 1 : 0);
        dest.writeString(homeCountryId);
    }

    /**
     * Returns the fixed label "UserId" for the key column; it differs in case from the field name
     * "userId" that the queries use.
     */
    public String getKeyColumns() {
        return "UserId";
    }
}
