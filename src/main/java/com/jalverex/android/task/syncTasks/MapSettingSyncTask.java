/*
 * Stores the map display settings, the alert look-back in hours and whether all future itinerary
 * is shown, into the single RealmUserSettings record, creating it if absent and leaving its other
 * fields untouched. The whole update runs in one transaction.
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

public class MapSettingSyncTask extends AbstractTask {
    public MapSettingSyncTask(Context context) {
        super(context, "settings/mapSettings");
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
                    // Reuses the stored record so fields written by the other setting tasks are
                    // not reset.
                    RealmUserSettings setting = realm.where(RealmUserSettings.class).findFirst();
                    if (setting == null) {
                        setting = new RealmUserSettings();
                    }
                    // alertSinceTimeHours must parse as an integer; "24" gives 24, while text that
                    // is not a number throws and cancels the transaction.
                    setting.setAlertSinceTimeHours(Integer.parseInt(JsonUtil.optString(results, "alertSinceTimeHours")));
                    // parseBoolean yields true only for "true" in any letter case; any other
                    // value, including a missing one, stores false.
                    setting.setShowAllFutureItinerary(Boolean.parseBoolean(JsonUtil.optString(results, "showAllFutureItinerary")));
                    realm.copyToRealmOrUpdate(setting);
                }
            });
        }

        Log.d(getClass().toString(), "ended");
    }
}
