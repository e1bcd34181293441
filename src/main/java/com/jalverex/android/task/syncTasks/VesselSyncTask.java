/*
 * Replaces the stored vessels and the user's chosen vessels with the items and userItems arrays of
 * the server response, in one Realm transaction. Unlike the premise sync, these arrays are read
 * straight from the top-level object.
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
import uk.co.obsania.solacelivetracking.realm.RealmUserVessel;
import uk.co.obsania.solacelivetracking.realm.RealmVessel;

public class VesselSyncTask extends AbstractTask {



    public VesselSyncTask(Context context) {
        super(context, "internal/selectVesselFilters");
        setQuery(String.format("userId=%s&os=Android&user=true", RealmLoginSession.getUserIdAsUUID().toString()));
    }

    @Override
    protected void readJson(JSONObject obj) {
        try(Realm realm = Realm.getDefaultInstance()){
            realm.executeTransaction(internalrealm -> {
                try {
                    // The vessel table is cleared inside the transaction, so a later failure
                    // restores it.
                    realm.where(RealmVessel.class).findAll().deleteAllFromRealm();

                    JSONArray arr = obj.getJSONArray("items");
                    for (int i = 0; i < arr.length(); i++) {
                        internalrealm.copyToRealmOrUpdate(new RealmVessel(arr.getJSONObject(i)));
                    }

                    realm.where(RealmUserVessel.class).findAll().deleteAllFromRealm();
                    JSONArray user_arr = obj.getJSONArray("userItems");
                    for (int i = 0; i < user_arr.length(); i++) {
                        JSONObject vesselId = new JSONObject();
                        // userItems holds plain id strings, so each one is wrapped in an object
                        // with a vesselId key for the RealmUserVessel constructor.
                        vesselId.put("vesselId",user_arr.getString(i));
                        internalrealm.copyToRealmOrUpdate(new RealmUserVessel(vesselId));
                    }
                } catch (JSONException e) {
                    // Rethrowing cancels the transaction, so nothing deleted or written before
                    // the failure is committed.
                    e.printStackTrace();
                    // There is no outer catch here, so after the rollback the RuntimeException
                    // leaves readJson and the log line below is not reached.
                    throw new RuntimeException(e);
                }
            });
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray arr) {

    }
}
