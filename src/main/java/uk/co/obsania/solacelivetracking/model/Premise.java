/*
 * Detached copy of a premise with its position, group, description, customer, risk, alert radius,
 * staff count and country, built from a Premise2 record, a JSON object or a Parcel. Only the
 * Premise2 and Parcel paths set all eleven fields. The JSON constructor fills six, leaving
 * customerId, riskId and countryId null and alertRadius and noOfStaff at 0. There are no setters,
 * so the values are fixed once built.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Premise2;
import util.JsonFields;

public class Premise implements Parcelable
{

	public static final Creator<Premise> CREATOR = new Creator<Premise>()
	{
		@Override
		public Premise createFromParcel(final Parcel parcel)
		{
			return new Premise(parcel);
		}


		@Override
		public Premise[] newArray(final int size)
		{
			return new Premise[size];
		}
	};
	/**
	 * latitude and longitude are primitives, so an empty Premise reports 0, 0 rather than a
	 * missing position.
	 */
	private String premiseId;
	private String premiseName;
	private double latitude;
	private double longitude;
	private String premiseGroupId;
	private String premiseDescription;
	private String customerId;
	private String riskId;
	private int alertRadius;
	private int noOfStaff;
	private String countryId;


	public Premise()
	{
	}


	/**
	 * Reads the eleven fields in the same order writeToParcel writes them. Strings, doubles and
	 * ints must line up exactly, or later fields read the wrong bytes.
	 */
	private Premise(final Parcel parcel)
	{
		this.premiseId = parcel.readString();
		this.premiseName = parcel.readString();
		this.latitude = parcel.readDouble();
		this.longitude = parcel.readDouble();
		this.premiseGroupId = parcel.readString();
		this.premiseDescription = parcel.readString();
		this.customerId = parcel.readString();
		this.riskId = parcel.readString();
		this.alertRadius = parcel.readInt();
		this.noOfStaff = parcel.readInt();
		this.countryId = parcel.readString();
	}


	public Premise(final JSONObject json) throws JSONException
	{
		this.premiseId = JsonFields.getString(json, "premiseId");
		this.premiseName = JsonFields.getString(json, "premiseName");
		// getDouble throws JSONException when latitude or longitude is missing or not numeric, so
		// a payload without coordinates fails the whole constructor instead of leaving them at 0.
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
		this.premiseGroupId = JsonFields.getString(json, "premiseGroupId");
		this.premiseDescription = JsonFields.getString(json, "premiseDescription");

	}


	public Premise(final Premise2 premiseRealm)
	{
		this.premiseId = premiseRealm.getPremiseId();
		this.premiseName = premiseRealm.getPremiseName();
		this.latitude = premiseRealm.getLatitude();
		this.longitude = premiseRealm.getLongitude();
		this.premiseGroupId = premiseRealm.getPremiseGroupId();
		this.premiseDescription = premiseRealm.getPremiseDescription();
		this.customerId = premiseRealm.getCustomerId();
		this.riskId = premiseRealm.getRiskId();
		this.alertRadius = premiseRealm.getAlertRadius();
		this.noOfStaff = premiseRealm.getNoOfStaff();
		this.countryId = premiseRealm.getCountryId();
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	public int getAlertRadius()
	{
		return this.alertRadius;
	}

	public String getCountryId()
	{
		return this.countryId;
	}

	public String getCustomerId()
	{
		return this.customerId;
	}

	public double getLatitude()
	{
		return this.latitude;
	}

	public double getLongitude()
	{
		return this.longitude;
	}

	public int getNoOfStaff()
	{
		return this.noOfStaff;
	}

	public String getPremiseDescription()
	{
		return this.premiseDescription;
	}

	public String getPremiseGroupId()
	{
		return this.premiseGroupId;
	}

	public String getPremiseId()
	{
		return this.premiseId;
	}

	public String getPremiseName()
	{
		return this.premiseName;
	}

	public String getRiskId()
	{
		return this.riskId;
	}


	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		// This write order is the contract for the Parcel constructor: premiseId, name, latitude,
		// longitude, group, description, customer, risk, alert radius, staff count, country.
		parcel.writeString(this.premiseId);
		parcel.writeString(this.premiseName);
		parcel.writeDouble(this.latitude);
		parcel.writeDouble(this.longitude);
		parcel.writeString(this.premiseGroupId);
		parcel.writeString(this.premiseDescription);
		parcel.writeString(this.customerId);
		parcel.writeString(this.riskId);
		parcel.writeInt(this.alertRadius);
		parcel.writeInt(this.noOfStaff);
		parcel.writeString(this.countryId);
	}
}
