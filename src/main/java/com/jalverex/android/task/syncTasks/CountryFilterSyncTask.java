/*
 * Refreshes the user's selected countries, the full country list, the risks and the colours from
 * the country filter endpoint, in one Realm transaction. Each table is cleared and then refilled
 * in turn. The user countries come from filters.userItems as plain strings, the countries from
 * filters.items, and the risks and colours from the top level of the response. A JSONException is
 * only printed, so the transaction still commits whatever deletes and inserts ran before the
 * failure.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmColour;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmRisk;
import uk.co.obsania.solacelivetracking.realm.RealmUserCountry;

/**
 * Synchronise the country filter
 * <p>
 * Requires: userId, notification
 */
public class CountryFilterSyncTask extends AbstractTask {

    public CountryFilterSyncTask(Context context) {
        super(context, "internal/selectCountryFilters");
        // The %b format writes the literal false, so the request always asks for
        // notification=false.
        setQuery(String.format("userId=%s&notification=%b", RealmLoginSession.getUserIdAsUUID().toString(), false));
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                try {
                    JSONObject sync = object.getJSONObject("filters");

                    r.where(RealmUserCountry.class).findAll().deleteAllFromRealm();
                    JSONArray items = sync.getJSONArray("userItems");
                    for (int i = 0; i < items.length(); i++) {
                        // The user item entries are plain strings, not objects, and each one
                        // becomes its own RealmUserCountry.
                        r.copyToRealmOrUpdate(new RealmUserCountry(items.getString(i)));
                    }

                    r.where(RealmCountry.class).findAll().deleteAllFromRealm();
                    items = sync.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        r.copyToRealmOrUpdate(new RealmCountry(items.getJSONObject(i)));
                    }

                    r.where(RealmRisk.class).findAll().deleteAllFromRealm();
                    // The risks and colours are read from the top-level object, not from filters.
                    JSONArray risks = object.getJSONArray("risks");
                    for (int i = 0; i < risks.length(); i++) {
                        r.copyToRealmOrUpdate(new RealmRisk(risks.getJSONObject(i)));
                    }

                    r.where(RealmColour.class).findAll().deleteAllFromRealm();
                    JSONArray colours = object.getJSONArray("colours");
                    for (int i = 0; i < colours.length(); i++) {
                        r.copyToRealmOrUpdate(new RealmColour(colours.getJSONObject(i)));
                    }

                } catch (JSONException e) {
                    // Because the exception is not rethrown, a failure in a later section can
                    // leave that section's table and any later tables empty once the transaction
                    // commits.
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
