/*
 * Small Parcelable record of a premise group's id, name and icon id, built from a JSON object, a
 * PremiseGroup2 record or a Parcel. The id and name are fixed once built, while setIconId lets the
 * icon be replaced afterwards.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.model.PremiseGroup2;
import util.JsonFields;

public class PremiseGroup implements Parcelable
{

	public static final Creator<PremiseGroup> CREATOR = new Creator<PremiseGroup>()
	{
		@Override
		public PremiseGroup createFromParcel(final Parcel parcel)
		{
			return new PremiseGroup(parcel);
		}


		@Override
		public PremiseGroup[] newArray(final int size)
		{
			return new PremiseGroup[size];
		}
	};

	private String premiseGroupId;
	private String premiseGroupName;
	private String iconId;


	public PremiseGroup()
	{
	}


	/**
	 * Reads id, name and icon id in the order writeToParcel writes them, so a new field must be
	 * added at the same position in both methods.
	 */
	private PremiseGroup(final Parcel parcel)
	{
		this.premiseGroupId = parcel.readString();
		this.premiseGroupName = parcel.readString();
		this.iconId = parcel.readString();
	}


	/**
	 * Each field comes from the JsonFields lookup of the key with the same name as the field, and
	 * no JSONException is declared.
	 */
	public PremiseGroup(final JSONObject json)
	{
		this.premiseGroupId = JsonFields.getString(json, "premiseGroupId");
		this.premiseGroupName = JsonFields.getString(json, "premiseGroupName");
		this.iconId = JsonFields.getString(json, "iconId");
	}


	public PremiseGroup(final PremiseGroup2 premiseGroupRealm)
	{
		this.premiseGroupId = premiseGroupRealm.getPremiseGroupId();
		this.premiseGroupName = premiseGroupRealm.getPremiseGroupName();
		this.iconId = premiseGroupRealm.getIconId();
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	public String getIconId()
	{
		return this.iconId;
	}

	public String getPremiseGroupId()
	{
		return this.premiseGroupId;
	}

	public String getPremiseGroupName()
	{
		return this.premiseGroupName;
	}

	public void setIconId(final String iconId)
	{
		this.iconId = iconId;
	}


	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		parcel.writeString(this.premiseGroupId);
		parcel.writeString(this.premiseGroupName);
		parcel.writeString(this.iconId);
	}
}
