/*
 * Detached, mutable view of a user profile. It can be built from a RealmPerson, a User2 record, a
 * JSON object or a Parcel, and sent back out through a Parcel. Every source sets the same thirteen
 * fields, except JSON, where the terms flag is read only when its key is present. getName combines
 * the trimmed first name and surname with fallbacks, and the static getRoleId reads the role of
 * the first stored User2 directly from the default Realm.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.exceptions.RealmException;
import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.User2;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;
import util.JsonFields;

public class Person implements Parcelable
{
	public static final Creator<Person> CREATOR = new Creator<Person>()
	{
		@Override
		public Person createFromParcel(final Parcel parcel)
		{
			return new Person(parcel);
		}


		@Override
		public Person[] newArray(final int size)
		{
			return new Person[size];
		}
	};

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


	public Person()
	{
	}

	/** A detached copy of the stored person. */
	public Person(final RealmPerson person)
	{
		this.userId = person.getUserId();
		this.username = person.getUsername();
		this.firstName = person.getFirstName();
		this.surname = person.getSurname();
		this.customerId = person.getCustomerId();
		this.userGroupId = person.getUserGroupId();
		this.roleId = person.getRoleId();
		this.subscriptionLevelId = person.getSubscriptionLevelId();
		this.email = person.getEmail();
		this.phoneNo = person.getPhoneNo();
		this.profilePictureId = person.getProfilePictureId();
		this.termsAndConditionsAccepted = person.isTermsAndConditionsAccepted();
		this.homeCountryId = person.getHomeCountryId();
	}


	/**
	 * Reads the fields in exactly the order writeToParcel writes them. The boolean is carried as
	 * an int, where 1 means true and any other value means false.
	 */
	private Person(final Parcel parcel)
	{
		this.userId = parcel.readString();
		this.username = parcel.readString();
		this.firstName = parcel.readString();
		this.surname = parcel.readString();
		this.customerId = parcel.readString();
		this.userGroupId = parcel.readString();
		this.roleId = parcel.readString();
		this.subscriptionLevelId = parcel.readString();
		this.email = parcel.readString();
		this.phoneNo = parcel.readString();
		this.profilePictureId = parcel.readString();
		this.termsAndConditionsAccepted = parcel.readInt() == 1;
		this.homeCountryId = parcel.readString();
	}


	/**
	 * Some JSON keys differ from the field names: firstname fills firstName, mobileNo fills
	 * phoneNo and profilePicId fills profilePictureId.
	 */
	public Person(final JSONObject json) throws JSONException
	{
		this.userId = JsonFields.getString(json, "userId");

		// When the userId lookup gives null, the id key is tried instead, so a payload carrying
		// only id still gives a user id. If both keys are present, userId wins.
		if (this.userId == null) {
			this.userId = JsonFields.getString(json, "id");
		}

		this.username = JsonFields.getString(json, "username");
		this.firstName = JsonFields.getString(json, "firstname");
		this.surname = JsonFields.getString(json, "surname");

		this.customerId = JsonFields.getString(json, "customerId");
		this.userGroupId = JsonFields.getString(json, "userGroupId");
		this.roleId = JsonFields.getString(json, "roleId");
		this.subscriptionLevelId = JsonFields.getString(json, "subscriptionLevelId");
		this.email = JsonFields.getString(json, "email");
		this.phoneNo = JsonFields.getString(json, "mobileNo");
		this.profilePictureId = JsonFields.getString(json, "profilePicId");

		// The terms flag is read only when its key exists; otherwise it keeps its default of
		// false. json.getBoolean throws JSONException when the value cannot be read as a boolean,
		// and the constructor passes that on.
		if (json.has("termsAndConditionsAccepted")) {
			this.termsAndConditionsAccepted = json.getBoolean("termsAndConditionsAccepted");
		}

		this.homeCountryId = JsonFields.getString(json, "homeCountryId");
	}


	public Person(final User2 userRealm)
	{
		this.userId = userRealm.getUserId();
		this.username = userRealm.getUsername();
		this.firstName = userRealm.getFirstName();
		this.surname = userRealm.getSurname();
		this.customerId = userRealm.getCustomerId();
		this.userGroupId = userRealm.getUserGroupId();
		this.roleId = userRealm.getRoleId();
		this.subscriptionLevelId = userRealm.getSubscriptionLevelId();
		this.email = userRealm.getEmail();
		this.phoneNo = userRealm.getPhoneNo();
		this.profilePictureId = userRealm.getProfilePictureId();
		this.termsAndConditionsAccepted = userRealm.isTermsAndConditionsAccepted();
		this.homeCountryId = userRealm.getHomeCountryId();
	}


	public static String getRoleId()
	{
		// Opens the default Realm for the lookup and closes it on return. null comes back both
		// when no User2 row is stored and when Realm raises a RealmException, so callers cannot
		// tell the two cases apart.
		try (final Realm realm = Realm.getDefaultInstance()) {
			final User2 user = realm.where(User2.class).findFirst();

			if (user == null) {
				return null;
			}

			// Builds a full Person from the row so the role is read into a detached copy before
			// the Realm closes.
			return new Person(user).roleId;
		}
		catch (final RealmException e) {
			e.printStackTrace();

			return null;
		}
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	public String getCustomerId()
	{
		return this.customerId;
	}

	public String getEmail()
	{
		return this.email;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public String getHomeCountryId()
	{
		return this.homeCountryId;
	}

	/**
	 * Same as getName(null), so it returns null when neither name part has text.
	 */
	public String getName()
	{
		return this.getName(null);
	}

	/**
	 * Each part is trimmed and treated as missing when it is null or blank. For example, firstName
	 * "  Ann " with surname "Lee" gives "Ann Lee", with surname "  " gives "Ann", and when both
	 * parts are blank the result is defaultValue.
	 */
	public String getName(final String defaultValue)
	{
		String first = this.firstName;

		if (first != null) {
			first = first.trim();

			if (first.isEmpty()) {
				first = null;
			}
		}

		String last = this.surname;

		if (last != null) {
			last = last.trim();

			if (last.isEmpty()) {
				last = null;
			}
		}

		if (first != null && last != null) {
			// Joins the parts with a single space and returns the trimmed values, not the stored
			// fields.
			return first + ' ' + last;
		}
		else if (first != null) {
			return first;
		}
		else if (last != null) {
			return last;
		}

		return defaultValue;
	}

	/**
	 * Alias of getName(defaultValue) with identical behaviour.
	 */
	public String getNameOrDefault(final String defaultValue)
	{
		return this.getName(defaultValue);
	}

	public String getPhoneNo()
	{
		return this.phoneNo;
	}

	public String getProfilePictureId()
	{
		return this.profilePictureId;
	}

	public String getSubscriptionLevelId()
	{
		return this.subscriptionLevelId;
	}

	public String getSurname()
	{
		return this.surname;
	}

	public String getUserGroupId()
	{
		return this.userGroupId;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public String getUsername()
	{
		return this.username;
	}

	public boolean isTermsAndConditionsAccepted()
	{
		return this.termsAndConditionsAccepted;
	}

	public void setCustomerId(final String customerId)
	{
		this.customerId = customerId;
	}

	public void setEmail(final String email)
	{
		this.email = email;
	}

	public void setFirstName(final String firstName)
	{
		this.firstName = firstName;
	}

	public void setHomeCountryId(final String homeCountryId)
	{
		this.homeCountryId = homeCountryId;
	}

	public void setPhoneNo(final String phoneNo)
	{
		this.phoneNo = phoneNo;
	}

	public void setProfilePictureId(final String profilePictureId)
	{
		this.profilePictureId = profilePictureId;
	}

	public void setRoleId(final String roleId)
	{
		this.roleId = roleId;
	}

	public void setSubscriptionLevelId(final String subscriptionLevelId)
	{
		this.subscriptionLevelId = subscriptionLevelId;
	}

	public void setSurname(final String surname)
	{
		this.surname = surname;
	}

	public void setTermsAndConditionsAccepted(final boolean termsAndConditionsAccepted)
	{
		this.termsAndConditionsAccepted = termsAndConditionsAccepted;
	}

	public void setUserGroupId(final String userGroupId)
	{
		this.userGroupId = userGroupId;
	}

	public void setUserId(final String userId)
	{
		this.userId = userId;
	}

	public void setUsername(final String username)
	{
		this.username = username;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		parcel.writeString(this.userId);
		parcel.writeString(this.username);
		parcel.writeString(this.firstName);
		parcel.writeString(this.surname);
		parcel.writeString(this.customerId);
		parcel.writeString(this.userGroupId);
		parcel.writeString(this.roleId);
		parcel.writeString(this.subscriptionLevelId);
		parcel.writeString(this.email);
		parcel.writeString(this.phoneNo);
		parcel.writeString(this.profilePictureId);
		// The boolean is written as 1 or 0 and homeCountryId comes last, matching the read order
		// in the Parcel constructor.
		parcel.writeInt(this.termsAndConditionsAccepted ? 1 : 0);
		parcel.writeString(this.homeCountryId);
	}
}
