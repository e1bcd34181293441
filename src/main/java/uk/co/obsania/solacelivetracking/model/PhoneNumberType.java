/*
 * Mutable pair of a phone number type id and its display name, built from values, a JSON object or
 * a PhoneNumberType2 record.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import app.model.PhoneNumberType2;
import util.JsonFields;

public class PhoneNumberType
{
	private String phoneNumberTypeId;

	private String typeName;


	public PhoneNumberType()
	{
	}


	public PhoneNumberType(final String phoneNumberTypeId, final String typeName)
	{
		this.phoneNumberTypeId = phoneNumberTypeId;
		this.typeName = typeName;
	}


	/**
	 * Reads the two keys through JsonFields and, unlike the JSON constructors of Person and
	 * Premise, declares no JSONException.
	 */
	public PhoneNumberType(final JSONObject json)
	{
		this.phoneNumberTypeId = JsonFields.getString(json, "phoneNumberTypeId");
		this.typeName = JsonFields.getString(json, "typeName");
	}


	public PhoneNumberType(final PhoneNumberType2 phoneNumberTypeRealm)
	{
		this.phoneNumberTypeId = phoneNumberTypeRealm.getPhoneNumberTypeId();
		this.typeName = phoneNumberTypeRealm.getTypeName();

	}


	public String getPhoneNumberTypeId()
	{
		return this.phoneNumberTypeId;
	}


	/**
	 * The primary key is the id value, and getPrimaryKeyName returns the literal name of that
	 * field, so renaming the field means updating both.
	 */
	public Object getPrimaryKey()
	{
		return this.phoneNumberTypeId;
	}


	public String getPrimaryKeyName()
	{
		return "phoneNumberTypeId";
	}


	public String getTypeName()
	{
		return this.typeName;
	}


	public void setPhoneNumberTypeId(final String phoneNumberTypeId)
	{
		this.phoneNumberTypeId = phoneNumberTypeId;
	}


	public void setTypeName(final String typeName)
	{
		this.typeName = typeName;
	}

}
