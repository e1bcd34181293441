/*
 * Holds one itinerary leg or hotel stay as a Realm record keyed by itineraryItemId, with a
 * departure half and an arrival half that each carry a local time, place, coordinates, time zone
 * offset and zone name. Instances come from four places: the empty constructor Realm needs, a
 * server JSON object, a field-by-field copy of an ItineraryItem, or a Hotel whose check-in becomes
 * the departure and check-out the arrival. Items sort by local departure time. They travel between
 * Android components through writeToParcel and the private Parcel constructor, which must read
 * values back in exactly the order they were written.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;
import com.jalverex.android.util.UTCFormatter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.manualItinerary.model.Hotel;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.util.Utilities;

@SuppressWarnings("WeakerAccess")
public class RealmItineraryItem extends RealmObject implements Comparable<RealmItineraryItem>, Parcelable {

    /**
     * Realm keys rows by this id, so two objects with the same value map to the same stored row;
     * getPrimaryKeyName returns this field's name as a string and must change with it.
     */
    @PrimaryKey
    private String itineraryItemId;
    private String itineraryId;
    private int itineraryIndex;
    private String userId;
    /**
     * The Hotel constructor sets this to true and the ItineraryItem copy passes it across; the
     * JSON constructor never reads it, so JSON-built items stay false.
     */
    private boolean isHotel;
    private String itineraryTypeId;
    private String itineraryStatusId;
    /**
     * Wall-clock time at the departure place, not UTC; compareTo sorts on this value, and
     * departureDateTime() combines it with departureTimeZoneOffset.
     */
    private Date departureDateTime_local;
    private String departureLocation;
    private double departureLatitude;
    private double departureLongitude;
    /**
     * Boxed so that null can mean no offset is known; departureDateTime() treats null as 0, and
     * writeToParcel sends null through as a null string.
     */
    private Double departureTimeZoneOffset;
    private String departureTimeZoneName;
    private String departureCountryId;
    private String departureCityId;
    private String departureAirportId;

    /**
     * Wall-clock time at the arrival place; for hotel items this holds the check-out time.
     */
    private Date arrivalDateTime_local;
    private String arrivalLocation;
    private double arrivalLatitude;
    private double arrivalLongitude;
    /**
     * Boxed like the departure offset; the JSON path always fills it with a number, while the
     * other constructors can leave it null.
     */
    private Double arrivalTimeZoneOffset;
    private String arrivalTimeZoneName;
    private String arrivalCountryId;
    private String arrivalCityId;
    private String arrivalAirportId;

    private String bookingReference;
    private String flightNumber;
    private String ticketNumber;
    private String company;
    private String vehicle;
    private String airlineId;
    private String premiseId;
    private String travellerName;

    /**
     * These four audit fields are filled by whichever constructor runs; the no-argument
     * constructor stamps both dates with the moment of creation.
     */
    private Date createdDateTime;
    private String createdBy;
    private Date updatedDateTime;
    private String updatedBy;
    private String fileName;

    /**
     * Realm needs a public no-argument constructor to build managed instances. All four dates
     * start at the current time, so a fresh object never returns null from their getters.
     */
    public RealmItineraryItem() {
        departureDateTime_local = new Date();
        arrivalDateTime_local = new Date();
        createdDateTime = new Date();
        updatedDateTime = new Date();
    }

    /**
     * Reads a server JSON object. Missing string keys go through JsonUtil.optString, but
     * itineraryIndex and all four coordinates are read with getInt or getDouble, which throw
     * JSONException when a key is absent or not numeric, so the whole construction fails. isHotel
     * and the city and airport ids are never read here and keep their defaults.
     */
    public RealmItineraryItem(JSONObject json) throws JSONException {
        this.departureDateTime_local = new Date();
        this.arrivalDateTime_local = new Date();
        this.createdDateTime = new Date();
        this.updatedDateTime = new Date();

        this.itineraryItemId = JsonUtil.optString(json, "itineraryItemId");
        this.itineraryId = JsonUtil.optString(json, "itineraryId");
        // getInt is strict: a missing "itineraryIndex" aborts construction rather than defaulting
        // to 0.
        this.itineraryIndex = json.getInt("itineraryIndex");
        this.userId = JsonUtil.optString(json, "userId");

        this.itineraryTypeId = JsonUtil.optString(json, "itineraryTypeId");
        this.itineraryStatusId = JsonUtil.optString(json, "itineraryStatusId");

        // The JSON key is "departureDateTime" but the value lands in the local-time field.
        // Whatever optDate returns replaces the current-time default set above.
        this.departureDateTime_local = JsonUtil.optDate(json, "departureDateTime");
        this.departureLocation = JsonUtil.optString(json, "departureLocation");
        // Coordinates are required; for example, a payload with "departureLatitude" but no
        // "departureLongitude" throws on the next line.
        this.departureLatitude = json.getDouble("departureLatitude");
        this.departureLongitude = json.getDouble("departureLongitude");
        // The JSON key is "departureTimeZone". optDouble returns a primitive double, so a missing
        // or non-numeric value becomes 0.0 and this path never leaves the offset null.
        this.departureTimeZoneOffset = json.optDouble("departureTimeZone", 0);
        this.departureTimeZoneName = JsonUtil.optString(json, "departureTimeZoneName");
        this.departureCountryId = JsonUtil.optString(json, "departureCountryId");

        this.arrivalDateTime_local = JsonUtil.optDate(json, "arrivalDateTime");
        this.arrivalLocation = JsonUtil.optString(json, "arrivalLocation");
        this.arrivalLatitude = json.getDouble("arrivalLatitude");
        this.arrivalLongitude = json.getDouble("arrivalLongitude");
        this.arrivalTimeZoneOffset = json.optDouble("arrivalTimeZone", 0);
        this.arrivalTimeZoneName = JsonUtil.optString(json, "arrivalTimeZoneName");
        this.arrivalCountryId = JsonUtil.optString(json, "arrivalCountryId");

        this.bookingReference = JsonUtil.optString(json, "bookingReference");
        this.flightNumber = JsonUtil.optString(json, "flightNumber");
        this.ticketNumber = JsonUtil.optString(json, "ticketNumber");
        this.company = JsonUtil.optString(json, "company");
        this.vehicle = JsonUtil.optString(json, "vehicle");
        this.airlineId = JsonUtil.optString(json, "airlineId");
        this.premiseId = JsonUtil.optString(json, "premiseId");

        // The JSON keys are "createdDate" and "updatedDate", without the "Time" suffix the fields
        // carry.
        this.createdDateTime = JsonUtil.optDate(json, "createdDate");
        this.createdBy = JsonUtil.optString(json, "createdBy");
        this.updatedDateTime = JsonUtil.optDate(json, "updatedDate");
        this.updatedBy = JsonUtil.optString(json, "updatedBy");
        this.fileName = JsonUtil.optString(json, "fileName");

        this.travellerName = JsonUtil.optString(json, "travellerName");
    }

    /**
     * Copies every field, including isHotel and the city and airport ids, straight from the model
     * object's getters. The current-time defaults set first are overwritten by whatever those
     * getters return.
     */
    public RealmItineraryItem(ItineraryItem itineraryItem) {
        this.departureDateTime_local = new Date();
        this.arrivalDateTime_local = new Date();
        this.createdDateTime = new Date();
        this.updatedDateTime = new Date();

        this.itineraryItemId = itineraryItem.getItineraryItemId();
        this.itineraryId = itineraryItem.getItineraryId();
        this.itineraryIndex = itineraryItem.getItineraryIndex();
        this.userId = itineraryItem.getUserId();
        this.isHotel = itineraryItem.isHotel();
        this.itineraryTypeId = itineraryItem.getItineraryTypeId();
        this.itineraryStatusId = itineraryItem.getItineraryStatusId();

        this.departureDateTime_local = itineraryItem.getDepartureDateTime_local();
        this.departureLocation = itineraryItem.getDepartureLocation();
        this.departureLatitude = itineraryItem.getDepartureLatitude();
        this.departureLongitude = itineraryItem.getDepartureLongitude();
        this.departureTimeZoneOffset = itineraryItem.getDepartureTimeZoneOffset();
        this.departureTimeZoneName = itineraryItem.getDepartureTimeZoneName();
        this.departureCountryId = itineraryItem.getDepartureCountryId();
        this.departureCityId = itineraryItem.getDepartureCityId();
        this.departureAirportId = itineraryItem.getDepartureAirportId();

        this.arrivalDateTime_local = itineraryItem.getArrivalDateTime_local();
        this.arrivalLocation = itineraryItem.getArrivalLocation();
        this.arrivalLatitude = itineraryItem.getArrivalLatitude();
        this.arrivalLongitude = itineraryItem.getArrivalLongitude();
        this.arrivalTimeZoneOffset = itineraryItem.getArrivalTimeZoneOffset();
        this.arrivalTimeZoneName = itineraryItem.getArrivalTimeZoneName();
        this.arrivalCountryId = itineraryItem.getArrivalCountryId();
        this.arrivalCityId = itineraryItem.getArrivalCityId();
        this.arrivalAirportId = itineraryItem.getArrivalAirportId();

        this.bookingReference = itineraryItem.getBookingReference();
        this.flightNumber = itineraryItem.getFlightNumber();
        this.ticketNumber = itineraryItem.getTicketNumber();
        this.company = itineraryItem.getCompany();
        this.vehicle = itineraryItem.getVehicle();
        this.airlineId = itineraryItem.getAirlineId();
        this.premiseId = itineraryItem.getPremiseId();

        this.createdDateTime = itineraryItem.getCreatedDateTime();
        this.createdBy = itineraryItem.getCreatedBy();
        this.updatedDateTime = itineraryItem.getUpdatedDateTime();
        this.updatedBy = itineraryItem.getUpdatedBy();
        this.fileName = itineraryItem.getFileName();

        this.travellerName = itineraryItem.getTravellerName();
    }

    /**
     * Turns a manually entered hotel stay into an itinerary item. The place and coordinates go
     * into the departure half only, so arrival location stays null and arrival coordinates stay
     * 0.0. itineraryIndex is left at 0, and no time zone offset is set.
     */
    public RealmItineraryItem(Hotel hotel) {
        this.departureDateTime_local = new Date();
        this.arrivalDateTime_local = new Date();
        this.createdDateTime = new Date();
        this.updatedDateTime = new Date();

        // Each call makes a new random id, so converting the same Hotel twice yields two separate
        // Realm rows rather than an update of one.
        this.itineraryItemId = UUID.randomUUID().toString();
        // toString is called directly on the hotel's itinerary and user ids, so both must be
        // non-null or this throws NullPointerException.
        this.itineraryId = hotel.getItineraryId().toString();
        // Every hotel-derived item gets this same fixed type id.
        this.itineraryTypeId = "6dc4e5e2-5ff2-4405-gdf0-b1e01db2268d";
        this.userId = hotel.getUserId().toString();
        this.isHotel = true;
        this.travellerName = hotel.getTravellerName();

        this.departureLocation = hotel.getPlaceName();
        this.departureLatitude = hotel.getPosition().latitude;
        this.departureLongitude = hotel.getPosition().longitude;
        // Check-in is stored as the departure time and check-out as the arrival time, so compareTo
        // places a hotel in the list by its check-in.
        this.departureDateTime_local = hotel.getCheckInDateTime();

        this.arrivalDateTime_local = hotel.getCheckOutDateTime();

        this.premiseId = hotel.getPremiseId();
        this.bookingReference = hotel.getBookingReference();
    }

    /**
     * Returns the id as an Object so callers can handle keys without knowing their type;
     * getPrimaryKeyName gives the matching field name for Realm queries.
     */
    public Object getPrimaryKey() {
        return this.getItineraryItemId();
    }

    public String getPrimaryKeyName() {
        return "itineraryItemId";
    }

    /**
     * Sends the local departure time and a whole-hour offset to Utilities.utcDate. A null offset
     * is treated as 0. longValue truncates toward zero, so 5.5 becomes 5 and -3.5 becomes -3, and
     * the fractional part of the offset is dropped before the call.
     */
    public Date departureDateTime() {
        Double offset = departureTimeZoneOffset != null ? departureTimeZoneOffset : 0;
        return Utilities.utcDate(departureDateTime_local, offset.longValue());
    }

    public String getItineraryItemId() {
        return itineraryItemId;
    }

    public void setItineraryItemId(String itineraryItemId) {
        this.itineraryItemId = itineraryItemId;
    }

    public String getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(String itineraryId) {
        this.itineraryId = itineraryId;
    }

    public int getItineraryIndex() {
        return itineraryIndex;
    }

    public void setItineraryIndex(int itineraryIndex) {
        this.itineraryIndex = itineraryIndex;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public void setHotel(boolean hotel) {
        this.isHotel = hotel;
    }

    public String getItineraryTypeId() {
        return itineraryTypeId;
    }

    public void setItineraryTypeId(String itineraryTypeId) {
        this.itineraryTypeId = itineraryTypeId;
    }

    public String getItineraryStatusId() {
        return itineraryStatusId;
    }

    public void setItineraryStatusId(String itineraryStatusId) {
        this.itineraryStatusId = itineraryStatusId;
    }

    public Date getDepartureDateTime_local() {
        return departureDateTime_local;
    }

    public void setDepartureDateTime_local(Date departureDateTime_local) {
        this.departureDateTime_local = departureDateTime_local;
    }

    public String getDepartureLocation() {
        return departureLocation;
    }

    public void setDepartureLocation(String departureLocation) {
        this.departureLocation = departureLocation;
    }

    public double getDepartureLatitude() {
        return departureLatitude;
    }

    public void setDepartureLatitude(double departureLatitude) {
        this.departureLatitude = departureLatitude;
    }

    public double getDepartureLongitude() {
        return departureLongitude;
    }

    public void setDepartureLongitude(double departureLongitude) {
        this.departureLongitude = departureLongitude;
    }

    public Double getDepartureTimeZoneOffset() {
        return departureTimeZoneOffset;
    }

    public void setDepartureTimeZoneOffset(Double departureTimeZoneOffset) {
        this.departureTimeZoneOffset = departureTimeZoneOffset;
    }

    public String getDepartureTimeZoneName() {
        return departureTimeZoneName;
    }

    public void setDepartureTimeZoneName(String departureTimeZoneName) {
        this.departureTimeZoneName = departureTimeZoneName;
    }

    public String getDepartureCountryId() {
        return departureCountryId;
    }

    public void setDepartureCountryId(String departureCountryId) {
        this.departureCountryId = departureCountryId;
    }

    public String getDepartureCityId() {
        return departureCityId;
    }

    public String getDepartureAirportId() {
        return departureAirportId;
    }

    public Date getArrivalDateTime_local() {
        return arrivalDateTime_local;
    }

    public void setArrivalDateTime_local(Date arrivalDateTime_local) {
        this.arrivalDateTime_local = arrivalDateTime_local;
    }

    public String getArrivalLocation() {
        return arrivalLocation;
    }

    public void setArrivalLocation(String arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    public double getArrivalLatitude() {
        return arrivalLatitude;
    }

    public void setArrivalLatitude(double arrivalLatitude) {
        this.arrivalLatitude = arrivalLatitude;
    }

    public double getArrivalLongitude() {
        return arrivalLongitude;
    }

    public void setArrivalLongitude(double arrivalLongitude) {
        this.arrivalLongitude = arrivalLongitude;
    }

    public Double getArrivalTimeZoneOffset() {
        return arrivalTimeZoneOffset;
    }

    public void setArrivalTimeZoneOffset(Double arrivalTimeZoneOffset) {
        this.arrivalTimeZoneOffset = arrivalTimeZoneOffset;
    }

    public String getArrivalTimeZoneName() {
        return arrivalTimeZoneName;
    }

    public void setArrivalTimeZoneName(String arrivalTimeZoneName) {
        this.arrivalTimeZoneName = arrivalTimeZoneName;
    }

    public String getArrivalCountryId() {
        return arrivalCountryId;
    }

    public void setArrivalCountryId(String arrivalCountryId) {
        this.arrivalCountryId = arrivalCountryId;
    }

    public String getArrivalCityId() {
        return arrivalCityId;
    }

    public void setArrivalCityId(String arrivalCityId) {
        this.arrivalCityId = arrivalCityId;
    }

    public String getArrivalAirportId() {
        return arrivalAirportId;
    }

    public void setArrivalAirportId(String arrivalAirportId) {
        this.arrivalAirportId = arrivalAirportId;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getAirlineId() {
        return airlineId;
    }

    public void setAirlineId(String airlineId) {
        this.airlineId = airlineId;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(Date updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTravellerName() {
        return travellerName;
    }

    public void setTravellerName(String travellerName) {
        this.travellerName = travellerName;
    }

    @Override
    public int compareTo(RealmItineraryItem anotherItem) {
        Date thisDate = this.getDepartureDateTime_local();
        Date anotherDate = anotherItem.getDepartureDateTime_local();
        return thisDate.compareTo(anotherDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getItineraryItemId());
        parcel.writeString(getItineraryId());
        parcel.writeInt(getItineraryIndex());
        parcel.writeString(getItineraryTypeId());
        parcel.writeString(getUserId());
        // The boolean is sent as the string "true" or "false", and the reader compares against
        // "true", so the two spellings must stay in step.
        parcel.writeString(isHotel ? "true" : "false");
        // Dates are sent as strings produced by UTCFormatter and parsed back with
        // UTCFormatter.stringToDate, so both directions depend on that formatter's round trip.
        parcel.writeString(UTCFormatter.dateToString(getDepartureDateTime_local()));
        parcel.writeString(getDepartureLocation());
        parcel.writeDouble(getDepartureLatitude());
        parcel.writeDouble(getDepartureLongitude());
        // A null offset is written as a null string, and the reader maps it back to null. A value
        // such as 5.5 is written as "5.5" and parsed with Double.parseDouble.
        parcel.writeString(departureTimeZoneOffset != null ? "" + getDepartureTimeZoneOffset() : null);
        parcel.writeString(getDepartureTimeZoneName());
        parcel.writeString(UTCFormatter.dateToString(getArrivalDateTime_local()));
        parcel.writeString(getArrivalLocation());
        parcel.writeDouble(getArrivalLatitude());
        parcel.writeDouble(getArrivalLongitude());
        parcel.writeString(arrivalTimeZoneOffset != null ? "" + getArrivalTimeZoneOffset() : null);
        parcel.writeString(getArrivalTimeZoneName());
        parcel.writeString(getFlightNumber());
        parcel.writeString(getTicketNumber());
        parcel.writeString(getBookingReference());
        parcel.writeString(getCompany());
        parcel.writeString(getVehicle());
        parcel.writeString(getAirlineId());
        // The created date is written here in the middle of the sequence, away from its createdBy
        // partner, which is written last but one; the reader follows this exact placement.
        parcel.writeString(UTCFormatter.dateToString(createdDateTime));
        parcel.writeString(getFileName());
        parcel.writeString(getItineraryStatusId());
        parcel.writeString(UTCFormatter.dateToString(updatedDateTime));
        parcel.writeString(getUpdatedBy() != null ? getUpdatedBy() : null);
        parcel.writeString(getDepartureCountryId() != null ? getDepartureCountryId() : null);
        parcel.writeString(getArrivalCountryId() != null ? getArrivalCountryId() : null);
        parcel.writeString(getCreatedBy() != null ? getCreatedBy() : null);
        parcel.writeString(getTravellerName() != null ? getTravellerName() : null);
    }

    /**
     * Rebuilds an item from a parcel filled by writeToParcel. It is private so parcels are only
     * unpacked through CREATOR. The current-time date defaults are overwritten by the parsed
     * values.
     */
    private RealmItineraryItem(Parcel parcel) {
        departureDateTime_local = new Date();
        arrivalDateTime_local = new Date();
        createdDateTime = new Date();
        updatedDateTime = new Date();

        setItineraryItemId(parcel.readString());
        setItineraryId(parcel.readString());
        setItineraryIndex(parcel.readInt());
        setItineraryTypeId(parcel.readString());
        this.userId = parcel.readString();
        // The writer always writes "true" or "false" here, so readString never returns null for
        // this slot.
        this.isHotel = parcel.readString().equals("true");
        this.departureDateTime_local = UTCFormatter.stringToDate(parcel.readString());
        this.departureLocation = parcel.readString();
        this.departureLatitude = parcel.readDouble();
        this.departureLongitude = parcel.readDouble();
        String departureTimeZoneOffsetString = parcel.readString();
        // This reverses the null-or-text encoding of the offset. For example, "-3.0" parses to
        // -3.0 and a null string gives a null offset.
        this.departureTimeZoneOffset = departureTimeZoneOffsetString == null ? null : Double.parseDouble(departureTimeZoneOffsetString);
        this.departureTimeZoneName = parcel.readString();
        this.arrivalDateTime_local = UTCFormatter.stringToDate(parcel.readString());
        this.arrivalLocation = parcel.readString();
        this.arrivalLatitude = parcel.readDouble();
        this.arrivalLongitude = parcel.readDouble();
        String arrivalTimeZoneOffsetString = parcel.readString();
        this.arrivalTimeZoneOffset = arrivalTimeZoneOffsetString == null ? null : Double.parseDouble(arrivalTimeZoneOffsetString);
        this.arrivalTimeZoneName = parcel.readString();
        this.flightNumber = parcel.readString();
        this.ticketNumber = parcel.readString();
        this.bookingReference = parcel.readString();
        this.company = parcel.readString();
        this.vehicle = parcel.readString();
        this.airlineId = parcel.readString();
        this.createdDateTime = UTCFormatter.stringToDate(parcel.readString());
        this.fileName = parcel.readString();
        this.itineraryStatusId = parcel.readString();
        // The updated date is read before updatedBy, matching the writer, which sends it before
        // the four trailing nullable strings.
        this.updatedDateTime = UTCFormatter.stringToDate(parcel.readString());
        this.updatedBy = parcel.readString();
        this.departureCountryId = parcel.readString();
        this.arrivalCountryId = parcel.readString();
        this.createdBy = parcel.readString();
        this.travellerName = parcel.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and stay public static final.
     */
    public static final Creator<RealmItineraryItem> CREATOR = new Creator<RealmItineraryItem>() {
        @Override
        public RealmItineraryItem createFromParcel(Parcel parcel) {
            return new RealmItineraryItem(parcel);
        }

        @Override
        public RealmItineraryItem[] newArray(int i) {
            return new RealmItineraryItem[i];
        }
    };
}
