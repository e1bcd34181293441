/*
 * Fetches the travel restrictions for one trip and keeps only the latest result in Realm.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.travelSafe.RealmTravelRestriction;

public class TravelRestrictionTask extends JsonApiAsyncTask {


    public TravelRestrictionTask(Context context, String originCode, String destinationCode, String originCodeType, String destinationCodeType, String arrivalDateTime) {
        // The six values are formatted into the query unchanged, in the order shown, with the user
        // id first.
        super(context, "tripcheck/getTravelRestrictions", String.format("userId=%s&originCode=%s&destinationCode=%s&originCodeType=%s&destinationCodeType=%s&arrivalDateTime=%s",
                RealmLoginSession.getUserIdAsUUID().toString(), originCode, destinationCode, originCodeType, destinationCodeType, arrivalDateTime));
    }

    @Override
    protected void readJson(JSONObject json) {
        try(Realm realm = Realm.getDefaultInstance()){
            realm.executeTransaction(internalRealm -> {
                try {
                    // Every stored restriction is deleted before the new one is written, so
                    // exactly one remains after a successful sync. If building it throws a
                    // JSONException, the error is only printed, the transaction still commits, and
                    // the table is left empty.
                    internalRealm.where(RealmTravelRestriction.class).findAll().deleteAllFromRealm();
                    internalRealm.copyToRealmOrUpdate(new RealmTravelRestriction(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

        }

    }
}
