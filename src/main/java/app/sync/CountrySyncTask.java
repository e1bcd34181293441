/*
 * Replaces all stored Country2 records with the "countries" array of a JSON response, inside one
 * Realm transaction opened by readJson.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.model.Country2;
import app.model.LoginSessionSettings;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySyncTask extends JsonApiTask {

    public CountrySyncTask(Context context) {
        super(context, "sync/country");
        setQuery(String.format("userId=%s&os=Android", LoginSessionSettings.getSessionUuid().toString()));
    }

    private static void saveCountries(JSONObject object, Realm realm) {
        try {
            // The array is read before the delete, so a response without "countries" throws before
            // any country is removed.
            JSONArray countries = object.getJSONArray("countries");
            realm.where(Country2.class).findAll().deleteAllFromRealm();

            for (int i = 0; i < countries.length(); i++) {
                realm.copyToRealmOrUpdate(new Country2(countries.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Wrapping the exception makes executeTransaction cancel the transaction and lets it
            // propagate out of readJson.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONArray data) {}

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> saveCountries(object, r));
        }
        Log.d(getClass().toString(), "ended");
    }
}
