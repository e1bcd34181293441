/*
 * Holds the user's settings as a Realm row keyed by userId. The constructor copies every field
 * from a UserSettings. Each update method then overwrites one field, so a task can change its own
 * setting and save the row without touching the others.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import uk.co.obsania.solacelivetracking.model.UserSettings;

/**
 * The user's alert, notification and itinerary settings, stored as a single Realm row. Each
 * settings task updates only its own fields of that row and saves it with an insert-or-update.
 */
public class UserSettingsRecord extends RealmObject {

    /**
     * With the primary key, an insert-or-update of a record with the same userId replaces the
     * stored row instead of adding one.
     */
    @PrimaryKey
    private String userId;
    private int alertRadius;
    private int alertSinceTimeHours;
    private int notificationRadius;
    private boolean showAllFutureItinerary;
    private int nDaysFutureItinerary;
    private int nDaysPastItinerary;

    /**
     * Realm needs a public no-argument constructor.
     */
    public UserSettingsRecord() {
    }

    /**
     * Each field is read once from userSettings, so later changes to that object do not reach this
     * record.
     */
    public UserSettingsRecord(UserSettings userSettings) {
        userId = userSettings.getUserId();
        alertRadius = userSettings.getAlertRadius();
        alertSinceTimeHours = userSettings.getAlertSinceTimeHours();
        notificationRadius = userSettings.getNotificationRadius();
        showAllFutureItinerary = userSettings.isShowAllFutureItinerary();
        nDaysFutureItinerary = userSettings.getnDaysFutureItinerary();
        nDaysPastItinerary = userSettings.getnDaysPastItinerary();
    }

    public String getUserId() {
        return userId;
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

    public boolean isShowAllFutureItinerary() {
        return showAllFutureItinerary;
    }

    public int getNDaysFutureItinerary() {
        return nDaysFutureItinerary;
    }

    public int getNDaysPastItinerary() {
        return nDaysPastItinerary;
    }

    /**
     * When the record is managed by Realm, Realm requires this and the other update methods to run
     * inside a write transaction.
     */
    public void updateAlertSinceTimeHours(int alertSinceTimeHours) {
        this.alertSinceTimeHours = alertSinceTimeHours;
    }

    /**
     * alertRadius and userId have no update method, so they change only when a new record is built
     * from UserSettings.
     */
    public void updateNotificationRadius(int notificationRadius) {
        this.notificationRadius = notificationRadius;
    }

    public void updateShowAllFutureItinerary(boolean showAllFutureItinerary) {
        this.showAllFutureItinerary = showAllFutureItinerary;
    }

    public void updateNDaysFutureItinerary(int nDaysFutureItinerary) {
        this.nDaysFutureItinerary = nDaysFutureItinerary;
    }

    public void updateNDaysPastItinerary(int nDaysPastItinerary) {
        this.nDaysPastItinerary = nDaysPastItinerary;
    }
}
