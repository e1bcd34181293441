/*
 * Models one leg of a manually entered itinerary: a departure and an arrival, each with a place,
 * country, city and airport ids and a time, plus booking, ticket and carrier details. A Travel can
 * also stand for a hotel stay. The Hotel constructor sets isHotel and maps the hotel place and
 * check-in time to the departure side and the check-out time to the arrival side, and Hotel's own
 * Travel constructor reverses that mapping. ManualItinerary holds a list of these entries and
 * parcels them through CREATOR, so writeToParcel and the Parcel constructor must stay in the same
 * order.
 */
package uk.co.obsania.solacelivetracking.manualItinerary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.UTCFormatter;

import java.util.Date;
import java.util.UUID;

public class Travel implements Parcelable {
    /**
     * Set in every constructor and never changed afterwards, since there is no setter, and
     * writeToParcel relies on it being non-null.
     */
    private UUID id;                                 //travel id
    /**
     * True only for entries built from a Hotel, or read back from a parcel that held one, since
     * there is no setter.
     */
    private boolean isHotel;                         //whether this entry is a hotel stay

    private GPlace departurePlace;                   //departure place
    private String departureCountryId;               //departure country
    private String departureCityId;                  //departure city
    private String departureAirportId;               //departure airport
    private Date departureDateTime;                  //departure time

    private GPlace arrivalPlace;                     //destination place
    private String arrivalCountryId;                 //arrival country
    private String arrivalCityId;                    //arrival city
    private String arrivalAirportId;                 //arrival airport
    private Date arrivalDateTime;                    //arrival time

    private String itineraryTypeId;                  //itinerary type
    private String bookingReference;                 //booking reference number
    private String flightNumber;                     //flight number
    private String ticketNumber;                     //ticket number
    private String company;                          //company transportation
    private String vehicle;                          //transportation vehicle
    private String airlineId;                        //airline Id

    /**
     * Creates an empty entry with a new random id, with every other field cleared and isHotel
     * false, so the entry is a plain travel leg.
     */
    public Travel() {
        this.id = UUID.randomUUID();
        isHotel = false;
        departurePlace = null;
        departureCountryId = null;
        departureCityId = null;
        departureAirportId = null;
        departureDateTime = null;
        arrivalPlace = null;
        arrivalCountryId = null;
        arrivalCityId = null;
        arrivalAirportId = null;
        arrivalDateTime = null;
        itineraryTypeId = null;
        bookingReference = null;
        flightNumber = null;
        ticketNumber = null;
        company = null;
        vehicle = null;
        airlineId = null;
    }

    /**
     * Builds a hotel-stay entry that keeps the hotel's id, so converting back with new
     * Hotel(travel) gives the same id. The hotel place goes to departurePlace, check-in to
     * departureDateTime and check-out to arrivalDateTime. The arrival place, the country, city and
     * airport ids, flight, company, vehicle, airline and itinerary type are left null, and the
     * hotel's name, position, user and premise id are not carried across.
     */
    public Travel(Hotel hotel) {
        this.id = hotel.getId();
        this.isHotel = true;
        this.departurePlace = hotel.getHotelPlace();
        this.departureDateTime = hotel.getCheckInDateTime();
        this.arrivalDateTime = hotel.getCheckOutDateTime();
        this.bookingReference = hotel.getBookingReference();
        this.ticketNumber = hotel.getTicketNumber();
    }

    public UUID getId() {
        return id;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public GPlace getDeparturePlace() {
        return departurePlace;
    }

    public void setDeparturePlace(GPlace departurePlace) {
        this.departurePlace = departurePlace;
    }

    public GPlace getArrivalPlace() {
        return arrivalPlace;
    }

    public void setArrivalPlace(GPlace arrivalPlace) {
        this.arrivalPlace = arrivalPlace;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public String getItineraryTypeId() {
        return itineraryTypeId;
    }

    public void setItineraryTypeId(String itineraryTypeId) {
        this.itineraryTypeId = itineraryTypeId;
    }

    public Date getDepartureDateTime() {
        return departureDateTime;
    }

    public void setDepartureDateTime(Date departureDateTime) {
        this.departureDateTime = departureDateTime;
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

    public void setDepartureCityId(String departureCityId) {
        this.departureCityId = departureCityId;
    }

    public String getDepartureAirportId() {
        return departureAirportId;
    }

    public void setDepartureAirportId(String departureAirportId) {
        this.departureAirportId = departureAirportId;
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

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public void setArrivalDateTime(Date arrivalDateTime) {
        this.arrivalDateTime = arrivalDateTime;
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

    /**
     * Reads fields in the exact order writeToParcel writes them, so adding or moving a field on
     * one side without the other would shift every later value. Both places come through GPlace's
     * own parcel format.
     */
    private Travel(Parcel in) {
        id = UUID.fromString(in.readString());
        isHotel = in.readByte() != 0;
        departurePlace = in.readParcelable(GPlace.class.getClassLoader());
        departureCountryId = in.readString();
        departureCityId = in.readString();
        departureAirportId = in.readString();
        // Dates are carried as strings made by UTCFormatter on write and parsed back with the same
        // helper.
        departureDateTime = UTCFormatter.stringToDate(in.readString());
        arrivalPlace = in.readParcelable(GPlace.class.getClassLoader());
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id.toString());
        // The flag is stored as one byte, 1 for true and 0 for false, which matches the nonzero
        // check in the reader.
        dest.writeByte((byte) (isHotel ? 1 : 0));
        dest.writeParcelable(departurePlace, flags);
        dest.writeString(departureCountryId);
        dest.writeString(departureCityId);
        dest.writeString(departureAirportId);
        dest.writeString(UTCFormatter.dateToString(departureDateTime));
        dest.writeParcelable(arrivalPlace, flags);
        dest.writeString(arrivalCountryId);
        dest.writeString(arrivalCityId);
        dest.writeString(arrivalAirportId);
        dest.writeString(UTCFormatter.dateToString(arrivalDateTime));
        // itineraryTypeId is already a String, so toString returns the same value, and a null id
        // is written as a null string.
        dest.writeString(itineraryTypeId != null ? itineraryTypeId.toString() : null);
        dest.writeString(bookingReference);
        dest.writeString(flightNumber);
        dest.writeString(ticketNumber);
        dest.writeString(company);
        dest.writeString(vehicle);
        dest.writeString(airlineId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Travel> CREATOR = new Creator<Travel>() {
        @Override
        public Travel createFromParcel(Parcel in) {
            return new Travel(in);
        }

        @Override
        public Travel[] newArray(int size) {
            return new Travel[size];
        }
    };

}
