/*
 * Describes a vessel by id, name, IMO number and colour id, and can be passed between Android
 * components as a Parcelable. It is built from JSON, from a VesselDetails record, or rebuilt from
 * a parcel through CREATOR.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import util.JsonFields;
import app.model.VesselDetails;

public class Vessel implements Parcelable{
    private String vesselId;
    private String name;
    private String imoNumber;
    private String colourId;

    public Vessel() {
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them. Changing one order
     * without the other shifts values into the wrong fields.
     */
    private Vessel(Parcel src){
        vesselId = src.readString();
        name = src.readString();
        imoNumber = src.readString();
        colourId = src.readString();
    }

    public Vessel(JSONObject jsonObject) {
        vesselId = JsonFields.getString(jsonObject,"vesselId");
        // The JSON key for the name is "vesselName", not "name".
        name = JsonFields.getString(jsonObject,"vesselName");
        imoNumber = JsonFields.getString(jsonObject,"imoNumber");
        colourId = JsonFields.getString(jsonObject,"colourId");
    }

    public Vessel(VesselDetails vesselDetails) {
        vesselId = vesselDetails.getVesselId();
        name = vesselDetails.getVesselName();
        imoNumber = vesselDetails.getImoNumber();
        colourId = vesselDetails.getColourId();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild Vessel objects and arrays from a
     * parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<Vessel> CREATOR = new Creator<Vessel>() {
        @Override
        public Vessel createFromParcel(Parcel source) {
            return new Vessel(source);
        }

        @Override
        public Vessel[] newArray(int size) {
            return new Vessel[size];
        }
    };

    public String getColourId() {
        return colourId;
    }

    public String getImoNumber() {
        return imoNumber;
    }

    public String getName() {
        return name;
    }

    public String getVesselId() {
        return vesselId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vesselId);
        dest.writeString(name);
        dest.writeString(imoNumber);
        dest.writeString(colourId);
    }
}
