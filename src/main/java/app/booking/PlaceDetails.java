/*
 * Holds a place's id, name, position, address, locale, type codes and attribution text, so that it
 * can travel inside Booking and Reservation Parcels. fromPlace copies what it needs from a Places
 * SDK Place, and the setters fill the rest one field at a time. writeToParcel and the private
 * Parcel constructor use the same field order. placeTypes is flattened to an int array on the way
 * out and rebuilt as an ArrayList on the way in.
 */
package app.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceDetails implements Parcelable {

    private String id;
    private String name;
    private LatLng latLng;
    private String address;
    private Locale locale;
    /**
     * Starts as an empty list because writeToParcel reads its size. It must be non-null whenever
     * the object is parcelled.
     */
    private List<Integer> placeTypes = new ArrayList<>();
    private String attributions;

    public PlaceDetails() {

    }

    private PlaceDetails(Parcel in) {
        id = in.readString();
        name = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        address = in.readString();
        // Locale goes through Java serialization, which also carries a null locale back as null.
        locale = (Locale) in.readSerializable();
        placeTypes = new ArrayList<>();
        // Rebuilds the list from the int array that writeToParcel wrote. An empty list round-trips
        // as an empty array.
        for (int i : in.createIntArray())
            placeTypes.add(i);
        attributions = in.readString();

    }

    public static PlaceDetails fromPlace(Place place) {

        PlaceDetails placeDetails = new PlaceDetails();

        placeDetails.id = place.getId();
        // getName is converted without a null check, unlike address and attributions, which map a
        // missing value to null.
        placeDetails.name = place.getName().toString();
        placeDetails.latLng = place.getLatLng();
        placeDetails.address = place.getAddress() != null ? place.getAddress().toString() : null;
        // Locale and type codes are not taken from the Place. They start as null and as an empty
        // list.
        placeDetails.locale = null;
        placeDetails.placeTypes = new ArrayList<>();
        placeDetails.attributions = place.getAttributions() != null ? place.getAttributions().toString() : null;

        return placeDetails;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setLocale(Locale value) {
        this.locale = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceTypes(List<Integer> placeTypes) {
        this.placeTypes = placeTypes;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeParcelable(latLng, i);
        parcel.writeString(address);
        parcel.writeSerializable(locale);

        // Each Integer is unboxed into a primitive array for writeIntArray, so the list must hold
        // no null elements.
        int[] placeTypeArray = new int[placeTypes.size()];

        for (int j = 0; j < placeTypes.size(); j++)
            placeTypeArray[j] = placeTypes.get(j);

        parcel.writeIntArray(placeTypeArray);
        parcel.writeString(attributions);
    }

    public static final Parcelable.Creator<PlaceDetails> CREATOR =
            new Parcelable.Creator<PlaceDetails>() {
                public PlaceDetails createFromParcel(Parcel in) {
                    return new PlaceDetails(in);
                }

                public PlaceDetails[] newArray(int size) {
                    return new PlaceDetails[size];
                }
            };

}
