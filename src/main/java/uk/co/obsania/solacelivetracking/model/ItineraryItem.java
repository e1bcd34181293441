/*
 * Models one leg of a traveller's itinerary, such as a flight or a hotel stay, with departure and
 * arrival places, local times, time-zone offsets, booking details and audit fields. Items come
 * from a stored ItineraryItemRecord, from the no-argument constructor, or back out of an Android
 * Parcel. writeToParcel and the private Parcel constructor form a matched pair that must list
 * fields in the same order. compareTo sorts items by local departure time, and departureDateTime
 * derives a second time from that local time and the departure offset.
 */
package uk.co.obsania.solacelivetracking.model;

import app.geofence.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import app.model.ItineraryItemRecord;
import com.jalverex.android.util.UTCFormatter;

/**
 * The parcel layout is positional and holds no field names, so reading a value back depends
 * entirely on matching the write order.
 */
public class ItineraryItem implements Comparable<ItineraryItem>, Parcelable {
    private String airlineId;
    private String arrivalAirportId;
    private String arrivalCityId;
    private String arrivalCountryId;
    private Date arrivalDateTime_local;
    private double arrivalLatitude;
    private String arrivalLocation;
    private double arrivalLongitude;
    private String arrivalTimeZoneName;
    /**
     * Offsets are boxed Doubles so that "no offset" can be held as null, unlike the primitive
     * latitudes and longitudes, which default to 0.0.
     */
    private Double arrivalTimeZoneOffset;
    private String bookingReference;
    private String company;
    private String createdBy;
    private Date createdDateTime;
    private String departureAirportId;
    private String departureCityId;
    private String departureCountryId;
    /**
     * departureDateTime pairs this local time with departureTimeZoneOffset; compareTo uses this
     * time alone.
     */
    private Date departureDateTime_local;
    private double departureLatitude;
    private String departureLocation;
    private double departureLongitude;
    private String departureTimeZoneName;
    private Double departureTimeZoneOffset;
    private String fileName;
    private String flightNumber;
    /**
     * This is a primitive, so an item from the no-argument constructor is not a hotel until
     * setHotel(true) is called.
     */
    private boolean isHotel;
    private String itineraryId;
    private int itineraryIndex;
    private String itineraryItemId;
    private String itineraryStatusId;
    private String itineraryTypeId;
    private String premiseId;
    private String ticketNumber;
    private String travellerName;
    private String updatedBy;
    private Date updatedDateTime;
    private String userId;
    private String vehicle;

    /**
     * Lets Android rebuild items through the private Parcel constructor and allocate typed arrays
     * of them.
     */
    public static final Creator<ItineraryItem> CREATOR = new Creator<ItineraryItem>() {
        public ItineraryItem createFromParcel(Parcel in) {
            return new ItineraryItem(in);
        }

        public ItineraryItem[] newArray(int size) {
            return new ItineraryItem[size];
        }
    };

    /**
     * Sets all four dates to the moment of construction, so compareTo has a departure date to
     * compare before any setter runs.
     */
    public ItineraryItem() {
        departureDateTime_local = new Date();
        arrivalDateTime_local = new Date();
        createdDateTime = new Date();
        updatedDateTime = new Date();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a read here without the same change there shifts every later value into the wrong
     * field.
     */
    private ItineraryItem(Parcel parcel) {
        itineraryItemId = parcel.readString();
        itineraryId = parcel.readString();
        itineraryIndex = parcel.readInt();
        itineraryTypeId = parcel.readString();
        userId = parcel.readString();
        // The hotel flag travels as the text "true" or "false"; any other string, such as "TRUE",
        // reads back as false.
        isHotel = parcel.readString().equals("true");
        // Dates travel as text and are parsed back with the same UTCFormatter used to write
        // them.
        departureDateTime_local = UTCFormatter.stringToDate(parcel.readString());
        departureLocation = parcel.readString();
        // Coordinates are read as raw doubles from the same slots writeToParcel used, so they come
        // back bit for bit.
        departureLatitude = parcel.readDouble();
        departureLongitude = parcel.readDouble();
        String timeZoneOffset = parcel.readString();
        // An offset is written as its decimal text, or as a null string when unset, so a null here
        // restores a null offset; for example, "3600000.0" parses back to 3600000.0.
        departureTimeZoneOffset = timeZoneOffset == null ? null : Double.parseDouble(timeZoneOffset);
        departureTimeZoneName = parcel.readString();
        arrivalDateTime_local = UTCFormatter.stringToDate(parcel.readString());
        arrivalLocation = parcel.readString();
        arrivalLatitude = parcel.readDouble();
        arrivalLongitude = parcel.readDouble();
        // Reuses the same local variable for the arrival offset, with the same null handling.
        timeZoneOffset = parcel.readString();
        arrivalTimeZoneOffset = timeZoneOffset == null ? null : Double.parseDouble(timeZoneOffset);
        arrivalTimeZoneName = parcel.readString();
        flightNumber = parcel.readString();
        ticketNumber = parcel.readString();
        bookingReference = parcel.readString();
        company = parcel.readString();
        vehicle = parcel.readString();
        airlineId = parcel.readString();
        // The created and updated dates parse back from the same text format as the travel times;
        // fileName and itineraryStatusId sit between them in the layout.
        createdDateTime = UTCFormatter.stringToDate(parcel.readString());
        fileName = parcel.readString();
        itineraryStatusId = parcel.readString();
        updatedDateTime = UTCFormatter.stringToDate(parcel.readString());
        updatedBy = parcel.readString();
        departureCountryId = parcel.readString();
        arrivalCountryId = parcel.readString();
        createdBy = parcel.readString();
        travellerName = parcel.readString();
    }

    /**
     * Copies the record field by field, so any date or offset that is null on the record is null
     * here too. This constructor also fills the city and airport ids.
     */
    public ItineraryItem(ItineraryItemRecord itineraryItemRecord) {
        itineraryItemId = itineraryItemRecord.getItineraryItemId();
        itineraryId = itineraryItemRecord.getItineraryId();
        itineraryIndex = itineraryItemRecord.getItineraryIndex();
        userId = itineraryItemRecord.getUserId();
        isHotel = itineraryItemRecord.isHotel();
        itineraryTypeId = itineraryItemRecord.getItineraryTypeId();
        itineraryStatusId = itineraryItemRecord.getItineraryStatusId();
        // A null departure date taken from the record makes compareTo fail for this item later,
        // because no default date is set on this path.
        departureDateTime_local = itineraryItemRecord.getDepartureDateTime();
        departureLocation = itineraryItemRecord.getDepartureLocation();
        departureLatitude = itineraryItemRecord.getDepartureLatitude();
        departureLongitude = itineraryItemRecord.getDepartureLongitude();
        departureTimeZoneOffset = itineraryItemRecord.getDepartureTimeZoneOffset();
        departureTimeZoneName = itineraryItemRecord.getDepartureTimeZoneName();
        departureCountryId = itineraryItemRecord.getDepartureCountryId();
        departureCityId = itineraryItemRecord.getDepartureCityId();
        departureAirportId = itineraryItemRecord.getDepartureAirportId();
        arrivalDateTime_local = itineraryItemRecord.getArrivalDateTime();
        arrivalLocation = itineraryItemRecord.getArrivalLocation();
        arrivalLatitude = itineraryItemRecord.getArrivalLatitude();
        arrivalLongitude = itineraryItemRecord.getArrivalLongitude();
        arrivalTimeZoneOffset = itineraryItemRecord.getArrivalTimeZoneOffset();
        arrivalTimeZoneName = itineraryItemRecord.getArrivalTimeZoneName();
        arrivalCountryId = itineraryItemRecord.getArrivalCountryId();
        arrivalCityId = itineraryItemRecord.getArrivalCityId();
        arrivalAirportId = itineraryItemRecord.getArrivalAirportId();
        bookingReference = itineraryItemRecord.getBookingReference();
        flightNumber = itineraryItemRecord.getFlightNumber();
        ticketNumber = itineraryItemRecord.getTicketNumber();
        company = itineraryItemRecord.getCompany();
        vehicle = itineraryItemRecord.getVehicle();
        airlineId = itineraryItemRecord.getAirlineId();
        createdDateTime = itineraryItemRecord.getCreatedDate();
        createdBy = itineraryItemRecord.getCreatedBy();
        updatedDateTime = itineraryItemRecord.getUpdatedDate();
        updatedBy = itineraryItemRecord.getUpdatedBy();
        fileName = itineraryItemRecord.getFileName();
        travellerName = itineraryItemRecord.getTravellerName();
    }

    /**
     * Orders items by their local departure times only, ignoring offsets. For example, 09:00 local
     * in one zone sorts before 10:00 local in another, whatever their order in absolute time. Both
     * items need a non-null departure date, because the field on this side and Date.compareTo on
     * the other side both dereference it.
     */
    public int compareTo(ItineraryItem item) {
        return this.departureDateTime_local.compareTo(item.departureDateTime_local);
    }

    // Local departure time shifted by the departure time-zone offset (none if unset)
    public Date departureDateTime() {
        // Starts at zero, so an item with no offset passes 0 to AppUtils.subtractMillis.
        long millis = 0;

        if (this.departureTimeZoneOffset != null) {
            // longValue drops any fraction, so an offset of 3600000.9 is used as 3600000.
            millis = this.departureTimeZoneOffset.longValue();
        }
        return AppUtils.subtractMillis(departureDateTime_local, millis);
    }

    /**
     * Returns 0 because the parcel holds only strings, ints and doubles, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getAirlineId() {
        return airlineId;
    }

    public String getArrivalAirportId() {
        return arrivalAirportId;
    }

    public String getArrivalCityId() {
        return arrivalCityId;
    }

    public String getArrivalCountryId() {
        return arrivalCountryId;
    }

    public Date getArrivalDateTime_local() {
        return arrivalDateTime_local;
    }

    public double getArrivalLatitude() {
        return arrivalLatitude;
    }

    public String getArrivalLocation() {
        return arrivalLocation;
    }

    public double getArrivalLongitude() {
        return arrivalLongitude;
    }

    public String getArrivalTimeZoneName() {
        return arrivalTimeZoneName;
    }

    /**
     * May be null when no arrival offset is set; callers that unbox it into a double need to check
     * first.
     */
    public Double getArrivalTimeZoneOffset() {
        return arrivalTimeZoneOffset;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public String getCompany() {
        return company;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public String getDepartureAirportId() {
        return departureAirportId;
    }

    public String getDepartureCityId() {
        return departureCityId;
    }

    public String getDepartureCountryId() {
        return departureCountryId;
    }

    /**
     * Returns the stored local time as it is; call departureDateTime for the value shifted by the
     * offset.
     */
    public Date getDepartureDateTime_local() {
        return departureDateTime_local;
    }

    public double getDepartureLatitude() {
        return departureLatitude;
    }

    public String getDepartureLocation() {
        return departureLocation;
    }

    public double getDepartureLongitude() {
        return departureLongitude;
    }

    public String getDepartureTimeZoneName() {
        return departureTimeZoneName;
    }

    /**
     * May be null when no departure offset is set; unboxing a null here throws
     * NullPointerException.
     */
    public Double getDepartureTimeZoneOffset() {
        return departureTimeZoneOffset;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getItineraryId() {
        return itineraryId;
    }

    public int getItineraryIndex() {
        return itineraryIndex;
    }

    public String getItineraryItemId() {
        return itineraryItemId;
    }

    public String getItineraryStatusId() {
        return itineraryStatusId;
    }

    public String getItineraryTypeId() {
        return itineraryTypeId;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getTravellerName() {
        return travellerName;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Date getUpdatedDateTime() {
        return updatedDateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public void setAirlineId(String airlineId) {
        this.airlineId = airlineId;
    }

    public void setArrivalAirportId(String arrivalAirportId) {
        this.arrivalAirportId = arrivalAirportId;
    }

    public void setArrivalCityId(String arrivalCityId) {
        this.arrivalCityId = arrivalCityId;
    }

    public void setArrivalCountryId(String arrivalCountryId) {
        this.arrivalCountryId = arrivalCountryId;
    }

    public void setArrivalDateTime_local(Date arrivalDateTime_local) {
        this.arrivalDateTime_local = arrivalDateTime_local;
    }

    public void setArrivalLatitude(double arrivalLatitude) {
        this.arrivalLatitude = arrivalLatitude;
    }

    public void setArrivalLocation(String arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    public void setArrivalLongitude(double arrivalLongitude) {
        this.arrivalLongitude = arrivalLongitude;
    }

    public void setArrivalTimeZoneName(String arrivalTimeZoneName) {
        this.arrivalTimeZoneName = arrivalTimeZoneName;
    }

    /**
     * Null is allowed and survives parcelling as a null string.
     */
    public void setArrivalTimeZoneOffset(Double arrivalTimeZoneOffset) {
        this.arrivalTimeZoneOffset = arrivalTimeZoneOffset;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setDepartureAirportId(String departureAirportId) {
        this.departureAirportId = departureAirportId;
    }

    public void setDepartureCityId(String departureCityId) {
        this.departureCityId = departureCityId;
    }

    public void setDepartureCountryId(String departureCountryId) {
        this.departureCountryId = departureCountryId;
    }

    /**
     * Changing this moves the item's position under compareTo and changes the result of
     * departureDateTime.
     */
    public void setDepartureDateTime_local(Date departureDateTime_local) {
        this.departureDateTime_local = departureDateTime_local;
    }

    public void setDepartureLatitude(double departureLatitude) {
        this.departureLatitude = departureLatitude;
    }

    public void setDepartureLocation(String departureLocation) {
        this.departureLocation = departureLocation;
    }

    public void setDepartureLongitude(double departureLongitude) {
        this.departureLongitude = departureLongitude;
    }

    public void setDepartureTimeZoneName(String departureTimeZoneName) {
        this.departureTimeZoneName = departureTimeZoneName;
    }

    /**
     * Pass null to mean no offset; departureDateTime then passes 0, and the parcel writes a null
     * string.
     */
    public void setDepartureTimeZoneOffset(Double departureTimeZoneOffset) {
        this.departureTimeZoneOffset = departureTimeZoneOffset;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setHotel(boolean hotel) {
        isHotel = hotel;
    }

    public void setItineraryId(String itineraryId) {
        this.itineraryId = itineraryId;
    }

    public void setItineraryIndex(int itineraryIndex) {
        this.itineraryIndex = itineraryIndex;
    }

    public void setItineraryStatusId(String itineraryStatusId) {
        this.itineraryStatusId = itineraryStatusId;
    }

    public void setItineraryTypeId(String itineraryTypeId) {
        this.itineraryTypeId = itineraryTypeId;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setTravellerName(String travellerName) {
        this.travellerName = travellerName;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedDateTime(Date updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Writes fields in the fixed order that the private Parcel constructor reads them back; any
     * new field has to go at the same position in both.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(itineraryItemId);
        parcel.writeString(itineraryId);
        parcel.writeInt(itineraryIndex);
        parcel.writeString(itineraryTypeId);
        parcel.writeString(userId);
        // Writes the flag as text rather than as an int, which is why the reader compares the
        // value with "true".
        parcel.writeString(isHotel ? "true" : "false");
        // Dates are formatted to text here and parsed back with UTCFormatter.stringToDate when
        // read.
        parcel.writeString(UTCFormatter.dateToString(departureDateTime_local));
        parcel.writeString(departureLocation);
        // Coordinates are written as raw doubles, so an unset one comes back as 0.0, not null.
        parcel.writeDouble(departureLatitude);
        parcel.writeDouble(departureLongitude);
        // Concatenating with "" formats the Double with Double.toString, for example "3600000.0",
        // which Double.parseDouble reads back to the same value; a null offset stays a null
        // string.
        parcel.writeString(departureTimeZoneOffset == null ? null : "" + departureTimeZoneOffset);
        parcel.writeString(departureTimeZoneName);
        parcel.writeString(UTCFormatter.dateToString(arrivalDateTime_local));
        parcel.writeString(arrivalLocation);
        parcel.writeDouble(arrivalLatitude);
        parcel.writeDouble(arrivalLongitude);
        parcel.writeString(arrivalTimeZoneOffset == null ? null : "" + arrivalTimeZoneOffset);
        parcel.writeString(arrivalTimeZoneName);
        parcel.writeString(flightNumber);
        parcel.writeString(ticketNumber);
        parcel.writeString(bookingReference);
        parcel.writeString(company);
        parcel.writeString(vehicle);
        parcel.writeString(airlineId);
        // The created and updated dates use the same UTCFormatter text format as the departure and
        // arrival times.
        parcel.writeString(UTCFormatter.dateToString(createdDateTime));
        parcel.writeString(fileName);
        parcel.writeString(itineraryStatusId);
        parcel.writeString(UTCFormatter.dateToString(updatedDateTime));
        parcel.writeString(updatedBy == null ? null : updatedBy);
        parcel.writeString(departureCountryId == null ? null : departureCountryId);
        parcel.writeString(arrivalCountryId == null ? null : arrivalCountryId);
        parcel.writeString(createdBy == null ? null : createdBy);
        parcel.writeString(travellerName);
    }
}
