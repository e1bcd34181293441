/*
 * Replaces stored VesselDetails and VesselIdentity records from one JSON object in a single Realm
 * transaction. The "items" array holds full detail objects, while "userItems" holds bare vessel id
 * strings. Each id string is wrapped into a one-field object before a VesselIdentity is built from
 * it. Any JSON read failure is wrapped and rethrown, which rolls back both tables together.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.model.LoginSessionSettings;
import app.model.VesselDetails;
import app.model.VesselIdentity;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VesselFilterTask extends JsonApiTask {

    public VesselFilterTask(final Context context) {
        super(context, "internal/selectVesselFilters");
        // The query carries the session user id together with the os and user flags, fixed when
        // the task is constructed.
        setQuery(String.format("userId=%s&os=Android&user=true", LoginSessionSettings.getSessionUuid().toString()));
    }

    private static void saveVesselFilters(JSONObject data, Realm realm) {
        try {
            realm.where(VesselDetails.class).findAll().deleteAllFromRealm();
            JSONArray details = data.getJSONArray("items");
            for (int i = 0; i < details.length(); i++) {
                realm.copyToRealmOrUpdate(new VesselDetails(details.getJSONObject(i)));
            }

            realm.where(VesselIdentity.class).findAll().deleteAllFromRealm();
            JSONArray identities = data.getJSONArray("userItems");
            for (int i = 0; i < identities.length(); i++) {
                JSONObject object = new JSONObject();
                // For example, a userItems entry "v1" becomes {"vesselId":"v1"} before it is
                // passed to VesselIdentity.
                object.put("vesselId", identities.getString(i));
                realm.copyToRealmOrUpdate(new VesselIdentity(object));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONArray array) {}

    @Override
    protected void readJson(JSONObject data) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> saveVesselFilters(data, r));
        }
        // "ended" is logged only when the save completed.
        Log.d(getClass().toString(), "ended");
    }
}
