/*
 * Rebuilds four stored tables from one JSON response in a single Realm transaction: type records,
 * countries, risk levels and colours. Types and countries are read from a nested "filters" object,
 * while risks and colours sit at the top level of the response. A missing key becomes a
 * RuntimeException, which cancels the transaction, so all four tables keep their previous
 * contents.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.model.Country2;
import app.model.LoginSessionSettings;
import app.model.TypeRecord;
import app.model.RiskLevelRecord;
import app.model.Colour2;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryFilterTask extends JsonApiTask {

    public CountryFilterTask(Context context) {
        super(context, "internal/selectCountryFilters");
        // The %b format writes the boolean as the text "false" in the query.
        setQuery(String.format("userId=%s&notification=%b", LoginSessionSettings.getSessionUuid().toString(), false));
    }

    private static void saveCountryFilters(JSONObject object, Realm realm) {
        try {
            JSONObject data = object.getJSONObject("filters");
            realm.where(TypeRecord.class).findAll().deleteAllFromRealm();
            // The "userItems" entries are plain strings, and each one is wrapped directly in a
            // TypeRecord.
            JSONArray typeData = data.getJSONArray("userItems");
            for (int j = 0; j < typeData.length(); j++) {
                realm.copyToRealmOrUpdate(new TypeRecord(typeData.getString(j)));
            }

            realm.where(Country2.class).findAll().deleteAllFromRealm();
            JSONArray countries = data.getJSONArray("items");
            for (int i = 0; i < countries.length(); i++) {
                realm.copyToRealmOrUpdate(new Country2(countries.getJSONObject(i)));
            }

            realm.where(RiskLevelRecord.class).findAll().deleteAllFromRealm();
            // "risks" and "colours" are read from the outer object, not from "filters".
            JSONArray riskLevels = object.getJSONArray("risks");
            for (int k = 0; k < riskLevels.length(); k++) {
                realm.copyToRealmOrUpdate(new RiskLevelRecord(riskLevels.getJSONObject(k)));
            }

            realm.where(Colour2.class).findAll().deleteAllFromRealm();
            JSONArray colourPalette = object.getJSONArray("colours");
            for (int i = 0; i < colourPalette.length(); i++) {
                realm.copyToRealmOrUpdate(new Colour2(colourPalette.getJSONObject(i)));
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONArray data) {
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> saveCountryFilters(object, r));
        }
        // Not reached if saveCountryFilters threw, because the exception propagates out of
        // readJson.
        Log.d(getClass().toString(), "ended");
    }
}
