/*
 * Carries one risk level (id, name, colour id) between RiskLevelRecord objects, Android parcels
 * and callers. The static lookup opens a Realm with the SolaceDB config and maps a risk name back
 * to its id. The private Parcel constructor and writeToParcel must keep the same field order: id,
 * name, colour.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;

import app.model.RiskLevelRecord;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

public class Risk implements Parcelable {

	/**
	 * Lets Android rebuild a Risk from a parcel written by writeToParcel.
	 */
	public static final Creator<Risk> CREATOR = new Creator<Risk>() {
		@Override
		public Risk createFromParcel(Parcel source) {
			return new Risk(source);
		}

		@Override
		public Risk[] newArray(int size) {
			return new Risk[size];
		}
	};

	/**
	 * Empty-string defaults mean a Risk made with the no-arg constructor has non-null fields until
	 * a setter changes them.
	 */
	private String riskId = "";
	private String riskName = "";
	private String colourId = "";

	public Risk() {
	}

	public Risk(RiskLevelRecord riskLevelRecord) {
		this.riskId = riskLevelRecord.getRiskId();
		this.riskName = riskLevelRecord.getRiskName();
		this.colourId = riskLevelRecord.getColourId();
	}

	private Risk(Parcel in) {
		riskId = in.readString();
		riskName = in.readString();
		colourId = in.readString();
	}

	/**
	 * Get the riskId from a riskName. Can be used for lookups where there is only the (unique) risk name
	 * @param riskName
	 * @return riskId
	 */
	public static String getRiskIdForUniqueRiskName(String riskName){

		List<Risk> risks = new ArrayList<Risk>();

		// try-with-resources closes the Realm instance even when the query throws. A
		// RealmException or RealmFileException is printed and leaves the list empty, so the method
		// then returns null.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
			for (RiskLevelRecord riskLevelRecord : realm.where(RiskLevelRecord.class).equalTo("riskName", riskName).findAll()) {
				Risk risk = new Risk(riskLevelRecord);
				risks.add(risk);
			}
		} catch (RealmException | RealmFileException realmException) {
			realmException.printStackTrace();
		}

		// With several matches only the id of the first result is returned; with no match the
		// result is null.
		if (risks.size()>0){
			return risks.get(0).riskId;
		} else{
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getColourId() {
		return colourId;
	}

	public String getRiskId() {
		return riskId;
	}

	public String getRiskName() {
		return riskName;
	}

	public void setColourId(String colourId) {
		this.colourId = colourId;
	}

	public void setRiskId(String riskId) {
		this.riskId = riskId;
	}

	public void setRiskName(String riskName) {
		this.riskName = riskName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must write in the same order the Parcel constructor reads: riskId, riskName, colourId.
		dest.writeString(riskId);
		dest.writeString(riskName);
		dest.writeString(colourId);

	}
}
