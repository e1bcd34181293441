/*
 * Replaces the stored premises and the user's chosen premises with the lists from the filters
 * object of the server response, in one Realm transaction. The items array becomes RealmPremise
 * rows, and the userItems array of plain id strings becomes RealmUserPremise rows. Each table is
 * cleared just before its list is written.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPremise;
import uk.co.obsania.solacelivetracking.realm.RealmUserPremise;

public class PremiseSyncTask extends AbstractTask {



    public PremiseSyncTask(Context context) {
        super(context, "internal/selectPremiseFilters");
        setQuery(String.format("userId=%s&os=Android&user=true", RealmLoginSession.getUserIdAsUUID().toString()));
    }

    @Override
    protected void readJson(JSONObject obj) {
        try(Realm realm = Realm.getDefaultInstance()){
            try {
            realm.executeTransaction(internalrealm -> {
                try {
                    JSONObject filter = obj.getJSONObject("filters");
                    realm.where(RealmPremise.class).findAll().deleteAllFromRealm();
                    JSONArray arr = filter.getJSONArray("items");
                    for (int i = 0; i < arr.length(); i++) {
                        internalrealm.copyToRealmOrUpdate(new RealmPremise(arr.getJSONObject(i)));
                    }

                    realm.where(RealmUserPremise.class).findAll().deleteAllFromRealm();
                    JSONArray user_arr = filter.getJSONArray("userItems");
                    for (int i = 0; i < user_arr.length(); i++) {
                        JSONObject premiseId = new JSONObject();
                        // Each id string is wrapped in a one-key object because RealmUserPremise
                        // is built from a JSONObject.
                        premiseId.put("premiseId",user_arr.getString(i));
                        internalrealm.copyToRealmOrUpdate(new RealmUserPremise(premiseId));
                    }
                } catch (JSONException e) {
                    // The error is rethrown so the transaction is cancelled and nothing deleted
                    // or written before the failure is kept.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            });
            } catch (RuntimeException e) {
                // Only failures caused by a JSON error are swallowed, after the transaction has
                // rolled back, so a malformed response keeps the old data and still reaches the
                // log line below; any other runtime error propagates.
                if (!(e.getCause() instanceof JSONException)) throw e;
            }

        }
        Log.d(getClass().toString(), "ended");

    }

    @Override
    protected void readJson(JSONArray arr) {

    }
}
