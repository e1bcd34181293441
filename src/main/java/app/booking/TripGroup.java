/*
 * Bundles a list of users with a list of reservations so that a whole trip party can be passed as
 * one Parcelable. Both lists are final and start empty. Callers fill them through the getters,
 * which return the lists themselves. The Parcel form writes the users first and then the
 * reservations, and reads them back in that order.
 */
package app.booking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.model.User;

public class TripGroup implements Parcelable {

    public TripGroup() {
        this.users = new ArrayList<>();
        this.reservations = new ArrayList<>();
    }

    private TripGroup(Parcel in) {
        // Each element is rebuilt by its own class's CREATOR, so the read order and element types
        // must match writeTypedList.
        this.users = in.createTypedArrayList(User.CREATOR);
        this.reservations = in.createTypedArrayList(Reservation.CREATOR);
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public ArrayList<Reservation> getReservations() {
        return reservations;
    }

    private final ArrayList<User> users;
    private final ArrayList<Reservation> reservations;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(users);
        parcel.writeTypedList(reservations);
    }

    public static final Parcelable.Creator<TripGroup> CREATOR =
            new Parcelable.Creator<TripGroup>() {
                public TripGroup createFromParcel(Parcel in) {
                    return new TripGroup(in);
                }

                public TripGroup[] newArray(int size) {
                    return new TripGroup[size];
                }
            };
}
