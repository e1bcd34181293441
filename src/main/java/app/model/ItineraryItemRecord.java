/*
 * Holds one itinerary leg as a Realm-stored row keyed by itineraryItemId, with departure and
 * arrival details, booking identifiers and audit dates. A record can be built empty for Realm,
 * from a server JSON object, from a hotel Booking, from an ItineraryItem, or from a Parcel written
 * by writeToParcel. The Parcel constructor and writeToParcel form one pair: both walk the fields
 * in the same fixed order, so adding or moving a field in one must be mirrored in the other.
 * Records sort by departure time through compareTo.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.booking.Booking;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.ItineraryItem;

import com.jalverex.android.util.UTCFormatter;
import util.JsonFields;

public class ItineraryItemRecord extends RealmObject implements Comparable, Parcelable {

    /**
     * Android uses this to rebuild records from a Parcel; createFromParcel hands the parcel to the
     * private constructor, which reads values back in the order writeToParcel wrote them, and
     * newArray lets the framework allocate typed arrays for parcelled lists.
     */
    public static final Creator<ItineraryItemRecord> CREATOR = new Creator<ItineraryItemRecord>() {
        @Override
        public ItineraryItemRecord createFromParcel(Parcel in) {
            return new ItineraryItemRecord(in);
        }

        @Override
        public ItineraryItemRecord[] newArray(int size) {
            return new ItineraryItemRecord[size];
        }
    };

    /**
     * Realm's primary key for the row. The Booking constructor fills it with a fresh random UUID
     * on each call, so two records built from the same booking get different keys; the other
     * constructors copy it from their source.
     */
    @PrimaryKey
    private String itineraryItemId;
    private String itineraryId;
    private int itineraryIndex;
    private String userId;
    private String itineraryTypeId;
    private String itineraryStatusId;
    private Date departureDateTime;
    private String departureLocation;
    private double departureLatitude;
    private double departureLongitude;
    private String departureAirportId;
    private String departureTimeZoneName;
    private String departureCountryId;
    /**
     * Boxed Double, unlike the primitive latitude and longitude, so an offset can be absent
     * (null); the parcel code keeps that null apart from a real 0.0 offset.
     */
    private Double departureTimeZoneOffset;
    private String departureCityId;
    private Date arrivalDateTime;
    private String arrivalLocation;
    private double arrivalLatitude;
    private double arrivalLongitude;
    private String arrivalAirportId;
    private String arrivalTimeZoneName;
    private String arrivalCountryId;
    private String arrivalCityId;
    private Double arrivalTimeZoneOffset;
    private String flightNumber;
    private String ticketNumber;
    private String bookingReference;
    private String airlineId;
    private String premiseId; // Hotel
    private Date createdDate;
    private String createdBy;
    private Date updatedDate;
    private String updatedBy;
    private String fileName;
    private String company;
    private String vehicle;
    /**
     * Set to true by the Booking constructor and copied by the ItineraryItem and Parcel
     * constructors; the JSON constructor never sets it, so records built from JSON keep the
     * default false.
     */
    private boolean hotel;
    private String travellerName;

    // Needed for Realm
    public ItineraryItemRecord() {
        // Seeds all four dates with the current time so they start non-null; every other
        // constructor does the same before it overwrites them with source values.
        setDepartureDateTime(new Date());
        setArrivalDateTime(new Date());
        setCreatedDate(new Date());
        setUpdatedDate(new Date());
    }

    // Used to re-construct from a parcel
    private ItineraryItemRecord(Parcel in) {

        setDepartureDateTime(new Date());
        setArrivalDateTime(new Date());
        setCreatedDate(new Date());
        setUpdatedDate(new Date());

        // From here the reads must follow writeToParcel's exact sequence: id, itinerary id, index,
        // type id, user id, then the hotel flag. Reading one value out of turn shifts every later
        // field.
        setItineraryItemId(in.readString());
        setItineraryId(in.readString());
        setItineraryIndex(in.readInt());
        setItineraryTypeId(in.readString());
        setUserId(in.readString());
        // writeToParcel always writes the literal "true" or "false" here, so the string is
        // non-null and only "true" sets the flag.
        setHotel(in.readString().equals("true"));
        // The date was written as a string by UTCFormatter.dateToString and is turned back into a
        // Date by the matching stringToDate; this replaces the current-time default set above.
        setDepartureDateTime(UTCFormatter.stringToDate(in.readString()));
        setDepartureLocation(in.readString());
        setDepartureLatitude(in.readDouble());
        setDepartureLongitude(in.readDouble());
        {
            // The offset travels as a nullable string: null means no offset, otherwise the text is
            // parsed back. For example, an offset of 5.5 is written as "5.5" and parsed back to
            // 5.5, and a null offset stays null instead of turning into 0.0.
            final String temp = in.readString();
            setDepartureTimeZoneOffset(temp == null ? null : Double.parseDouble(temp));
        }
        setDepartureTimeZoneName(in.readString());
        setArrivalDateTime(UTCFormatter.stringToDate(in.readString()));
        setArrivalLocation(in.readString());
        setArrivalLatitude(in.readDouble());
        setArrivalLongitude(in.readDouble());
        {
            final String temp = in.readString();
            setArrivalTimeZoneOffset(temp == null ? null : Double.parseDouble(temp));
        }
        setArrivalTimeZoneName(in.readString());
        setFlightNumber(in.readString());
        setTicketNumber(in.readString());
        setBookingReference(in.readString());
        setCompany(in.readString());
        setVehicle(in.readString());
        setAirlineId(in.readString());
        setCreatedDate(UTCFormatter.stringToDate(in.readString()));
        setFileName(in.readString());
        setItineraryStatusId(in.readString());
        setUpdatedDate(UTCFormatter.stringToDate(in.readString()));
        setUpdatedBy(in.readString());
        setDepartureCountryId(in.readString());
        setArrivalCountryId(in.readString());
        setCreatedBy(in.readString());
        // Last value written by writeToParcel; any new parcelled field must be appended in both
        // places at the same position.
        setTravellerName(in.readString());

    }

    public ItineraryItemRecord(final JSONObject sourceObject) throws JSONException {

        setDepartureDateTime(new Date());
        setArrivalDateTime(new Date());
        setCreatedDate(new Date());
        setUpdatedDate(new Date());

        // String and date fields go through JsonFields helpers, while the integer and double
        // fields below use JSONObject.getInt and getDouble, which throw JSONException when the key
        // is missing or not numeric.
        setItineraryItemId(JsonFields.getString(sourceObject, "itineraryItemId"));
        setItineraryId(JsonFields.getString(sourceObject, "itineraryId"));
        // itineraryIndex, the two latitudes and the two longitudes are the required numeric keys;
        // if any is absent the constructor throws and no record is produced.
        setItineraryIndex(sourceObject.getInt("itineraryIndex"));

        setUserId(JsonFields.getString(sourceObject, "userId"));

        setItineraryTypeId(JsonFields.getString(sourceObject, "itineraryTypeId"));
        setItineraryStatusId(JsonFields.getString(sourceObject, "itineraryStatusId"));

        setDepartureDateTime(JsonFields.getDate(sourceObject, "departureDateTime"));
        setDepartureLocation(JsonFields.getString(sourceObject, "departureLocation"));
        setDepartureLatitude(sourceObject.getDouble("departureLatitude"));
        setDepartureLongitude(sourceObject.getDouble("departureLongitude"));
        // The JSON keys are "departureTimeZone" and "arrivalTimeZone", not the field names.
        // optDouble falls back to 0 when the key is missing or not a number, so a JSON-built
        // record never holds a null offset, unlike a parcelled one.
        setDepartureTimeZoneOffset(sourceObject.optDouble("departureTimeZone", 0));
        setDepartureTimeZoneName(JsonFields.getString(sourceObject, "departureTimeZoneName"));
        setDepartureCountryId(JsonFields.getString(sourceObject, "departureCountryId"));

        setArrivalDateTime(JsonFields.getDate(sourceObject, "arrivalDateTime"));
        setArrivalLocation(JsonFields.getString(sourceObject, "arrivalLocation"));
        setArrivalLatitude(sourceObject.getDouble("arrivalLatitude"));
        setArrivalLongitude(sourceObject.getDouble("arrivalLongitude"));
        setArrivalTimeZoneOffset(sourceObject.optDouble("arrivalTimeZone", 0));
        setArrivalTimeZoneName(JsonFields.getString(sourceObject, "arrivalTimeZoneName"));
        setArrivalCountryId(JsonFields.getString(sourceObject, "arrivalCountryId"));

        setBookingReference(JsonFields.getString(sourceObject, "bookingReference"));
        setFlightNumber(JsonFields.getString(sourceObject, "flightNumber"));
        setTicketNumber(JsonFields.getString(sourceObject, "ticketNumber"));
        setCompany(JsonFields.getString(sourceObject, "company"));
        setVehicle(JsonFields.getString(sourceObject, "vehicle"));
        setAirlineId(JsonFields.getString(sourceObject, "airlineId"));
        // JSON fills premiseId, but airport and city ids and the hotel flag are not read here and
        // keep their defaults.
        setPremiseId(JsonFields.getString(sourceObject, "premiseId"));

        setCreatedDate(JsonFields.getDate(sourceObject, "createdDate"));
        setCreatedBy(JsonFields.getString(sourceObject, "createdBy"));

        setUpdatedDate(JsonFields.getDate(sourceObject, "updatedDate"));
        setUpdatedBy(JsonFields.getString(sourceObject, "updatedBy"));

        setFileName(JsonFields.getString(sourceObject, "fileName"));
        setTravellerName(JsonFields.getString(sourceObject, "travellerName"));
    }

    /**
     * Turns a hotel Booking into an itinerary item. The index stays 0, status and airport, city,
     * country and time-zone fields stay null, and createdDate and updatedDate keep the current
     * time set just below.
     */
    public ItineraryItemRecord(final Booking booking) {

        setDepartureDateTime(new Date());
        setArrivalDateTime(new Date());
        setCreatedDate(new Date());
        setUpdatedDate(new Date());

        // A new random key per call, so calling this twice for one booking yields two distinct
        // rows rather than updating one.
        setItineraryItemId(UUID.randomUUID().toString());
        setItineraryId(booking.getItineraryId().toString());
        // Itinerary type id used for hotel stays
        setItineraryTypeId("6dc4b5e2-5ff2-4405-b210-b1e01db2268d");

        setUserId(booking.getUserId().toString());

        setHotel(true);
        setTravellerName(booking.getTravellerName());

        // The stay is modelled on the departure side: premise name and position fill the departure
        // location, latitude and longitude, while the arrival coordinates remain 0.0.
        setDepartureLocation(booking.getPremiseName());
        setDepartureLatitude(booking.getLatLng().latitude);
        setDepartureLongitude(booking.getLatLng().longitude);
        // The booking's start becomes the departure time and its end the arrival time, so
        // compareTo sorts hotel stays by check-in alongside other legs.
        setDepartureDateTime(booking.getStartDateTime());
        setArrivalDateTime(booking.getEndDateTime());
        setPremiseId(booking.getPremiseId());
        setBookingReference(booking.getReference());
    }

    /**
     * Copies every field from an ItineraryItem one-to-one, including airport and city ids that the
     * Booking constructor does not set.
     */
    public ItineraryItemRecord(final ItineraryItem sourceItem) {
        setDepartureDateTime(new Date());
        setArrivalDateTime(new Date());
        setCreatedDate(new Date());
        setUpdatedDate(new Date());

        setItineraryItemId(sourceItem.getItineraryItemId());
        setItineraryId(sourceItem.getItineraryId());
        setItineraryIndex(sourceItem.getItineraryIndex());
        setUserId(sourceItem.getUserId());
        setHotel(sourceItem.isHotel());
        setItineraryTypeId(sourceItem.getItineraryTypeId());
        setItineraryStatusId(sourceItem.getItineraryStatusId());

        // Departure and arrival times come from the source's _local getters, while createdDate and
        // updatedDate below come from getCreatedDateTime and getUpdatedDateTime.
        setDepartureDateTime(sourceItem.getDepartureDateTime_local());
        setDepartureLocation(sourceItem.getDepartureLocation());
        setDepartureLatitude(sourceItem.getDepartureLatitude());
        setDepartureLongitude(sourceItem.getDepartureLongitude());
        setDepartureTimeZoneOffset(sourceItem.getDepartureTimeZoneOffset());
        setDepartureTimeZoneName(sourceItem.getDepartureTimeZoneName());
        setDepartureCountryId(sourceItem.getDepartureCountryId());
        setDepartureCityId(sourceItem.getDepartureCityId());
        setDepartureAirportId(sourceItem.getDepartureAirportId());

        setArrivalDateTime(sourceItem.getArrivalDateTime_local());
        setArrivalLocation(sourceItem.getArrivalLocation());
        setArrivalLatitude(sourceItem.getArrivalLatitude());
        setArrivalLongitude(sourceItem.getArrivalLongitude());
        setArrivalTimeZoneOffset(sourceItem.getArrivalTimeZoneOffset());
        setArrivalTimeZoneName(sourceItem.getArrivalTimeZoneName());
        setArrivalCountryId(sourceItem.getArrivalCountryId());
        setArrivalCityId(sourceItem.getArrivalCityId());
        setArrivalAirportId(sourceItem.getArrivalAirportId());

        setBookingReference(sourceItem.getBookingReference());
        setFlightNumber(sourceItem.getFlightNumber());
        setTicketNumber(sourceItem.getTicketNumber());
        setCompany(sourceItem.getCompany());
        setVehicle(sourceItem.getVehicle());
        setAirlineId(sourceItem.getAirlineId());
        setPremiseId(sourceItem.getPremiseId());

        setCreatedDate(sourceItem.getCreatedDateTime());
        setCreatedBy(sourceItem.getCreatedBy());
        setUpdatedDate(sourceItem.getUpdatedDateTime());
        setUpdatedBy(sourceItem.getUpdatedBy());
        setFileName(sourceItem.getFileName());
        setTravellerName(sourceItem.getTravellerName());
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

    public Date getDepartureDateTime() {
        return departureDateTime;
    }

    public void setDepartureDateTime(Date departureDateTime) {
        this.departureDateTime = departureDateTime;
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

    public String getDepartureAirportId() {
        return departureAirportId;
    }

    public void setDepartureAirportId(String departureAirportId) {
        this.departureAirportId = departureAirportId;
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

    public Double getDepartureTimeZoneOffset() {
        return departureTimeZoneOffset;
    }

    public void setDepartureTimeZoneOffset(Double departureTimeZoneOffset) {
        this.departureTimeZoneOffset = departureTimeZoneOffset ;
    }

    public String getDepartureCityId() {
        return departureCityId;
    }

    public void setDepartureCityId(String departureCityId) {
        this.departureCityId = departureCityId;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public void setArrivalDateTime(Date arrivalDateTime) {
        this.arrivalDateTime = arrivalDateTime;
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

    public String getArrivalAirportId() {
        return arrivalAirportId;
    }

    public void setArrivalAirportId(String arrivalAirportId) {
        this.arrivalAirportId = arrivalAirportId;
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

    public Double getArrivalTimeZoneOffset() {
        return arrivalTimeZoneOffset;
    }

    public void setArrivalTimeZoneOffset(Double arrivalTimeZoneOffset) {
        this.arrivalTimeZoneOffset = arrivalTimeZoneOffset;
    }

    public String getArrivalCityId() {
        return arrivalCityId;
    }

    public void setArrivalCityId(String arrivalCityId) {
        this.arrivalCityId = arrivalCityId;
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

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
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

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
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

    /**
     * Orders by departure time using Date.compareTo: negative when this record departs earlier,
     * zero when the times are equal, positive when later. A null departure time on either record
     * throws NullPointerException.
     */
    public int compareDepartureDateTime(ItineraryItemRecord compareTo){
        return this.getDepartureDateTime().compareTo(compareTo.getDepartureDateTime());
    }
    @Override
    public int compareTo(Object another) {
        // The raw Comparable takes any Object and casts it, so comparing against anything but an
        // ItineraryItemRecord throws ClassCastException. Sorting a list with departures at 14:00
        // and 09:00 puts the 09:00 record first.
        return compareDepartureDateTime((ItineraryItemRecord)another);
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order here is the contract with the Parcel constructor, which reads positionally
        // with no field names; keep both in the same sequence.
        dest.writeString(getItineraryItemId());
        dest.writeString(getItineraryId());
        dest.writeInt(getItineraryIndex());
        dest.writeString(getItineraryTypeId());
        dest.writeString(getUserId());
        // The boolean is written as a string, and the reader matches it against "true".
        dest.writeString(isHotel()?"true":"false");
        // Dates travel as strings through UTCFormatter, so dateToString here and stringToDate in the
        // reader must agree on the format.
        dest.writeString(UTCFormatter.dateToString(getDepartureDateTime()));
        dest.writeString(getDepartureLocation());
        dest.writeDouble(getDepartureLatitude());
        dest.writeDouble(getDepartureLongitude());
        // Null is written as a null string so the reader restores null. A present value is turned
        // into text by string concatenation, for example 2.0 becomes "2.0", which
        // Double.parseDouble reads back exactly.
        dest.writeString(getDepartureTimeZoneOffset() != null ? ""+getDepartureTimeZoneOffset() : null);
        dest.writeString(getDepartureTimeZoneName());
        dest.writeString(UTCFormatter.dateToString(getArrivalDateTime()));
        dest.writeString(getArrivalLocation());
        dest.writeDouble(getArrivalLatitude());
        dest.writeDouble(getArrivalLongitude());
        dest.writeString(getArrivalTimeZoneOffset() != null ? ""+getArrivalTimeZoneOffset() : null);
        dest.writeString(getArrivalTimeZoneName());
        dest.writeString(getFlightNumber());
        dest.writeString(getTicketNumber());
        dest.writeString(getBookingReference());
        dest.writeString(getCompany());
        dest.writeString(getVehicle());
        dest.writeString(getAirlineId());
        // createdDate and updatedDate go through the same UTCFormatter round trip as the departure
        // and arrival times.
        dest.writeString(UTCFormatter.dateToString(getCreatedDate()));
        dest.writeString(getFileName());
        dest.writeString(getItineraryStatusId());
        dest.writeString(UTCFormatter.dateToString(getUpdatedDate()));
        dest.writeString(getUpdatedBy() != null ? getUpdatedBy(): null);
        dest.writeString(getDepartureCountryId() != null ? getDepartureCountryId(): null);
        dest.writeString(getArrivalCountryId() != null ? getArrivalCountryId(): null);
        dest.writeString(getCreatedBy() != null ? getCreatedBy() : null);
        // Must stay last to match the final read in the Parcel constructor.
        dest.writeString(getTravellerName());
    }

    public boolean isHotel() {
        return hotel;
    }

    public void setHotel(boolean hotel) {
        this.hotel = hotel;
    }

    public String getTravellerName() {
        return travellerName;
    }

    public void setTravellerName(String travellerName) {
        this.travellerName = travellerName;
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
}
