/*
 * Describes a vessel as a Realm object keyed by vesselId, holding its id, name, IMO number and
 * colour id, and lets it pass between Android components as a Parcelable. It is built from a JSON
 * object, loaded by Realm, or rebuilt from a Parcel. writeToParcel and the private Parcel
 * constructor must handle the four strings in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import util.JsonFields;

import org.json.JSONObject;

public class VesselDetails extends RealmObject implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel. newArray returns an array of nulls
     * for the framework to fill.
     */
    public static final Creator<VesselDetails> CREATOR = new Creator<VesselDetails>() {
        @Override
        public VesselDetails createFromParcel(Parcel in) {
            return new VesselDetails(in);
        }

        @Override
        public VesselDetails[] newArray(int size) {
            return new VesselDetails[size];
        }
    };
    private String colourId;
    private String imoNumber;
    @PrimaryKey
    private String vesselId;
    private String vesselName;

    public VesselDetails() {
    }

    /**
     * Each key is read through JsonFields, and the key names match the field names.
     */
    public VesselDetails(JSONObject object) {
        setVesselId(JsonFields.getString(object, "vesselId"));
        setVesselName(JsonFields.getString(object, "vesselName"));
        setImoNumber(JsonFields.getString(object, "imoNumber"));
        setColourId(JsonFields.getString(object, "colourId"));
    }

    public String getColourId() {
        return colourId();
    }

    public String getImoNumber() {
        return imoNumber();
    }

    public String getVesselName() {
        return vesselName();
    }

    public String getVesselId() {
        return vesselId();
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    public void setImoNumber(String imoNumber) {
        this.imoNumber = imoNumber;
    }

    public void setVesselName(String vesselName) {
        this.vesselName = vesselName;
    }

    public void setVesselId(String vesselId) {
        this.vesselId = vesselId;
    }

    public String vesselId() {
        return this.vesselId;
    }

    public String vesselName() {
        return this.vesselName;
    }

    public String colourId() {
        return this.colourId;
    }

    public String imoNumber() {
        return this.imoNumber;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order vesselId, vesselName, imoNumber, colourId must stay the same as the read
        // order below, or values land in the wrong fields.
        dest.writeString(vesselId());
        dest.writeString(vesselName());
        dest.writeString(imoNumber());
        dest.writeString(colourId());
    }

    /**
     * The copy is created with new, so it is unmanaged and tied to no Realm until it is stored.
     */
    private VesselDetails(Parcel parcel) {
        setVesselId(parcel.readString());
        setVesselName(parcel.readString());
        setImoNumber(parcel.readString());
        setColourId(parcel.readString());
    }
}
