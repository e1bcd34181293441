/*
 * Groups the travellers and the travel entries of one manually entered itinerary and passes them
 * between Android components as a Parcel.
 */
package uk.co.obsania.solacelivetracking.manualItinerary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.model.User;

public class ManualItinerary implements Parcelable {
    /**
     * Both lists are final and the getters return them directly, so callers add and remove items
     * on these same lists rather than replacing them.
     */
    private final ArrayList<User> travellers;
    private final ArrayList<Travel> travels;

    public ManualItinerary() {
        this.travellers = new ArrayList<>();
        this.travels = new ArrayList<>();
    }

    public ArrayList<User> getTravellers() {
        return travellers;
    }

    public ArrayList<Travel> getTravels() {
        return travels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The lists are read in the order they were written, travellers first, and each element is
     * rebuilt through its own CREATOR.
     */
    private ManualItinerary(Parcel in) {
        travellers = in.createTypedArrayList(User.CREATOR);
        travels = in.createTypedArrayList(Travel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(travellers);
        dest.writeTypedList(travels);
    }

    public static final Parcelable.Creator<ManualItinerary> CREATOR = new Parcelable.Creator<ManualItinerary>() {
        @Override
        public ManualItinerary createFromParcel(Parcel in) {
            return new ManualItinerary(in);
        }

        @Override
        public ManualItinerary[] newArray(int size) {
            return new ManualItinerary[size];
        }
    };
}
