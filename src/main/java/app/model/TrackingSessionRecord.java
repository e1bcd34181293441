package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.TrackingSession;

/**
 * The type Tracking session record.
 */
public class TrackingSessionRecord extends RealmObject implements Parcelable {

    /**
     * Each field is read only through the accessor methods below. The public getters call those
     * accessors instead of reading the fields directly.
     */
    @PrimaryKey
    private String trackingSessionId;

    private String userId;

    private Date startDate;

    private Date endDate;

    private Integer locationUpdateInterval;


    /**
     * Instantiates a new Tracking session record.
     */
    public TrackingSessionRecord() {}

    /**
     * This rebuilds a record from a parcel. The reads must keep the same order and types as
     * writeToParcel: id string, user id string, start date string, end date string, interval value.
     */
    private TrackingSessionRecord(Parcel in) {
        setTrackingSessionId(in.readString());
        setUserId(in.readString());
        setStartDate(parseDate(in.readString()));
        setEndDate(parseDate(in.readString()));
        setLocationUpdateInterval((Integer) in.readValue(Integer.class.getClassLoader()));
    }

    /**
     * This reverses formatDate. A null string gives a null date; any other string is taken as
     * epoch milliseconds, so "1500" gives a date 1.5 seconds after the epoch. A string that is not
     * a whole number throws NumberFormatException.
     */
    private Date parseDate(String in) {
        if (in == null) {
            return null;
        }
        return new Date(Long.parseLong(in));
    }

    /**
     * Writing the date as a decimal string rather than a long lets a null date pass through the
     * parcel as a null string. A non-null date becomes its epoch milliseconds, for example 1500
     * becomes "1500".
     */
    private String formatDate(Date in) {
        if (in == null) {
            return null;
        }
        return in.getTime() + "";
    }

    /**
     * Instantiates a new Tracking session record.
     *
     * @param session the session
     */
    public TrackingSessionRecord(TrackingSession session) {
        // The session values are copied as returned, with no null checks. Each setter writes only
        // its own field, so the order of these calls has no effect.
        setTrackingSessionId(session.getTrackingSessionId());
        setUserId(session.getUserId());
        setStartDate(session.getStartDate());
        setEndDate(session.getEndDate());
        setLocationUpdateInterval(session.getLocationUpdateInterval());
    }

    public String realmGet$trackingSessionId() {
        return trackingSessionId;
    }

    public String realmGet$userId() {
        return userId;
    }

    public Date realmGet$startDate() {
        return startDate;
    }

    public Date realmGet$endDate() {
        return endDate;
    }

    public Integer realmGet$locationUpdateInterval() {
        return locationUpdateInterval;
    }

    /**
     * Gets end date.
     *
     * @return the end date
     */
    public Date getEndDate() {
        return this.realmGet$endDate();
    }

    /**
     * Gets location update interval.
     *
     * @return the location update interval
     */
    public Integer getLocationUpdateInterval() {
        return this.realmGet$locationUpdateInterval();
    }

    /**
     * Gets start date.
     *
     * @return the start date
     */
    public Date getStartDate() {
        return this.realmGet$startDate();
    }

    /**
     * Gets tracking session id.
     *
     * @return the tracking session id
     */
    public String getTrackingSessionId() {
        return this.realmGet$trackingSessionId();
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return this.realmGet$userId();
    }

    /**
     * Sets end date.
     *
     * @param endDate the end date
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Sets location update interval.
     *
     * @param locationUpdateInterval the location update interval
     */
    public void setLocationUpdateInterval(Integer locationUpdateInterval) {
        this.locationUpdateInterval = locationUpdateInterval;
    }

    /**
     * Sets start date.
     *
     * @param startDate the start date
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Sets tracking session id.
     *
     * @param trackingSessionId the tracking session id
     */
    public void setTrackingSessionId(String trackingSessionId) {
        this.trackingSessionId = trackingSessionId;
    }

    /**
     * Sets user id.
     *
     * @param userId the user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel layout, in order, is id string, user id string, start date string, end date string
     * and interval value. Any change here must be made in the private Parcel constructor as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$trackingSessionId());
        dest.writeString(realmGet$userId());
        dest.writeString(formatDate(realmGet$startDate()));
        dest.writeString(formatDate(realmGet$endDate()));
        dest.writeValue(realmGet$locationUpdateInterval());
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<TrackingSessionRecord> CREATOR = new Parcelable.Creator<TrackingSessionRecord>() {
        // Android calls this to turn a parcel back into a record. newArray only sizes the array
        // and leaves every slot null.
        public TrackingSessionRecord createFromParcel(Parcel in) {
            return new TrackingSessionRecord(in);
        }

        public TrackingSessionRecord[] newArray(int size) {
            return new TrackingSessionRecord[size];
        }
    };
}
