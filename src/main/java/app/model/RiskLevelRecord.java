package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-persisted risk level that can also be passed between Android components as a Parcel.
 */
public class RiskLevelRecord extends RealmObject implements Parcelable {

    @PrimaryKey
    private String riskId;

    private String colourId;

    private String riskName;

    public String getRiskId() {
        return j();
    }

    public String getColourId() {
        return o();
    }

    public String getRiskName() {
        return o3();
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

        // Each call opens its own Realm instance and closes it in finally. The id is copied out
        // before the close.
        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try
        {
            // If several records share the name, findFirst returns one of them. If none match, the
            // result stays null.
            RiskLevelRecord riskLevelRecord = realm.where(RiskLevelRecord.class)
                    .equalTo("riskName", riskName)
                    .findFirst();
            if (riskLevelRecord != null)
            {
                result = riskLevelRecord.j();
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
     correctly via this implementation of the k4_2 interface.
    */
    public String j() {
        return this.riskId;
    }

    public String o() {
        return this.colourId;
    }

    public String o3() {
        return this.riskName;
    }

    // methods which don't need to be a part of the k4_2 interface
    private RiskLevelRecord(Parcel in) {
        // Read order must match writeToParcel: riskId, riskName, colourId. Changing only one side
        // would swap values between fields.
        setRiskId(in.readString());
        setRiskName(in.readString());
        setColourId(in.readString());
    }

    public static final Creator<RiskLevelRecord> CREATOR = new Creator<RiskLevelRecord>() {
        @Override
        public RiskLevelRecord createFromParcel(Parcel in) {
            return new RiskLevelRecord(in);
        }

        @Override
        public RiskLevelRecord[] newArray(int size) {
            return new RiskLevelRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is riskId, riskName, colourId. The Parcel constructor reads back in exactly
        // this order.
        dest.writeString(j());
        dest.writeString(o3());
        dest.writeString(o());
    }
}
