/*
 * Fetches emergency numbers for one country by ISO code and writes them into the matching Country2
 * record in the local Realm database. Parsing and saving both happen in readJson, which opens and
 * closes its own Realm instance for each reply.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import com.jalverex.android.task.HttpTask;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Country2;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;

public class SyncEmergencyPhoneNumApi extends JsonApiAsyncTask {
    public SyncEmergencyPhoneNumApi(Context mCtx, String isoCode) {
        super(mCtx, SolaceSecureAPI.GET_EMERGENCY_PHONE_NUM, String.format("isoCode=%s", isoCode));
        // Forces GET in place of the base task's default method, and keeps isoCode in the query
        // string.
        setHttpMethod(HttpTask.HttpMethod.GET);
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        // Try-with-resources closes this Realm instance when readJson returns or throws.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Matches on the isoCode in the reply, not the one requested. When no country matches,
            // nothing changes.
            Country2 country = realm.where(Country2.class).equalTo("isoCode", jsonObject.getString("isoCode")).findFirst();
            if (country != null) {
                country.updateAmbulanceNumber(jsonObject.getString("ambulanceNumber"));
                country.updateFireNumber(jsonObject.getString("fireNumber"));
                country.updatePoliceNumber(jsonObject.getString("policeNumber"));
                // copyToRealmOrUpdate inside executeTransaction saves the updated country in a
                // single committed write.
                realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(country));
            }
        } catch (RealmException | RealmFileException e) {
            // Realm errors are printed and swallowed; a JSONException from the getString calls is
            // not caught here, so it still leaves readJson.
            e.printStackTrace();
        }
    }
}
