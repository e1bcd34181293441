/*
 * Stores a tracking session as a Realm record keyed by trackingSessionId, and lets it be passed
 * between Android components as a Parcelable. It is filled either by copying every field from a
 * TrackingSession model or by CREATOR rebuilding it from a Parcel that writeToParcel produced.
 * Dates are turned into strings of epoch milliseconds by writeDate and parsed back by readDate, so
 * a missing start or end date travels as a null string and comes back as null.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.TrackingSession;

public class RealmTrackingSession extends RealmObject implements Parcelable  {
    /**
     * Realm treats this id as the record's unique key, so two sessions with the same id refer to
     * one stored record.
     */
    @PrimaryKey
    private String trackingSessionId;

    private String userId;


    private Date startDate;
    private Date endDate;
    private Integer locationUpdateInterval;

    /** No-arg constructor for Realm. */
    public RealmTrackingSession() {
    }

    /**
     * Copies each model field one to one; only the values are taken, and the model object is not
     * kept.
     */
    public RealmTrackingSession(TrackingSession trackingSession) {
        this.trackingSessionId = trackingSession.getTrackingSessionId();
        this.userId = trackingSession.getUserId();
        this.startDate = trackingSession.getStartDate();
        this.endDate = trackingSession.getEndDate();
        this.locationUpdateInterval = trackingSession.getLocationUpdateInterval();
    }

    public String getTrackingSessionId() {
        return trackingSessionId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getLocationUpdateInterval() {
        return locationUpdateInterval;
    }

    public void setTrackingSessionId(String trackingSessionId) {
        this.trackingSessionId = trackingSessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLocationUpdateInterval(Integer locationUpdateInterval) {
        this.locationUpdateInterval = locationUpdateInterval;
    }

    //Parcelable

    private RealmTrackingSession(Parcel in) {
        // Reads must follow the exact order writeToParcel writes: id, user id, start date, end date,
        // interval.
        this.trackingSessionId = in.readString();
        this.userId = in.readString();
        // Goes through readDate so that a null string written for a missing date becomes a null
        // Date again, not a parse failure.
        this.startDate = readDate(in.readString());
        this.endDate = readDate(in.readString());
        this.locationUpdateInterval = in.readInt();
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<RealmTrackingSession> CREATOR = new Parcelable.Creator<RealmTrackingSession>() {
        @Override
        public RealmTrackingSession createFromParcel(Parcel in) {
            return new RealmTrackingSession(in);
        }

        @Override
        public RealmTrackingSession[] newArray(int size) {
            return new RealmTrackingSession[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackingSessionId);
        dest.writeString(this.userId);
        // Written as a string rather than a long, so that a null date can survive the round trip
        // as a null string.
        dest.writeString(writeDate(this.startDate));
        dest.writeString(writeDate(this.endDate));
        dest.writeInt(this.locationUpdateInterval);
    }

    /**
     * Reverses writeDate: null stays null, and otherwise the text is parsed as epoch milliseconds,
     * so "1500" becomes a Date 1.5 seconds after the epoch; text that is not a whole number throws
     * NumberFormatException.
     */
    private Date readDate(String dateString){
        if (dateString == null) return null;
        return new Date(Long.parseLong(dateString));
    }

    /**
     * Uses the date's getTime() count, so a Date 1.5 seconds after the epoch becomes "1500"; a
     * null date yields null.
     */
    private String writeDate(Date date) {
        if (date == null) return null;
        return "" + date.getTime();
    }
}
