/*
 * Carries one tracking session (id, user, start and end dates, location update interval) between a
 * TrackingSessionRecord, callers and Android parcels. writeToParcel and the private Parcel
 * constructor are a pair and must keep the same field order. Dates cross the parcel as millisecond
 * strings so that a null date survives the trip, and the interval goes through writeValue and
 * readValue so that a null interval does too.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import app.model.TrackingSessionRecord;

public class TrackingSession implements Parcelable {

	/**
	 * Lets Android rebuild a session from a parcel written by writeToParcel.
	 */
	public static final Creator<TrackingSession> CREATOR = new Creator<TrackingSession>() {

		@Override
		public TrackingSession createFromParcel(Parcel in) {
			return new TrackingSession(in);
		}

		@Override
		public TrackingSession[] newArray(int size) {
			return new TrackingSession[size];
		}
	};

	private String trackingSessionId;
	private String userId;
	private Date startDate;
	private Date endDate;
	private Integer locationUpdateInterval;

	public TrackingSession() {
	}

	public TrackingSession(TrackingSessionRecord trackingSessionRecord) {
		this.trackingSessionId = trackingSessionRecord.getTrackingSessionId();
		this.userId = trackingSessionRecord.getUserId();
		this.startDate = trackingSessionRecord.getStartDate();
		this.endDate = trackingSessionRecord.getEndDate();
		this.locationUpdateInterval = trackingSessionRecord.getLocationUpdateInterval();
	}

	/**
	 * Must read in the same order writeToParcel writes: id, user id, start date, end date, interval.
	 */
	private TrackingSession(Parcel in) {
		trackingSessionId = in.readString();
		userId = in.readString();
		startDate = readDate(in.readString());
		endDate = readDate(in.readString());
		// readValue keeps a null locationUpdateInterval as null after unparcelling.
		locationUpdateInterval = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	/**
	 * Reverses writeDate: null stays null, otherwise the decimal milliseconds are parsed back. For
	 * example, "1000" gives a Date one second after the epoch, and a non-numeric string throws
	 * NumberFormatException.
	 */
	private Date readDate(String milliseconds) {
		if (milliseconds == null) {
			return null;
		} else {
			return new Date(Long.parseLong(milliseconds));
		}
	}

	/**
	 * Encodes a date as its epoch milliseconds in decimal text, or null for no date, so
	 * writeString can carry an absent date that readDate turns back into null.
	 */
	private String writeDate(Date date) {
		return (date == null) ? null : date.getTime() + "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Integer getLocationUpdateInterval() {
		return locationUpdateInterval;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getTrackingSessionId() {
		return trackingSessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setLocationUpdateInterval(Integer locationUpdateInterval) {
		this.locationUpdateInterval = locationUpdateInterval;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTrackingSessionId(String trackingSessionId) {
		this.trackingSessionId = trackingSessionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackingSessionId);
		dest.writeString(userId);
		dest.writeString(writeDate(startDate));
		dest.writeString(writeDate(endDate));
		// writeValue records the value's type along with it, which is what lets readValue in the
		// Parcel constructor tell a null interval apart from a number.
		dest.writeValue(locationUpdateInterval);
	}
}
