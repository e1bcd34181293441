package app.booking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

import com.jalverex.android.util.UTCFormatter;

/**
 * Parcelable reservation. synced is never written to the Parcel, so a copy read back from a Parcel
 * always reports false.
 */
public class Reservation implements Parcelable {

    private UUID id = null;

    private boolean synced = false;

    private PlaceDetails place = null;
    private String status = null;
    private String userId = null;
    private String travellerName = null;
    private String premiseName = null;
    private Date startDateTime = null;
    private PlaceDetails altPlace = null;
    private String itineraryId = null;
    private String premiseId = null;
    private String ticketCode = null;
    private Date endDateTime = null;
    private String remark = null;
    private String reference = null;
    private String note = null;
    private String code = null;
    private String extraInfo = null;
    private String label = null;

    public Reservation() {

        id = UUID.randomUUID();
    }

    /**
     * Reads field for field in the order writeToParcel writes. status comes after reference here,
     * not in declaration order, so any new field must be added at the same position on both sides.
     */
    private Reservation(Parcel in) {

        // id is always written as a non-null string, so fromString gets a value.
        id = UUID.fromString(in.readString());
        // place and altPlace go through writeParcelable, which also accepts null. They are read
        // back with the PlaceDetails class loader.
        place = in.readParcelable(PlaceDetails.class.getClassLoader());
        userId = in.readString();
        travellerName = in.readString();
        premiseName = in.readString();
        startDateTime = UTCFormatter.stringToDate(in.readString());
        altPlace = in.readParcelable(PlaceDetails.class.getClassLoader());
        itineraryId = in.readString();
        premiseId = in.readString();
        ticketCode = in.readString();
        endDateTime = UTCFormatter.stringToDate(in.readString());
        remark = in.readString();
        reference = in.readString();
        status = in.readString();
        note = in.readString();
        code = in.readString();
        extraInfo = in.readString();
        label = in.readString();
    }

    /**
     * Built from a Booking. It keeps the booking's id, so converting back with
     * Booking(Reservation) preserves it. It is marked synced. Only place, dates, reference and
     * note are copied; userId, premise, itinerary and the other text fields stay null.
     */
    public Reservation(Booking simulator) {
        this.id = simulator.getId();
        this.place = simulator.getPlace();
        this.synced = true;
        this.startDateTime = simulator.getStartDateTime();
        this.endDateTime = simulator.getEndDateTime();
        this.reference = simulator.getReference();
        this.note = simulator.getNote();
    }

    public void setPlace(PlaceDetails placeDetails) {
        this.place = placeDetails;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remarks) {
        this.remark = remarks;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getLabel() { return label; }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public String getItineraryId() {
        return itineraryId;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public PlaceDetails getAltPlace() {
        return altPlace;
    }

    public String getReference() {
        return this.reference;
    }

    public String getCode() {
        return code;
    }

    public String getPremiseName() { return premiseName; }

    public String getTravellerName() {
        return travellerName;
    }

    public String getUserId() {
        return this.userId;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public PlaceDetails getPlace() {
        return this.place;
    }

    public String getStatus() {
        return this.status;
    }

    public UUID getId() {
        return this.id;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getNote() {
        return this.note;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void setItineraryId(String value) {
        this.itineraryId = value;
    }

    public void setEndDateTime(Date value) {
        this.endDateTime = value;
    }

    public void setAltPlace(PlaceDetails value) {
        this.altPlace = value;
    }

    public void setReference(String value) {
        this.reference = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public void setStartDateTime(Date value) {
        this.startDateTime = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Every constructor sets id, and it must stay non-null, because toString here and
        // fromString on read depend on it.
        parcel.writeString(id.toString());
        parcel.writeParcelable(place, i);
        parcel.writeString(userId);
        parcel.writeString(travellerName);
        parcel.writeString(premiseName);
        // Dates travel as UTCFormatter strings and are parsed back on read, so format and parse
        // must agree.
        parcel.writeString(UTCFormatter.dateToString(startDateTime));
        parcel.writeParcelable(altPlace, i);
        parcel.writeString(itineraryId);
        parcel.writeString(premiseId);
        parcel.writeString(ticketCode);
        parcel.writeString(UTCFormatter.dateToString(endDateTime));
        parcel.writeString(remark != null ? remark.toString() : null);
        parcel.writeString(reference);
        parcel.writeString(status);
        parcel.writeString(note);
        parcel.writeString(code);
        parcel.writeString(extraInfo);
        parcel.writeString(label);
    }

    public static final Parcelable.Creator<Reservation> CREATOR =
            new Parcelable.Creator<Reservation>() {
                public Reservation createFromParcel(Parcel in) {
                    return new Reservation(in);
                }

                public Reservation[] newArray(int size) {
                    return new Reservation[size];
                }
            };
}
