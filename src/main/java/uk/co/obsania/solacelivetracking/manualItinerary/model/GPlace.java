/*
 * Holds a parcelable copy of a Google Places place: id, name, coordinates, address, locale, a list
 * of integer place types and attributions. Instances come either from the from factory, which
 * reads a Place from the Places library, or from the no-argument constructor plus the setters. The
 * object is written to and read back from an Android Parcel field by field, so writeToParcel and
 * the private Parcel constructor must keep the same order.
 */
package uk.co.obsania.solacelivetracking.manualItinerary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//class based on the com.google.android.libraries.places.api.model.Place
public class GPlace implements Parcelable {
    private String id;
    private String name;
    private LatLng latLng;
    private String address;
    private Locale locale;
    /**
     * Starts as an empty list rather than null, because writeToParcel calls size() on it and would
     * fail if setPlaceTypes had been given null.
     */
    private List<Integer> placeTypes = new ArrayList<>(); //places types
    private String attributions;

    public GPlace() {
    }

    /**
     * Copies a Places library Place into a new GPlace. The name is converted with toString without
     * a null check, so the place must carry a name, while a missing address or attributions simply
     * becomes null. Locale and place types are not taken from the Place: locale stays null and the
     * type list is empty.
     */
    public static GPlace from(Place place) {
        GPlace gPlace = new GPlace();
        gPlace.id = place.getId();
        gPlace.name = place.getName().toString();
        gPlace.latLng = place.getLatLng();
        gPlace.address = place.getAddress() != null ? place.getAddress().toString() : null;
        gPlace.locale = null;
        gPlace.placeTypes = new ArrayList<>(); //empty
        gPlace.attributions = place.getAttributions() != null ? place.getAttributions().toString() : null;
        return gPlace;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public List<Integer> getPlaceTypes() {
        return placeTypes;
    }

    public void setPlaceTypes(List<Integer> placeTypes) {
        this.placeTypes = placeTypes;
    }

    public String getAttributions() {
        return attributions;
    }

    public void setAttributions(String attributions) {
        this.attributions = attributions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a GPlace in exactly the order writeToParcel wrote it: id, name, position, address,
     * locale, type array, then attributions.
     */
    private GPlace(Parcel in) {
        id = in.readString();
        name = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        address = in.readString();
        locale = (Locale) in.readSerializable();
        placeTypes = new ArrayList<>();
        for (int i : in.createIntArray()) {
            placeTypes.add(i);
        }
        attributions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeParcelable(latLng, flags);
        parcel.writeString(address);
        parcel.writeSerializable(locale);
        // The List<Integer> is copied into a primitive array for writeIntArray, so a list of three
        // types becomes an int[3], which the reading constructor unboxes back into a fresh
        // ArrayList.
        int[] array = new int[placeTypes.size()];
        for (int i = 0; i < placeTypes.size(); i++) {
            array[i] = placeTypes.get(i);
        }
        parcel.writeIntArray(array);
        parcel.writeString(attributions);
    }

    public static final Creator<GPlace> CREATOR = new Creator<GPlace>() {
        @Override
        public GPlace createFromParcel(Parcel in) {
            return new GPlace(in);
        }

        @Override
        public GPlace[] newArray(int size) {
            return new GPlace[size];
        }
    };
}
