/*
 * Downloads the user's alert filter selection and replaces the stored categories, selected
 * category ids and selected risk ids in one Realm transaction. The query sends notification=false,
 * because the format argument is the constant false. An array response is ignored. A JSON error
 * propagates out of readJson after the transaction is cancelled.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.CategoryIdRecord;
import app.model.CategoryRecord;
import app.model.LoginSessionSettings;
import app.model.Risk2;

public class SelectAlertFiltersTask extends JsonApiTask {

    public SelectAlertFiltersTask(final Context context) {
        super(context, "internal/v2/selectAlertFilters");

        setQuery(String.format(
                "userId=%s&notification=%b",
                LoginSessionSettings.getSessionUuid().toString(), false
        ));
    }

    /**
     * Runs inside the caller's transaction. A JSONException stops the remaining steps and is
     * rethrown, so the transaction is cancelled and nothing is committed.
     */
    private static void saveAlertFilters(JSONObject object, Realm realm) {
        try {
            JSONObject categoryFilters = object.getJSONObject("categoryFilters");
            // Categories are cleared before "items" is read; a response without "items" rolls the
            // clearing back.
            realm.where(CategoryRecord.class).findAll().deleteAllFromRealm();
            JSONArray items = categoryFilters.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject catObject = items.getJSONObject(i);
                // Only the four listed fields are copied into a fresh object. getString throws if
                // any of them is missing, which cancels the whole sync.
                JSONObject json = new JSONObject();
                json.put("categoryId", catObject.getString("categoryId"));
                json.put("categoryName", catObject.getString("categoryName"));
                json.put("iconId", catObject.getString("iconId"));
                json.put("categoryDescription", catObject.getString("categoryDescription"));
                CategoryRecord categoryRecord = new CategoryRecord(json);
                realm.copyToRealmOrUpdate(categoryRecord);
            }

            realm.where(CategoryIdRecord.class).findAll().deleteAllFromRealm();
            JSONArray userCategoryFilters = categoryFilters.getJSONArray("userItems");
            // A category id is kept only if it appears both in items and in userItems. For
            // example, with items a, b, c and userItems c, x, only c is stored and x is dropped.
            for (int i = 0; i < items.length(); i++) {
                String id = items.getJSONObject(i).getString("categoryId");
                for (int u = 0; u < userCategoryFilters.length(); u++) {
                    // optString does not throw here, and a value that is not a string is compared
                    // by its string form.
                    String userId = userCategoryFilters.optString(u);
                    if (id.equals(userId)) {
                        JSONObject j = new JSONObject();
                        j.put("categoryId", userId);
                        CategoryIdRecord categoryIdRecord = new CategoryIdRecord(j);
                        realm.copyToRealmOrUpdate(categoryIdRecord);
                    }
                }
            }

            JSONObject riskFilters = object.getJSONObject("riskFilters");

            realm.where(Risk2.class).findAll().deleteAllFromRealm();
            JSONArray userRiskFilters = riskFilters.getJSONArray("userItems");
            // Risk ids are not checked against any list; every userItems entry becomes a Risk2
            // row.
            for (int u = 0; u < userRiskFilters.length(); u++) {
                JSONObject risk = new JSONObject();
                risk.put("riskId", userRiskFilters.getString(u));
                realm.copyToRealmOrUpdate(new Risk2(risk));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The Realm instance is closed when the block exits, including when the transaction
            // throws.
            realm.executeTransaction(tRealm -> saveAlertFilters(object, tRealm));
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray array) {
    }
}
