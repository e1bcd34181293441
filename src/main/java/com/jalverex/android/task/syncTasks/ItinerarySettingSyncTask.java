/*
 * Copies the user's itinerary window, the number of days ahead and behind, from the settings
 * response into the single stored RealmUserSettings record, creating it when none exists. Other
 * fields of an existing record are left as they are, which lets the map and notification setting
 * tasks share the same record.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;
import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmUserSettings;

public class ItinerarySettingSyncTask extends AbstractTask {
    public ItinerarySettingSyncTask(Context context) {
        super(context, "userSettings/itinerarySettings");
        setQuery(String.format("userId=%s&os=Android&user=true", RealmLoginSession.getUserIdAsUUID().toString()));
    }

    @Override
    protected void readJson(JSONArray results) {

    }

    @Override
    protected void readJson(final JSONObject results) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // findFirst is used because the settings live in one record; a new unmanaged
                    // object is made only when the table is empty.
                    RealmUserSettings setting = realm.where(RealmUserSettings.class).findFirst();
                    if (setting == null) {
                        setting = new RealmUserSettings();
                    }
                    // Both values arrive as text and are parsed; a non-numeric value such as "abc"
                    // throws NumberFormatException, which cancels the transaction and leaves the
                    // stored settings unchanged.
                    setting.setnDaysFutureItinerary(Integer.parseInt(JsonUtil.optString(results, "nDaysFuture")));
                    setting.setnDaysPastItinerary(Integer.parseInt(JsonUtil.optString(results, "nDaysPast")));
                    realm.copyToRealmOrUpdate(setting);

                }
            });
        }

        Log.d(getClass().toString(), "ended");
    }
}
