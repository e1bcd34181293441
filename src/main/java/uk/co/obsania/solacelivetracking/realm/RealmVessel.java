/*
 * Stores a vessel's id, name, IMO number and colour id as a Realm row keyed by vesselId, built
 * from JSON string values read through JsonUtil.optString. It also implements Parcelable so a
 * vessel can be passed between Android components. writeToParcel writes the four strings, and
 * CREATOR rebuilds an unmanaged instance through the private Parcel constructor.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmVessel extends RealmObject implements Parcelable {

    @PrimaryKey
    private String vesselId;
    private String name;
    private String imoNumber;
    private String colourId;

    public RealmVessel() {}

    public RealmVessel(JSONObject obj) throws JSONException {
        setVesselId(JsonUtil.optString(obj, "vesselId"));
        setName(JsonUtil.optString(obj, "name"));
        setImoNumber(JsonUtil.optString(obj, "imoNumber"));
        setColourId(JsonUtil.optString(obj, "colourId"));
    }

    public Object getPrimaryKey() {
        return getVesselId();
    }

    public String getVesselId() {
        return vesselId;
    }

    public void setVesselId(String vesselId) {
        this.vesselId = vesselId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImoNumber() {
        return imoNumber;
    }

    public void setImoNumber(String imoNumber) {
        this.imoNumber = imoNumber;
    }

    public String getColourId() {
        return colourId;
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    /** PARCELABLE **/

    private RealmVessel(Parcel in) {
        // The strings must be read in exactly the order writeToParcel writes them; swapping two
        // lines in either place would silently put, for example, the name into the id field.
        setVesselId(in.readString());
        setName(in.readString());
        setImoNumber(in.readString());
        setColourId(in.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getVesselId());
        parcel.writeString(getName());
        parcel.writeString(getImoNumber());
        parcel.writeString(getColourId());
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Must stay equal to the name of the vesselId field.
     */
    public String getPrimaryKeyName() {
        return "vesselId";
    }

    public static final Parcelable.Creator<RealmVessel> CREATOR = new Parcelable.Creator<RealmVessel>() {
        @Override
        public RealmVessel createFromParcel(Parcel parcel) {
            return new RealmVessel(parcel);
        }

        @Override
        public RealmVessel[] newArray(int i) {
            return new RealmVessel[i];
        }
    };
}
