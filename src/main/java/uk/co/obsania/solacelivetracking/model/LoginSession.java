/*
 * Holds the identifiers and flags of a signed-in user in memory. It can be filled from a User2
 * record, from explicit values, or from the stored LoginSessionSettings row. Every non-empty
 * constructor starts the reset-password flag as false and both secret character indexes as 0, and
 * the setters change fields one at a time. The two static helpers do not touch any instance: each
 * opens the default Realm, reads the first LoginSessionSettings row and returns one of its values,
 * so they only give a useful answer once that row has been written.
 */
package uk.co.obsania.solacelivetracking.model;

import io.realm.exceptions.RealmException;
import io.realm.Realm;

import app.model.LoginSessionSettings;
import app.model.User2;

public class LoginSession
{
	private String userId;
	private String customerId;
	private String roleId;
	private String userGroupId;
	private boolean isResetPassword;

	private boolean termsAndConditionsAccepted;

	private int secretCharIndex1;
	private int secretCharIndex2;


	public LoginSession()
	{
	}


	/**
	 * Copies the four identifiers and the terms flag from the user record. The reset flag and both
	 * indexes are not taken from it and start at false and 0.
	 */
	public LoginSession(final User2 user)
	{
		this.userId = user.getUserId();
		this.customerId = user.getCustomerId();
		this.roleId = user.getRoleId();
		this.userGroupId = user.getUserGroupId();

		this.isResetPassword = false;

		this.secretCharIndex1 = 0;
		this.secretCharIndex2 = 0;


		this.termsAndConditionsAccepted = user.isTermsAndConditionsAccepted();
	}


	public LoginSession(final String userId, final String customerId, final String roleId, final String userGroupId,
	        final boolean termsAndConditionsAccepted)
	{
		this.userId = userId;
		this.customerId = customerId;
		this.roleId = roleId;
		this.userGroupId = userGroupId;

		this.isResetPassword = false;

		this.secretCharIndex1 = 0;
		this.secretCharIndex2 = 0;

		this.termsAndConditionsAccepted = termsAndConditionsAccepted;
	}


	/**
	 * Fills the five copied fields from the settings row in the order shown, with the same false
	 * and 0 defaults for the reset flag and indexes.
	 */
	public LoginSession(final LoginSessionSettings loginSessionSettings)
	{
		this.userId = loginSessionSettings.getSessionId();
		this.customerId = loginSessionSettings.getAuthToken();
		this.roleId = loginSessionSettings.getUsername();
		this.userGroupId = loginSessionSettings.getDeviceId();

		this.isResetPassword = false;

		this.secretCharIndex1 = 0;
		this.secretCharIndex2 = 0;

		this.termsAndConditionsAccepted = loginSessionSettings.isRememberMe();
	}


	public static String getCurrentCustomerId()
	{
		// try-with-resources closes the Realm on every path, including the returns. When no
		// settings row exists the result is the empty string rather than null, and a
		// RealmException also yields the empty string.
		try (final Realm realm = Realm.getDefaultInstance()) {
			final LoginSessionSettings loginSessionSettings = realm.where(LoginSessionSettings.class).findFirst();

			return loginSessionSettings == null ? "" : loginSessionSettings.getAuthToken();
		}
		catch (final RealmException e) {
			return "";
		}
	}


	public static String getCurrentUserId()
	{
		// Same lookup as getCurrentCustomerId, returning the empty string when no settings row is
		// stored.
		try (final Realm realm = Realm.getDefaultInstance()) {
			final LoginSessionSettings loginSessionSettings = realm.where(LoginSessionSettings.class).findFirst();

			return loginSessionSettings == null ? "" : loginSessionSettings.getSessionId();
		}
	}


	public String getCustomerId()
	{
		return this.customerId;
	}

	public String getRoleId()
	{
		return this.roleId;
	}

	public int getSecretCharIndex1()
	{
		return this.secretCharIndex1;
	}

	public int getSecretCharIndex2()
	{
		return this.secretCharIndex2;
	}

	public String getUserGroupId()
	{
		return this.userGroupId;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public boolean isResetPassword()
	{
		return this.isResetPassword;
	}

	public boolean isTermsAndConditionsAccepted()
	{
		return this.termsAndConditionsAccepted;
	}

	public void setCustomerId(final String customerId)
	{
		this.customerId = customerId;
	}

	public void setResetPassword(final boolean resetPassword)
	{
		this.isResetPassword = resetPassword;
	}

	public void setRoleId(final String roleId)
	{
		this.roleId = roleId;
	}

	public void setSecretCharIndex1(final int secretCharIndex1)
	{
		this.secretCharIndex1 = secretCharIndex1;
	}

	public void setSecretCharIndex2(final int secretCharIndex2)
	{
		this.secretCharIndex2 = secretCharIndex2;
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
}
