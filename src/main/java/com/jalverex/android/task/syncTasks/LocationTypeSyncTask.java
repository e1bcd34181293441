/*
 * Replaces the stored location types and the user's selected location types with the server's
 * lists, while adding two fixed type ids. Before clearing, it checks existing data: with no
 * location types stored, both fixed ids are added to the selection, otherwise they are added only
 * if the user had them selected already. One other fixed id is dropped from both lists. Any error
 * is printed and rethrown, which cancels the transaction and keeps the old data.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.UserLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmUserLocationType;

public class LocationTypeSyncTask extends AbstractTask {
    public LocationTypeSyncTask(Context context) {
        super(context, "internal/selectUserLocationTypeFilters");
        setQuery(String.format("userId=%s&os=Android&user=true", RealmLoginSession.getUserIdAsUUID().toString()));
    }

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
                        // userItems is extended in place by writeAdditionalUserLocationType, so
                        // the loop below stores the added ids together with the server's.
                        JSONArray userItems = results.getJSONArray("userItems");
                        List<UserLocationType> userLocationTypeList = new ArrayList<>();
                        RealmResults<RealmLocationType> locationTypes = realm.where(RealmLocationType.class).findAll();
                        // An empty location type table is treated as a first sync, and both fixed
                        // ids are selected by default.
                        if (locationTypes.size() == 0) {
                            writeAdditionalUserLocationType(null, userItems);
                        } else if (locationTypes.size() != 0) {
                            // Only a previous selection of the two fixed ids is carried over; it
                            // is copied into plain UserLocationType objects before the table is
                            // cleared below, so it survives the delete.
                            RealmResults<RealmUserLocationType> userLocationTypes = realm.where(RealmUserLocationType.class)
                                    .equalTo("userLocationTypeId", "c3454266-171c-45ca-82f7-c1e7bf63966e")
                                    .or()
                                    .equalTo("userLocationTypeId", "7b44da94-deB5-42d9-a781-12a100e74be8")
                                    .findAll();
                            for (RealmUserLocationType userLocationType : userLocationTypes) {
                                UserLocationType userType = new UserLocationType(userLocationType);
                                userLocationTypeList.add(userType);
                            }
                            writeAdditionalUserLocationType(userLocationTypeList, userItems);
                        }
                        // Runs after the carry-over above; clearing earlier would lose the user's
                        // previous choice of the fixed ids.
                        realm.where(RealmUserLocationType.class).findAll().deleteAllFromRealm();

                        for (int i = 0; i < userItems.length(); i++) {
                            // This id is never stored as a selection, even when the server sends
                            // it.
                            if (!userItems.getString(i).equals("6dc4e5e2-0dde-4405-bbf0-b1e01db2268d")) {
                                realm.copyToRealmOrUpdate(new RealmUserLocationType(userItems.getString(i)));
                            }
                        }

                        JSONArray items = results.getJSONArray("items");
                        // locationTypes is the query result taken at the start of the transaction,
                        // so this clears the whole location type table before it is refilled.
                        locationTypes.deleteAllFromRealm();
                        // Appends the two fixed types to items so the loop below stores them along
                        // with the server's types.
                        writeAdditionalLocationType(items);
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject object = items.getJSONObject(i);
                            JSONObject locationType = new JSONObject();
                            if (!object.getString("userLocationTypeId").equals("6dc4e5e2-0dde-4405-bbf0-b1e01db2268d")) {
                                locationType.put("userLocationTypeId", object.getString("userLocationTypeId"));
                                locationType.put("userLocationTypeName", object.getString("userLocationTypeName"));
                                // isDeleted is copied as a string; for the appended fixed types
                                // the boolean false is read back by getString as "false".
                                locationType.put("isDeleted", object.getString("isDeleted"));
                                realm.copyToRealmOrUpdate(new RealmLocationType(locationType));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        Log.d(getClass().toString(), "ended");
    }

    /**
     * Appends the two fixed location types to items, pairing typeIds and typeNames by position, so
     * both arrays must keep the same length. A failed put is logged and the next type is still
     * tried.
     */
    private void writeAdditionalLocationType(JSONArray items) {
        // Add these needed items.
        String[] typeIds = {
                "c3454266-171c-45ca-82f7-c1e7bf63966e",
                "7b44da94-deB5-42d9-a781-12a100e74be8"
        };

        String[] typeNames = {
                "Scheduled",
                "In Country"
        };

        for (int i = 0; i < typeIds.length; i++) {
            try {
                JSONObject object = new JSONObject();
                object.put("userLocationTypeId", typeIds[i]);
                object.put("userLocationTypeName", typeNames[i]);
                object.put("isDeleted", false);
                items.put(object);
            } catch (JSONException e) {
                Log.e("Sync Process", "Failed to write JSON.");
            }
        }
    }

    /**
     * Adds selected ids to userItems: both fixed ids when userLocationTypes is null, which the
     * caller passes when no location types were stored yet, otherwise the id of each carried-over
     * selection. Ids already in userItems are not checked for.
     */
    private void writeAdditionalUserLocationType(List<UserLocationType> userLocationTypes, JSONArray userItems) {
        if (userLocationTypes == null) {
            userItems.put("c3454266-171c-45ca-82f7-c1e7bf63966e");
            userItems.put("7b44da94-deB5-42d9-a781-12a100e74be8");
        } else {
            for (int i = 0; i < userLocationTypes.size(); i++) {
                userItems.put(userLocationTypes.get(i).getUserLocationTypeId());
            }
        }
    }

}
