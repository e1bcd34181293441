/*
 * Describes one leg of a trip: departure and arrival places, country, city and airport ids, times,
 * transport details such as flight number, company and vehicle, and a booking reference and ticket
 * number. It is created empty with a random id and filled through setters, converted from a
 * Booking, or rebuilt from a Parcel through CREATOR. Booking(Reservation) reads it back the other
 * way, using the departure place and times as the premise and the stay. writeToParcel and the
 * private Parcel constructor must keep the same field order.
 */
package app.booking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

import com.jalverex.android.util.UTCFormatter;

/**
 * Parcelable reservation. isHotel is never written to the Parcel, so a copy read back from a Parcel
 * always reports false.
 */
public class Reservation implements Parcelable {

    /**
     * Booking(Reservation) copies this id into both the booking's id and its itinerary id.
     */
    private UUID id = null;

    /**
     * No setter exists. Only Reservation(Booking) sets it to true.
     */
    private boolean isHotel = false;

    /**
     * Feeds a Booking's place, premise name and position when a Booking is built from this
     * reservation.
     */
    private PlaceDetails departurePlace = null;
    private String flightNumber = null;
    private String departureCountryId = null;
    /**
     * The city, airport and airline ids have no setters. Within this class, only the Parcel
     * constructor assigns them.
     */
    private String departureCityId = null;
    private String departureAirportId = null;
    /**
     * Becomes a Booking's start time, and arrivalDateTime becomes its end time.
     */
    private Date departureDateTime = null;
    private PlaceDetails arrivalPlace = null;
    private String arrivalCountryId = null;
    private String arrivalCityId = null;
    private String arrivalAirportId = null;
    private Date arrivalDateTime = null;
    private String itineraryTypeId = null;
    /**
     * Copied both ways to and from the Booking's reference.
     */
    private String bookingReference = null;
    private String ticketNumber = null;
    private String company = null;
    private String vehicle = null;
    private String airlineId = null;

    public Reservation() {

        // A random id keeps each new reservation distinct and gives writeToParcel a non-null id to
        // write.
        id = UUID.randomUUID();
    }

    /**
     * Reads field for field in the order writeToParcel writes. flightNumber comes after
     * bookingReference here, not in declaration order, so any new field must be added at the same
     * position on both sides.
     */
    private Reservation(Parcel in) {

        // Throws if the first string is not a UUID, so the Parcel must have been produced by
        // writeToParcel.
        id = UUID.fromString(in.readString());
        // departurePlace and arrivalPlace go through writeParcelable, which also accepts null. They
        // are read back with the PlaceDetails class loader.
        departurePlace = in.readParcelable(PlaceDetails.class.getClassLoader());
        departureCountryId = in.readString();
        departureCityId = in.readString();
        departureAirportId = in.readString();
        departureDateTime = UTCFormatter.stringToDate(in.readString());
        // The arrival fields mirror the departure block above: place, three ids, then the date
        // string.
        arrivalPlace = in.readParcelable(PlaceDetails.class.getClassLoader());
        arrivalCountryId = in.readString();
        arrivalCityId = in.readString();
        arrivalAirportId = in.readString();
        arrivalDateTime = UTCFormatter.stringToDate(in.readString());
        itineraryTypeId = in.readString();
        bookingReference = in.readString();
        flightNumber = in.readString();
        ticketNumber = in.readString();
        company = in.readString();
        vehicle = in.readString();
        airlineId = in.readString();
    }

    /**
     * Built from a Booking. It keeps the booking's id, so converting back with
     * Booking(Reservation) preserves it. It is marked as a hotel. Only departure place, dates,
     * booking reference and ticket number are copied; the country, city and airport ids and the
     * other text fields stay null.
     */
    public Reservation(Booking booking) {
        this.id = booking.getId();
        this.departurePlace = booking.getPlace();
        this.isHotel = true;
        this.departureDateTime = booking.getStartDateTime();
        this.arrivalDateTime = booking.getEndDateTime();
        this.bookingReference = booking.getReference();
        this.ticketNumber = booking.getTicketNumber();
    }

    public void setDeparturePlace(PlaceDetails placeDetails) {
        this.departurePlace = placeDetails;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setItineraryTypeId(String itineraryTypeId) {
        this.itineraryTypeId = itineraryTypeId;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getAirlineId() { return airlineId; }

    public String getArrivalAirportId() {
        return arrivalAirportId;
    }

    public String getArrivalCityId() {
        return arrivalCityId;
    }

    public String getArrivalCountryId() {
        return arrivalCountryId;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public PlaceDetails getArrivalPlace() {
        return arrivalPlace;
    }

    public String getBookingReference() {
        return this.bookingReference;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartureAirportId() { return departureAirportId; }

    public String getDepartureCityId() {
        return departureCityId;
    }

    public String getDepartureCountryId() {
        return this.departureCountryId;
    }

    public Date getDepartureDateTime() {
        return departureDateTime;
    }

    public PlaceDetails getDeparturePlace() {
        return this.departurePlace;
    }

    public String getFlightNumber() {
        return this.flightNumber;
    }

    public UUID getId() {
        return this.id;
    }

    public String getItineraryTypeId() {
        return this.itineraryTypeId;
    }

    public String getTicketNumber() {
        return this.ticketNumber;
    }

    public String getVehicle() {
        return this.vehicle;
    }

    public boolean isHotel() {
        return this.isHotel;
    }

    public void setArrivalCountryId(String value) {
        this.arrivalCountryId = value;
    }

    public void setArrivalDateTime(Date value) {
        this.arrivalDateTime = value;
    }

    public void setArrivalPlace(PlaceDetails value) {
        this.arrivalPlace = value;
    }

    public void setBookingReference(String value) {
        this.bookingReference = value;
    }

    public void setCompany(String value) {
        this.company = value;
    }

    public void setDepartureCountryId(String value) {
        this.departureCountryId = value;
    }

    public void setDepartureDateTime(Date value) {
        this.departureDateTime = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // id must be non-null here, because calling toString on null throws and the Parcel
        // constructor expects a UUID string first.
        parcel.writeString(id.toString());
        parcel.writeParcelable(departurePlace, i);
        parcel.writeString(departureCountryId);
        parcel.writeString(departureCityId);
        parcel.writeString(departureAirportId);
        // Dates travel as UTCFormatter strings and are parsed back on read, so format and parse
        // must agree.
        parcel.writeString(UTCFormatter.dateToString(departureDateTime));
        parcel.writeParcelable(arrivalPlace, i);
        parcel.writeString(arrivalCountryId);
        parcel.writeString(arrivalCityId);
        parcel.writeString(arrivalAirportId);
        parcel.writeString(UTCFormatter.dateToString(arrivalDateTime));
        // itineraryTypeId is already a String, so toString keeps its text unchanged and a null
        // value is written as null.
        parcel.writeString(itineraryTypeId != null ? itineraryTypeId.toString() : null);
        parcel.writeString(bookingReference);
        parcel.writeString(flightNumber);
        parcel.writeString(ticketNumber);
        parcel.writeString(company);
        parcel.writeString(vehicle);
        // airlineId is written last, so a new field appended here must also be read last in the
        // Parcel constructor.
        parcel.writeString(airlineId);
    }

    /**
     * Android looks up this static field by name to rebuild a Reservation, or an array of them,
     * from a Parcel.
     */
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
