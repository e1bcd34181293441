/*
 * Downloads the user-location-type filters, then replaces the stored selected filter ids
 * (CodeRecord rows) and the location type list (UserLocationType2 rows) in one Realm transaction.
 * Two default types, Scheduled and In Country, are added to both tables. On the first sync both
 * defaults are selected; on later syncs a default stays selected only if it is still stored as a
 * CodeRecord. One id is excluded from both tables. Unlike the other tasks, a failure is caught and
 * printed in readJson rather than propagated.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.JsonApiTask;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.CodeRecord;
import app.model.LoginSessionSettings;
import app.model.UserLocationType2;

import uk.co.obsania.solacelivetracking.model.UserLocationType;

public class UserLocationTypeFiltersTask extends JsonApiTask {

    public UserLocationTypeFiltersTask(final Context context) {
        super(context, "internal/selectUserLocationTypeFilters");

        setQuery(String.format(
                "userId=%s&os=Android&user=true",
                LoginSessionSettings.getSessionUuid().toString()
        ));
    }

    private void saveUserLocationTypeFilters(JSONObject object, Realm realm) {
        try {
            JSONArray filterArray = object.getJSONArray("userItems");
            List<UserLocationType> previousLocationTypes = new ArrayList<>();
            RealmResults<UserLocationType2> userLocationList = realm.where(UserLocationType2.class).findAll();
            // An empty UserLocationType2 table marks a first sync. The null list passed below
            // makes addLocationTypeIds append both default ids.
            if (userLocationList.size() == 0) {
                //Add the default location types to the list
                addLocationTypeIds(null, filterArray);
            } else {
                // Read in the default location types that were selected before
                RealmResults<CodeRecord> codeResult = realm.where(CodeRecord.class)
                        .equalTo("code", "c3454266-171c-45ca-82f7-c1e7bf63966e")
                        .or()
                        .equalTo("code", "7b44da94-deB5-42d9-a781-12a100e74be8")
                        .findAll();
                // These are the default ids selected after the last sync, and re-appending them
                // keeps them selected. A default with no CodeRecord stays unselected unless
                // userItems lists it.
                for (CodeRecord userLocationType : codeResult) {
                    previousLocationTypes.add(new UserLocationType(userLocationType));
                }
                addLocationTypeIds(previousLocationTypes, filterArray);
            }

            // Delete all of the existing values
            realm.where(CodeRecord.class).findAll().deleteAllFromRealm();
            // Add the selected values, skipping the excluded type
            for (int i = 0; i < filterArray.length(); i++) {
                // The excluded id is skipped here and in the item list below, so it never gets a
                // row in either table. For example, a first sync with userItems x yields
                // CodeRecords x plus the two default ids.
                if (!filterArray.getString(i).equals("6dc4e5e2-0dde-4405-bbf0-b1e01db2268d")) {
                    realm.copyToRealmOrUpdate(new CodeRecord(filterArray.getString(i)));
                }
            }

            //Now add all of the items found into the database
            JSONArray itemArray = object.getJSONArray("items");
            // This deletes the rows found earlier, before any new UserLocationType2 is written in
            // this method, so only the previous list is removed.
            userLocationList.deleteAllFromRealm();
            // The two defaults are appended to the response's own items array, so the loop below
            // stores them along with the server's items.
            addDefaultLocationTypes(itemArray);
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject iA = itemArray.getJSONObject(i);
                JSONObject rItem = new JSONObject();
                if (!iA.getString("userLocationTypeId").equals("6dc4e5e2-0dde-4405-bbf0-b1e01db2268d")) {
                    rItem.put("userLocationTypeId", iA.getString("userLocationTypeId"));
                    rItem.put("userLocationTypeName", iA.getString("userLocationTypeName"));
                    // isDeleted is read back as a string, so the boolean false put by
                    // addDefaultLocationTypes arrives as the text false.
                    rItem.put("isDeleted", iA.getString("isDeleted"));
                    realm.copyToRealmOrUpdate(new UserLocationType2(rItem));
                }
            }
        } catch (Exception e) {
            // Any failure is rethrown so the transaction is cancelled and no writes are committed.
            throw new RuntimeException(e);
        }
    }

    private void addDefaultLocationTypes(JSONArray itemArray) {
        String [] defaultItemIds = {"c3454266-171c-45ca-82f7-c1e7bf63966e", "7b44da94-deB5-42d9-a781-12a100e74be8"};
        String [] defaultItemNames = {"Scheduled", "In Country"};
        for (int i = 0; i < defaultItemIds.length; i++) {
            try {
                JSONObject object = new JSONObject();

                object.put("userLocationTypeId", defaultItemIds[i]);
                object.put("userLocationTypeName", defaultItemNames[i]);
                object.put("isDeleted", false);
                itemArray.put(object);
            } catch (JSONException jsone) {
                // A failed put only logs and skips that one default; the other is still added.
                Log.e("Sync Process", "Failed to write JSON.");
            }
        }
    }

    private void addLocationTypeIds(List<UserLocationType> previousLocationTypes, JSONArray filterArray) {
        // Appends to filterArray in place. A null list marks a first sync and appends both default
        // ids; otherwise each previous id is appended in order.
        if (previousLocationTypes == null) {
            filterArray.put("c3454266-171c-45ca-82f7-c1e7bf63966e");
            filterArray.put("7b44da94-deB5-42d9-a781-12a100e74be8");
        } else {
            for (int i = 0; i < previousLocationTypes.size(); i++) {
                filterArray.put(previousLocationTypes.get(i).getUserLocationTypeId());
            }
        }
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(tRealm -> saveUserLocationTypeFilters(object, tRealm));
        } catch (RuntimeException e) {
            // Any failure, already rethrown as unchecked by saveUserLocationTypeFilters, is
            // printed and swallowed here. Callers see no error, and the end is still logged.
            e.printStackTrace();
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray array) {

    }
}
