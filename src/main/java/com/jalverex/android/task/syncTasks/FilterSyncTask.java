/*
 * Mirrors the user's alert filters into three local tables: the full list of feed categories, the
 * categories the user has selected, and the risks the user has selected. The response object holds
 * a categoryFilters object with items and userItems arrays, and a riskFilters object with a
 * userItems array. All writes happen in one transaction, but a JSONException is caught inside it,
 * so whatever ran before a failure is still committed.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmFeedCategory;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmUserCategory;
import uk.co.obsania.solacelivetracking.realm.RealmUserRisk;

public class FilterSyncTask extends AbstractTask {
    public FilterSyncTask(Context context) {
        super(context, "internal/v2/selectAlertFilters");
        // With false formatted by %b, the query ends in notification=false.
        setQuery(String.format("userId=%s&notification=%b", RealmLoginSession.getUserIdAsUUID().toString(), false));
    }

    /**
     * Left empty; only the object form of the response is processed by this task.
     */
    @Override
    protected void readJson(JSONArray results) {
    }

    @Override
    protected void readJson(final JSONObject results) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        // If categoryFilters is missing, the exception is thrown before any
                        // delete, so all three tables keep their old rows.
                        JSONObject categoryFilter = results.getJSONObject("categoryFilters");
                        // Cleared before items is read: if items is then missing, the commit
                        // leaves the feed categories empty while the user categories and risks
                        // stay untouched.
                        realm.where(RealmFeedCategory.class).findAll().deleteAllFromRealm();
                        JSONArray items = categoryFilter.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject object = items.getJSONObject(i);
                            // Only these four fields are copied, each read as a string, so any
                            // other field of the item does not reach RealmFeedCategory.
                            JSONObject feedCategory = new JSONObject();
                            feedCategory.put("categoryId", object.getString("categoryId"));
                            feedCategory.put("categoryName", object.getString("categoryName"));
                            feedCategory.put("iconId", object.getString("iconId"));
                            feedCategory.put("categoryDescription", object.getString("categoryDescription"));
                            realm.copyToRealmOrUpdate(new RealmFeedCategory(feedCategory));
                        }

                        realm.where(RealmUserCategory.class).findAll().deleteAllFromRealm();
                        JSONArray userItems = categoryFilter.getJSONArray("userItems");
                        // Keeps only selected ids that also name a listed category; with items a,
                        // b, c and userItems b, x, only b is stored.
                        for (int i = 0; i < items.length(); i++) {
                            String categoryID = items.getJSONObject(i).getString("categoryId");

                            for (int j = 0; j < userItems.length(); j++) {
                                String userCategoryID = userItems.optString(j);
                                if (categoryID.equals(userCategoryID)) {
                                    JSONObject object = new JSONObject();
                                    object.put("categoryId", userCategoryID);
                                    realm.copyToRealmOrUpdate(new RealmUserCategory(object));
                                }
                            }

                        }

                        // Read after the category writes, so a missing riskFilters still commits
                        // the new categories while the old risks stay in place.
                        JSONObject riskFilters = results.getJSONObject("riskFilters");
                        realm.where(RealmUserRisk.class).findAll().deleteAllFromRealm();

                        JSONArray userRisks = riskFilters.getJSONArray("userItems");
                        for (int i = 0; i < userRisks.length(); i++) {
                            JSONObject object = new JSONObject();
                            // Each entry of the risk userItems array is a plain id string, wrapped
                            // into an object for the RealmUserRisk constructor.
                            object.put("riskId", userRisks.getString(i));
                            realm.copyToRealmOrUpdate(new RealmUserRisk(object));
                        }

                    } catch (JSONException e) {
                        // Catching here rather than rethrowing lets the transaction commit
                        // everything done before the failure.
                        e.printStackTrace();
                    }
                }
            });
        }
        Log.d(getClass().toString(), "ended");
    }
}
