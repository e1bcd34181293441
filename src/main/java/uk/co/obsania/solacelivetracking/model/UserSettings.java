/*
 * Holds one user's alert, notification and itinerary preferences: three int settings for alerts
 * and notifications, a flag for showing all future itinerary, and day counts for future and past
 * itinerary. It is filled from a stored settings record, or left at defaults and set field by
 * field. No setter checks ranges, so negative or zero values pass through unchanged.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.UserSettingsRecord;

public class UserSettings{

    private String userId;
    private int alertRadius;
    private int alertSinceTimeHours;
    private int notificationRadius;
    private boolean showAllFutureItinerary;
    private int nDaysFutureItinerary;
    private int nDaysPastItinerary;

    /**
     * Leaves userId null, the five ints at 0 and showAllFutureItinerary false until the setters
     * run.
     */
    public UserSettings() {
    }

    /**
     * Copies all seven values from the record at construction time. Later edits to the record do
     * not reach this object, and edits made here are not written back to the record.
     */
    public UserSettings(UserSettingsRecord userSettingsRecord) {
        userId = userSettingsRecord.getUserId();
        alertRadius = userSettingsRecord.getAlertRadius();
        alertSinceTimeHours = userSettingsRecord.getAlertSinceTimeHours();
        notificationRadius = userSettingsRecord.getNotificationRadius();
        showAllFutureItinerary = userSettingsRecord.isShowAllFutureItinerary();
        nDaysFutureItinerary = userSettingsRecord.getNDaysFutureItinerary();
        nDaysPastItinerary = userSettingsRecord.getNDaysPastItinerary();
    }

    public int getAlertRadius() {
        return alertRadius;
    }

    public int getAlertSinceTimeHours() {
        return alertSinceTimeHours;
    }

    public int getNotificationRadius() {
        return notificationRadius;
    }

    public String getUserId() {
        return userId;
    }

    public int getnDaysFutureItinerary() {
        return nDaysFutureItinerary;
    }

    public int getnDaysPastItinerary() {
        return nDaysPastItinerary;
    }

    public boolean isShowAllFutureItinerary() {
        return showAllFutureItinerary;
    }

    public void setAlertRadius(int alertRadius) {
        this.alertRadius = alertRadius;
    }

    public void setAlertSinceTimeHours(int alertSinceTimeHours) {
        this.alertSinceTimeHours = alertSinceTimeHours;
    }

    public void setNotificationRadius(int notificationRadius) {
        this.notificationRadius = notificationRadius;
    }

    public void setShowAllFutureItinerary(boolean showAllFutureItinerary) {
        this.showAllFutureItinerary = showAllFutureItinerary;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setnDaysFutureItinerary(int nDaysFutureItinerary) {
        this.nDaysFutureItinerary = nDaysFutureItinerary;
    }

    public void setnDaysPastItinerary(int nDaysPastItinerary) {
        this.nDaysPastItinerary = nDaysPastItinerary;
    }
}
