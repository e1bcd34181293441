/*
 * Rebuilds the local itinerary data from one response: statuses, a filtered set of types, the
 * itinerary items and any hotel bookings, the last stored as itinerary items too. Each table is
 * cleared just before its array is read, all inside one transaction. A missing statuses, types or
 * items array throws, which cancels the transaction so the old itinerary data is kept, and the
 * error leaves readJson as a RuntimeException.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.manualItinerary.model.Hotel;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryItem;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryStatus;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryType;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;

public class ItinerarySyncTask extends AbstractTask {
    public ItinerarySyncTask(Context context) {
        super(context, "sync/itineraryItems");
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
                        // Deleted inside the same transaction as the inserts, so a later failure
                        // rolls this delete back too.
                        realm.where(RealmItineraryStatus.class).findAll().deleteAllFromRealm();
                        JSONArray itineraryStatuses = results.getJSONArray("itineraryStatuses");
                        for (int i = 0; i < itineraryStatuses.length(); i++) {
                            JSONObject object = itineraryStatuses.getJSONObject(i);
                            realm.copyToRealmOrUpdate(new RealmItineraryStatus(object));
                        }

                        realm.where(RealmItineraryType.class).findAll().deleteAllFromRealm();
                        JSONArray itineraryTypes = results.getJSONArray("itineraryTypes");
                        // Only these itinerary types are kept
                        ArrayList<String> listType = new ArrayList<>();
                        listType.add("4e958e0f-eef4-4d94-bb87-0335afe279ac");
                        listType.add("ecf6c6cd-de91-4466-88ac-0aee01147384");
                        listType.add("49fbbe28-8bcf-4476-aa82-843d1fe1a58d");
                        listType.add("b2a5c2c4-7f45-44ee-8df0-884fe073b4ab");
                        listType.add("29fca4b7-6ee2-4cf6-bceb-8ef6417d2a26");
                        listType.add("91c4a281-c6ad-435d-b75c-ab8a005dbfda");

                        for (int i = 0; i < itineraryTypes.length(); i++) {
                            JSONObject object = itineraryTypes.getJSONObject(i);
                            RealmItineraryType type = new RealmItineraryType(object);
                            // Each parsed type is checked by its getItineraryTypeId; a type whose
                            // id is not in the list is built but never stored.
                            if (listType.contains(type.getItineraryTypeId())) {
                                realm.copyToRealmOrUpdate(type);
                            }
                        }

                        // Hotel bookings below are written after this delete, so they are kept
                        // alongside the regular items.
                        realm.where(RealmItineraryItem.class).findAll().deleteAllFromRealm();

                        JSONArray itineraryItems = results.getJSONArray("itineraryItems");
                        // index numbers items within runs of the same itineraryId, starting at 1
                        // and restarting whenever the id differs from the previous item's; ids A,
                        // A, B, A get 1, 2, 1, 1, so the order the server sends matters.
                        int index = 1;
                        String previousId = "";
                        for (int i = 0; i < itineraryItems.length(); i++) {
                            String itineraryId = itineraryItems.getJSONObject(i).getString("itineraryId");
                            if (!previousId.equals("")) {
                                if (!itineraryId.equals(previousId)) {
                                    previousId = itineraryId;
                                    index = 1;
                                }
                            } else {
                                previousId = itineraryId;
                            }
                            // Written into the response object itself before the
                            // RealmItineraryItem is built from it, so the constructor receives the
                            // computed index.
                            itineraryItems.getJSONObject(i).put("itineraryIndex", index);
                            index++;
                            realm.copyToRealmOrUpdate(new RealmItineraryItem(itineraryItems.getJSONObject(i)));
                        }

                        // If "hotelBookings" is missing, the inner catch is reached and the
                        // earlier data still commits. If one booking fails, the remaining bookings
                        // are skipped but the earlier ones are kept.
                        try {
                            JSONArray hotelBookings = results.getJSONArray("hotelBookings");
                            for (int i = 0; i < hotelBookings.length(); i++) {
                                JSONObject object = hotelBookings.getJSONObject(i);
                                // Each booking is parsed into the Hotel model first and then
                                // converted, so bookings share the itinerary item table without an
                                // itineraryIndex being set here.
                                Hotel hotel = new Hotel(object);
                                realm.copyToRealmOrUpdate(new RealmItineraryItem(hotel));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        // Wrapped because execute cannot throw JSONException; the unchecked
                        // exception cancels the transaction and propagates out of readJson.
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        Log.d(getClass().toString(), "ended");
    }
}
