/*
 * Replaces the stored country list with the countries array from the sync endpoint, inside one
 * Realm transaction.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;

/**
 * Synchronise the countries
 * <p>
 * Requires: userId, os
 */
public class CountrySyncTask extends AbstractTask {

    public CountrySyncTask(Context context) {
        super(context, "sync/country");
        setQuery(String.format("userId=%s&os=Android", RealmLoginSession.getUserIdAsUUID().toString()));
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                try {
                    // The array is read before the delete. If the key is missing, nothing has been
                    // deleted yet, and the empty transaction commits with the stored countries
                    // unchanged.
                    JSONArray countries = object.getJSONArray("countries");

                    r.where(RealmCountry.class).findAll().deleteAllFromRealm();
                    for (int i = 0; i < countries.length(); i++) {
                        r.copyToRealmOrUpdate(new RealmCountry(countries.getJSONObject(i)));
                    }

                } catch (JSONException e) {
                    // Only printed. If an entry fails after the delete, the transaction commits
                    // the countries inserted before it.
                    e.printStackTrace();
                }
            });
        }
        Log.d(this.getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray object) {
        // do nothing
    }
}
