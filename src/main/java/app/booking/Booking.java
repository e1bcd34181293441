/*
 * Models a booking at one premise for one traveller and carries it between Android components as a
 * Parcelable. An instance comes from a JSON object, from a Reservation (whose departure place and
 * times become the premise and the stay), or from a Parcel through CREATOR. writeToParcel and the
 * private Parcel constructor are a pair: they write and read every field in one fixed order, so a
 * change on one side must be made on the other too. Reservation(Booking) converts back the other
 * way, copying the id, place, dates, reference and ticket number.
 */
package app.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import app.model.LoginSessionSettings;
import app.model.User2;
import com.jalverex.android.util.UTCFormatter;
import util.JsonFields;

public class Booking implements Parcelable {

    /**
     * Identity of the booking. writeToParcel calls toString on it, so it must be non-null before
     * the booking is parcelled.
     */
    private UUID id = null;

    /**
     * Full place record. Only the Reservation constructor, setPlace and a Parcel read set it.
     * premiseName and latLng are flat copies that the JSON constructor fills without any place.
     */
    private PlaceDetails place = null;
    private UUID userId = null;
    private UUID itineraryId = null;
    private String travellerName = null;
    private String premiseName = null;
    /**
     * Can be null when set that way or when copied from a place without a position. writeToParcel
     * then writes 0,0, so a parcelled copy comes back as LatLng(0,0), not null.
     */
    private LatLng latLng = null;
    private Date startDateTime = null;
    private Date endDateTime = null;
    /**
     * Has no setter. The Reservation constructor leaves it null, so only JSON and Parcel input
     * fill it.
     */
    private String premiseId;

    private String reference = null;

    private String ticketNumber = null;

    public Booking() {
        // A random id lets an empty booking still be told apart from others and be parcelled
        // without failing on a null id.
        id = UUID.randomUUID();
    }

    /**
     * Built from a JSON object. A fresh random id is always assigned rather than read. Place and
     * ticket number are never set here, so they stay null.
     */
    public Booking(JSONObject json) {

        id = UUID.randomUUID();
        this.userId = JsonFields.getUuid(json, "userId");
        this.travellerName = JsonFields.getString(json, "travellerName");
        this.itineraryId = JsonFields.getUuid(json, "itineraryId");
        this.premiseName = JsonFields.getString(json, "premiseName");

        // The JSON carries the position as two flat number fields, which are combined here into
        // one LatLng.
        double latitude = JsonFields.getDouble(json, "latitude");
        double longitude = JsonFields.getDouble(json, "longitude");
        this.latLng = new LatLng(latitude, longitude);

        Date starDate = JsonFields.getDate(json, "startDateTime");
        this.startDateTime = starDate;

        Date endDate = JsonFields.getDate(json, "endDateTime");
        this.endDateTime = endDate;

        this.premiseId = JsonFields.getString(json, "premiseId");

        this.reference = JsonFields.getString(json, "reference");
    }

    /**
     * Both id and itineraryId take the reservation's id. Its departure place must be non-null,
     * since its name and position are read from it. The traveller name is looked up only when a
     * session UUID exists.
     */
    public Booking(Reservation reservation) {
        this.id = reservation.getId();
        this.place = reservation.getDeparturePlace();
        // The user comes from the current login session, not from the reservation. With no session
        // UUID, both userId and travellerName stay null.
        this.userId = LoginSessionSettings.getSessionUuid();
        if (this.userId != null) {
            this.travellerName = User2.findFullName(userId.toString(), "");
        }
        this.itineraryId = reservation.getId();
        this.premiseName = reservation.getDeparturePlace().getName();
        this.latLng = reservation.getDeparturePlace().getLatLng();
        this.startDateTime = reservation.getDepartureDateTime();
        this.endDateTime = reservation.getArrivalDateTime();
        this.reference = reservation.getBookingReference();
        this.ticketNumber = reservation.getTicketNumber();
    }

    private Booking(Parcel in) {
        // The first string must be a UUID written by writeToParcel, or UUID.fromString throws and
        // the whole read fails.
        id = UUID.fromString(in.readString());
        place = in.readParcelable(PlaceDetails.class.getClassLoader());
        // A null UUID is written as a null string, so the null check here restores a null field
        // instead of passing null to UUID.fromString.
        String userId = in.readString();
        if (userId == null) {
            this.userId = null;
        }
        else {
            this.userId = UUID.fromString(userId);
        }
        String itineraryId = in.readString();
        if (itineraryId == null) {
            this.itineraryId = null;
        }
        else {
            this.itineraryId = UUID.fromString(itineraryId);
        }
        travellerName = in.readString();
        premiseName = in.readString();
        // The two doubles are always present because writeToParcel writes 0,0 for a missing
        // position. A booking parcelled without a position therefore returns at 0,0.
        latLng = new LatLng(in.readDouble(), in.readDouble());
        // Dates travel as UTCFormatter strings, so a round trip relies on parse accepting what
        // format produced.
        startDateTime = UTCFormatter.stringToDate(in.readString());
        endDateTime = UTCFormatter.stringToDate(in.readString());
        premiseId = in.readString();
        reference = in.readString();
        ticketNumber = in.readString();
    }

    public String getReference() {
        return reference;
    }

    public Date getStartDateTime() {
        return this.startDateTime;
    }

    public Date getEndDateTime() {
        return this.endDateTime;
    }

    public PlaceDetails getPlace() {
        return this.place;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public UUID getId() {
        return this.id;
    }

    public UUID getItineraryId() {
        return itineraryId;
    }

    public String getPremiseName() {
        return premiseName;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getPremiseId() { return premiseId; }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getTravellerName() {
        return travellerName;
    }

    public UUID getUserId() {
        return this.userId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setPlace(PlaceDetails place) {
        this.place = place;
    }

    public void setPremiseName(String premiseName) {
        this.premiseName = premiseName;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written first and read first. A null id would throw here, before anything else is
        // written.
        parcel.writeString(id.toString());
        // Place may be null: writeParcelable writes a null marker, and readParcelable in the
        // constructor turns it back into null.
        parcel.writeParcelable(place, i);
        if (userId == null) {
            parcel.writeString(null);
        }
        else {
            parcel.writeString(userId.toString());
        }
        if (this.itineraryId == null) {
            parcel.writeString(null);
        }
        else {
            parcel.writeString(itineraryId.toString());
        }
        // The three strings from here to premiseName keep their positions relative to the two UUID
        // strings above, matching the read order.
        parcel.writeString(travellerName);
        parcel.writeString(premiseName);
        // A missing position is written as 0,0 so the reader always finds two doubles
        if (latLng != null) {
            parcel.writeDouble(latLng.latitude);
            parcel.writeDouble(latLng.longitude);
        }
        else {
            parcel.writeDouble(0.0);
            parcel.writeDouble(0.0);
        }
        parcel.writeString(UTCFormatter.dateToString(startDateTime));
        parcel.writeString(UTCFormatter.dateToString(endDateTime));
        parcel.writeString(premiseId);
        parcel.writeString(reference);
        parcel.writeString(ticketNumber);
    }

    /**
     * Android looks up this static field by name to rebuild a Booking, or an array of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<Booking> CREATOR =
            new Parcelable.Creator<Booking>() {
                public Booking createFromParcel(Parcel in) {
                    return new Booking(in);
                }

                public Booking[] newArray(int size) {
                    return new Booking[size];
                }
            };
}
