/*
 * Stores one risk level as a Realm record keyed by riskId, and lets it travel between Android
 * components as a Parcelable. Records come from server JSON or from a Parcel. findRiskIdByName
 * maps a name back to its id through a Realm query.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

public class RiskLevelRecord extends RealmObject implements Parcelable {

    @PrimaryKey
    private String riskId;

    private String colourId;

    private String riskName;

    public String getRiskId() {
        return realmGet$riskId();
    }

    public String getColourId() {
        return realmGet$colourId();
    }

    public String getRiskName() {
        return realmGet$riskName();
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    public void setRiskName(String riskName) {
        this.riskName = riskName;
    }

    // NON-ORM CONSTRUCTOR
    public RiskLevelRecord(JSONObject json) {
        setRiskId(JsonFields.getString(json, "riskId"));
        setRiskName(JsonFields.getString(json, "riskName"));
        setColourId(JsonFields.getString(json, "colourId"));
    }


    public RiskLevelRecord() {}

    /**
     * Look up riskId from realm by riskName.
     * @return riskId if found, null otherwise
     */
    public static String findRiskIdByName(String riskName)
    {
        String result = null;

        // Opens a Realm on SolaceDB's configuration and closes it in finally. Exceptions from
        // opening or querying propagate to the caller.
        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try
        {
            // riskName isn't a primary key, so several records may share it, and findFirst then
            // returns one of them. The match is exact and case-sensitive.
            RiskLevelRecord riskLevelRecord = realm.where(RiskLevelRecord.class)
                    .equalTo("riskName", riskName)
                    .findFirst();
            if (riskLevelRecord != null)
            {
                // The id is copied out as a String before the Realm closes, because a managed
                // record can't be read afterwards.
                result = riskLevelRecord.realmGet$riskId();
            }
        }
        finally
        {
            realm.close();
        }
        return result;
    }


    /*
     The following methods are required for the realm database operations to function
     correctly via Realm's generated proxy interface.
    */
    public String realmGet$riskId() {
        return this.riskId;
    }

    public String realmGet$colourId() {
        return this.colourId;
    }

    public String realmGet$riskName() {
        return this.riskName;
    }

    // methods which don't need to be a part of Realm's generated proxy interface
    private RiskLevelRecord(Parcel in) {
        // Reads the strings in the order writeToParcel writes them: riskId, riskName, colourId.
        // Changing one order without the other swaps fields.
        setRiskId(in.readString());
        setRiskName(in.readString());
        setColourId(in.readString());
    }

    public static final Creator<RiskLevelRecord> CREATOR = new Creator<RiskLevelRecord>() {
        @Override
        public RiskLevelRecord createFromParcel(Parcel in) {
            // The result is a new unmanaged object, not tied to any Realm.
            return new RiskLevelRecord(in);
        }

        @Override
        public RiskLevelRecord[] newArray(int size) {
            return new RiskLevelRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$riskId());
        dest.writeString(realmGet$riskName());
        dest.writeString(realmGet$colourId());
    }
}
