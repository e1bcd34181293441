package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import com.jalverex.android.task.HttpTask;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import util.range.RealmConfigProvider;

import org.json.JSONException;
import org.json.JSONObject;

import model.Country;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;

public class SyncEmergencyPhoneNumApi extends JsonApiAsyncTask {
    public SyncEmergencyPhoneNumApi(Context mCtx, String isoCode) {
        super(mCtx, SolaceSecureAPI.GET_EMERGENCY_PHONE_NUM, String.format("isoCode=%s", isoCode));
        // This is called after super, so it overrides any method the base constructor set.
        setHttpMethod(HttpTask.HttpMethod.GET);
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        // Try-with-resources closes the Realm even when a JSONException escapes. Only the Realm
        // exceptions are caught and logged.
        try(Realm realm = Realm.getInstance(RealmConfigProvider.getConfiguration())) {
            // The country is matched on the isoCode in the response, not the one requested; with
            // no match nothing is changed.
            Country country = realm.where(Country.class).i("isoCode", jsonObject.getString("isoCode")).l();
            if (country != null) {
                country.setAmbulanceNumberAlias(jsonObject.getString("ambulanceNumber"));
                country.setFireNumberAlias(jsonObject.getString("fireNumber"));
                country.setPoliceNumberAlias(jsonObject.getString("policeNumber"));
                realm.B0(realm1 -> realm1.w0(country));
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }
    }
}
