/*
 * Downloads the itinerary day-window settings for the current session's user and stores them on
 * the single UserSettingsRecord, creating one when none is stored yet. Only an object response is
 * handled; an array response is ignored.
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

public class ItinerarySettingsTask extends JsonApiTask {

    public ItinerarySettingsTask(final Context context) {
        super(context, "userSettings/itinerarySettings");

        setQuery(String.format(
                "userId=%s&os=Android&user=true",
                LoginSessionSettings.getSessionUuid().toString()
        ));
    }

    private static void saveItinerarySettings(JSONObject object, Realm realm) {
        UserSettingsRecord user = realm.where(UserSettingsRecord.class).findFirst();
        if (user == null) {
            user = new UserSettingsRecord();
        }
        // If either value is not a base-10 integer, parseInt throws NumberFormatException. That
        // cancels the transaction, so neither day count changes.
        user.updateNDaysFutureItinerary(Integer.parseInt(JsonFields.getString(object, "nDaysFuture")));
        user.updateNDaysPastItinerary(Integer.parseInt(JsonFields.getString(object, "nDaysPast")));
        realm.copyToRealmOrUpdate(user);
    }

    @Override
    protected void readJson(JSONObject object) {
        // The Realm instance is closed when the block ends, even if the transaction throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(tRealm -> saveItinerarySettings(object, tRealm));
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray array) {

    }
}
