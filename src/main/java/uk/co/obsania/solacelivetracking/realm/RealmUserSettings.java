/*
 * Holds a user's settings as a Realm row keyed by userId, so each user has at most one row. A row
 * is built either from a UserSettings model, copying each value through its getter, or from a JSON
 * object whose keys partly differ from the field names. The JSON path uses getInt and getBoolean,
 * which throw JSONException when a key is missing or cannot be converted, so one absent value
 * fails the whole construction.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.UserSettings;

public class RealmUserSettings extends RealmObject {

    /**
     * Realm allows only one row for each userId value.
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
     * Realm needs this no-argument constructor to create managed instances; the fields keep their
     * Java defaults of 0, false and a null userId.
     */
    public RealmUserSettings() { }

    public RealmUserSettings(UserSettings userSettings) {
        setUserId(userSettings.getUserId());
        setAlertRadius(userSettings.getAlertRadius());
        setAlertSinceTimeHours(userSettings.getAlertSinceTimeHours());
        setNotificationRadius(userSettings.getNotificationRadius());
        setShowAllFutureItinerary(userSettings.isShowAllFutureItinerary());
        setnDaysFutureItinerary(userSettings.getnDaysFutureItinerary());
        setnDaysPastItinerary(userSettings.getnDaysPastItinerary());
    }

    /**
     * The day counts come from the keys nDaysFuture and nDaysPast rather than the field names;
     * userId goes through JsonUtil.optString, while every other value is required and makes the
     * constructor throw if it is absent.
     */
    public RealmUserSettings(JSONObject obj) throws JSONException {
        setUserId(JsonUtil.optString(obj, "userId"));
        setAlertRadius(obj.getInt("notificationRadius"));
        setAlertSinceTimeHours(obj.getInt("alertSinceTimeHours"));
        setNotificationRadius(obj.getInt("notificationRadius"));
        setShowAllFutureItinerary(obj.getBoolean("showAllFutureItinerary"));
        setnDaysFutureItinerary(obj.getInt("nDaysFuture"));
        setnDaysPastItinerary(obj.getInt("nDaysPast"));
    }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public int getAlertRadius() {
        return alertRadius;
    }

    public void setAlertRadius(int alertRadius) {
        this.alertRadius = alertRadius;
    }

    public int getAlertSinceTimeHours() {
        return alertSinceTimeHours;
    }

    public void setAlertSinceTimeHours(int alertSinceTimeHours) {
        this.alertSinceTimeHours = alertSinceTimeHours;
    }

    public int getNotificationRadius() {
        return notificationRadius;
    }

    public void setNotificationRadius(int notificationRadius) {
        this.notificationRadius = notificationRadius;
    }

    public boolean isShowAllFutureItinerary() {
        return showAllFutureItinerary;
    }

    public void setShowAllFutureItinerary(boolean showAllFutureItinerary) {
        this.showAllFutureItinerary = showAllFutureItinerary;
    }

    public int getnDaysFutureItinerary() { return nDaysFutureItinerary; }

    public void setnDaysFutureItinerary(int nDaysFutureItinerary) { this.nDaysFutureItinerary = nDaysFutureItinerary; }

    public int getnDaysPastItinerary() { return nDaysPastItinerary; }

    public void setnDaysPastItinerary(int nDaysPastItinerary) { this.nDaysPastItinerary = nDaysPastItinerary; }

}
