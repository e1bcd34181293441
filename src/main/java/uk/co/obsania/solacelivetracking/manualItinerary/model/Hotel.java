/*
 * Describes a hotel stay on a traveller's itinerary: the place, the traveller, the booking details
 * and the check-in and check-out times. A Hotel can be built empty with a fresh random id, from a
 * Travel entry, or from a JSON object whose keys are read through JsonUtil. Travel has a matching
 * constructor that goes the other way, mapping check-in to departure time and check-out to arrival
 * time, so the two can be converted back and forth and keep the same id. The object is also passed
 * between Android components as a Parcel.
 */
package uk.co.obsania.solacelivetracking.manualItinerary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jalverex.android.util.JsonUtil;
import com.jalverex.android.util.UTCFormatter;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;

public class Hotel implements Parcelable {

    private UUID id = null;                             //hotel id
    private GPlace hotelPlace = null;                   //hotel Place
    private UUID userId = null;                         //user id
    private UUID itineraryId = null;                    //id of travel
    private String travellerName = null;                //user name
    private String placeName = null;                    //hotel name
    private LatLng position = null;                     //hotel address position
    private Date checkInDateTime = null;                //check in date
    private Date checkOutDateTime = null;               //check out date
    /**
     * Only filled by the JSON constructor and the Parcel constructor, since there is no setter.
     */
    private String premiseId;
    private String bookingReference = null;             //reference number
    private String ticketNumber = null;                 //ticket number

    public Hotel() {
        id = UUID.randomUUID();
    }

    /**
     * Builds a Hotel from a Travel entry. The travel's departure place becomes the hotel place,
     * its departure and arrival times become check-in and check-out, and its id is used both as
     * this hotel's id and as the itinerary id. The user id comes from the current Realm login
     * session, and the traveller name is looked up only when a user id is present.
     */
    public Hotel(Travel travel) {
        this.id = travel.getId();
        this.hotelPlace = travel.getDeparturePlace();
        this.userId = RealmLoginSession.getUserIdAsUUID();
        if (this.userId != null)
            this.travellerName = RealmPerson.getUserName(this.userId.toString(), "");
        this.itineraryId = travel.getId();
        // Name and position are derived from the hotel place, so both stay null when the travel
        // has no departure place.
        if (this.hotelPlace != null) {
            this.placeName = this.hotelPlace.getName();
            this.position = this.hotelPlace.getLatLng();
        }
        this.checkInDateTime = travel.getDepartureDateTime();
        this.checkOutDateTime = travel.getArrivalDateTime();
        this.bookingReference = travel.getBookingReference();
        this.ticketNumber = travel.getTicketNumber();
    }

    /**
     * Creates a Hotel with initial field values set from the passed in JSON object
     *
     * @param jsonHotel a JSONObject describing the hotel
     */
    public Hotel(JSONObject jsonHotel) throws JSONException {
        // The JSON carries no hotel id, so every Hotel built from JSON gets a new random one, and
        // the hotel place and ticket number are not read and stay null.
        this.id = UUID.randomUUID();
        this.userId = JsonUtil.optUUID(jsonHotel, "userId");
        this.travellerName = JsonUtil.optString(jsonHotel, "travellerName");
        this.itineraryId = JsonUtil.optUUID(jsonHotel, "itineraryId");
        // The JSON keys differ from the field names: premiseName fills placeName, startDateTime
        // and endDateTime fill check-in and check-out, and reference fills bookingReference.
        this.placeName = JsonUtil.optString(jsonHotel, "premiseName");
        double latitude = JsonUtil.optDouble(jsonHotel, "latitude");
        double longitude = JsonUtil.optDouble(jsonHotel, "longitude");
        this.position = new LatLng(latitude, longitude);
        this.checkInDateTime = JsonUtil.optDate(jsonHotel, "startDateTime");
        this.checkOutDateTime = JsonUtil.optDate(jsonHotel, "endDateTime");
        this.premiseId = JsonUtil.optString(jsonHotel, "premiseId");
        this.bookingReference = JsonUtil.optString(jsonHotel, "reference");
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public GPlace getHotelPlace() {
        return hotelPlace;
    }

    public void setHotelPlace(GPlace hotelPlace) {
        this.hotelPlace = hotelPlace;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public UUID getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(UUID itineraryId) {
        this.itineraryId = itineraryId;
    }

    public String getTravellerName() {
        return travellerName;
    }

    public void setTravellerName(String travellerName) {
        this.travellerName = travellerName;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Date getCheckInDateTime() {
        return checkInDateTime;
    }

    public void setCheckInDateTime(Date checkInDateTime) {
        this.checkInDateTime = checkInDateTime;
    }

    public Date getCheckOutDateTime() {
        return checkOutDateTime;
    }

    public void setCheckOutDateTime(Date checkOutDateTime) {
        this.checkOutDateTime = checkOutDateTime;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The user and itinerary ids travel
     * as strings, and a null string is turned back into a null UUID instead of being passed to
     * UUID.fromString.
     */
    private Hotel(Parcel in) {
        id = UUID.fromString(in.readString());
        hotelPlace = in.readParcelable(GPlace.class.getClassLoader());
        String tmpUserId = in.readString();
        if (tmpUserId == null)
            this.userId = null;
        else
            userId = UUID.fromString(tmpUserId);
        String tmpItineraryId = in.readString();
        if (tmpItineraryId == null)
            this.itineraryId = null;
        else
            itineraryId = UUID.fromString(tmpItineraryId);
        travellerName = in.readString();
        placeName = in.readString();
        // Two doubles are always read here because writeToParcel always writes two, so a position
        // that was null when written comes back as (0.0, 0.0), not null.
        position = new LatLng(in.readDouble(), in.readDouble());
        checkInDateTime = UTCFormatter.stringToDate(in.readString());
        checkOutDateTime = UTCFormatter.stringToDate(in.readString());
        premiseId = in.readString();
        bookingReference = in.readString();
        ticketNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written with toString and no null check, so it must be non-null before
        // parceling.
        dest.writeString(id.toString());
        dest.writeParcelable(hotelPlace, flags);
        if (userId == null) dest.writeString(null);
        else dest.writeString(userId.toString());
        if (itineraryId == null) dest.writeString(null);
        else dest.writeString(itineraryId.toString());
        dest.writeString(travellerName);
        dest.writeString(placeName);
        // A missing position is written as two zeros, which keeps the reader aligned because it
        // always reads two doubles.
        if (position == null) {
            dest.writeDouble(0.0);
            dest.writeDouble(0.0);
        } else {
            dest.writeDouble(position.latitude);
            dest.writeDouble(position.longitude);
        }
        dest.writeString(UTCFormatter.dateToString(checkInDateTime));
        dest.writeString(UTCFormatter.dateToString(checkOutDateTime));
        dest.writeString(premiseId);
        dest.writeString(bookingReference);
        dest.writeString(ticketNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Hotel> CREATOR = new Creator<Hotel>() {
        @Override
        public Hotel createFromParcel(Parcel in) {
            return new Hotel(in);
        }

        @Override
        public Hotel[] newArray(int size) {
            return new Hotel[size];
        }
    };
}
