/*
 * Downloads the map settings for the current session's user and stores the alert window in hours
 * and the show-all-future-itinerary flag on the single UserSettingsRecord. It creates that record
 * when none is stored. An array response is ignored.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.LoginSessionSettings;
import app.model.UserSettingsRecord;
import util.JsonFields;

public class MapSettingsTask extends JsonApiTask {

    public MapSettingsTask(final Context context) {
        super(context, "settings/mapSettings");

        setQuery(String.format(
                "userId=%s&os=Android&user=true",
                LoginSessionSettings.getSessionUuid().toString()
        ));
    }

    private static void saveMapSettings(JSONObject object, Realm realm) {
        UserSettingsRecord user = realm.where(UserSettingsRecord.class).findFirst();
        if (user == null) {
            user = new UserSettingsRecord();
        }

        // A non-integer alertSinceTimeHours makes parseInt throw, which cancels the transaction so
        // neither setting changes.
        user.updateAlertSinceTimeHours(Integer.parseInt(JsonFields.getString(object, "alertSinceTimeHours")));
        // parseBoolean gives true only for "true" in any letter case; any other text, or null,
        // gives false.
        user.updateShowAllFutureItinerary(
                Boolean.parseBoolean(JsonFields.getString(object, "showAllFutureItinerary")));
        realm.copyToRealmOrUpdate(user);
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(tRealm -> saveMapSettings(object, tRealm));
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray array) {

    }
}
