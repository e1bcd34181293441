package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmAirline;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;

/**
 * Synchronise the airlines
 * <p>
 * Requires: userId, os
 */
public class AirlineSyncTask extends AbstractTask {

    public AirlineSyncTask(Context context) {
        super(context, "external/airlines");
        // The query is fixed at construction, using the user id held by the login session at that
        // moment.
        setQuery(String.format("userId=%s&os=Android", RealmLoginSession.getUserIdAsUUID().toString()));
    }

    @Override
    public Exception call() throws Exception {
        Log.d(this.getClass().toString(), "started");
        return super.call();
    }

    @Override
    protected void readJson(JSONArray airlines) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The delete and the inserts run in one transaction. If an entry fails to parse, the
            // whole transaction is cancelled and the local airlines are kept.
            realm.executeTransaction(r -> {
                r.where(RealmAirline.class).findAll().deleteAllFromRealm();
                try {
                    // The table is refilled only with what the server sent, so airlines missing
                    // from the response are removed locally.
                    for (int i = 0; i < airlines.length(); i++)
                        r.copyToRealmOrUpdate(new RealmAirline(airlines.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            });
        }
        Log.d(this.getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONObject object) {
        // do nothing
    }
}
