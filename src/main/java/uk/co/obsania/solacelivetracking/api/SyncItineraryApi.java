/*
 * Downloads the user's itinerary data from sync/itineraryItems and replaces the stored itinerary
 * statuses, types and item records in the SolaceDB Realm in one transaction. While writing,
 * readJson collects each itinerary item and hotel booking as an ItineraryItem. groupItineraryItems
 * then buckets them by itinerary id and orders them by departure time for getItinerary.
 * onPreExecute empties the result before a run, and onError empties it on failure.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Booking;
import app.model.ItineraryItemRecord;
import uk.co.obsania.solacelivetracking.model.ItineraryStatus;
import app.model.ItineraryType2;
import app.model.LoginSessionSettings;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.Itinerary;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;

public class SyncItineraryApi extends JsonApiAsyncTask {
    private List<Itinerary> itinerary = new ArrayList<>();

    public SyncItineraryApi(Context context) {
        // The user id is read from LoginSessionSettings when the task is constructed, not when it
        // runs.
        super(context, "sync/itineraryItems", String.format("userId=%s&os=Android", LoginSessionSettings.getSessionUuid()));
    }

    /**
     * Group together the Itinerary Items
     *
     * @param items list to Group
     * @return Grouped List
     */
    public static List<Itinerary> groupItineraryItems(List<ItineraryItem> items) {
        // Keyed by parsed UUID, so ids differing only in letter case share one Itinerary. A
        // malformed id makes UUID.fromString throw IllegalArgumentException.
        Map<UUID, Itinerary> grouped = new HashMap<>();
        for (ItineraryItem item : items) {
            UUID id = UUID.fromString(item.getItineraryId());
            Itinerary itinerary = grouped.get(id);
            if (itinerary == null) {
                itinerary = new Itinerary();
                grouped.put(id, itinerary);
            }
            itinerary.items.add(item);
        }

        for (Itinerary itinerary : grouped.values()) {
            // Each group holds at least one item, so after this sort items.get(0) below is that
            // itinerary's earliest departure.
            itinerary.items.sort((a, b) -> a.departureDateTime().compareTo(b.departureDateTime()));
        }

        List<Itinerary> result = new ArrayList<>(grouped.values());
        // Itineraries are ordered by their first departure rather than by HashMap order. Example:
        // groups whose earliest items leave at 09:00 and 07:30 come out as the 07:30 group, then
        // the 09:00 group. Empty input gives an empty list.
        Collections.sort(result, (a, b) -> a.items.get(0).departureDateTime().compareTo(b.items.get(0).departureDateTime()));

        return result;
    }

    public List<Itinerary> getItinerary() {
        return itinerary;
    }

    @Override
    protected void onError(Exception e) {
        // A failed run leaves getItinerary returning an empty list instead of partial results.
        itinerary = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears any result left from earlier before the request starts.
        itinerary = new ArrayList<>();
    }

    @Override
    protected void readJson(JSONObject jsonObject) {
        // Filled inside the transaction and grouped only after the transaction commits.
        List<ItineraryItem> items = new ArrayList<>();
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            realm.executeTransaction(transactionRealm -> {
                // A JSONException anywhere below is rethrown, which cancels the transaction and
                // ends readJson with the error.
                try {

                    // Each table is emptied before it is refilled, so the stored rows mirror this
                    // response. Because the deletes share the transaction, a failure also keeps
                    // the old rows.
                    transactionRealm.where(ItineraryStatus.class).findAll().deleteAllFromRealm();
                    JSONArray arr = jsonObject.getJSONArray("itineraryStatuses");
                    for (int i = 0; i < arr.length(); i++) {
                        transactionRealm.copyToRealmOrUpdate(new ItineraryStatus(arr.getJSONObject(i)));
                    }

                    transactionRealm.where(ItineraryType2.class).findAll().deleteAllFromRealm();
                    // Only itinerary types with one of these ids are stored
                    List<String> keepTypesArr = new ArrayList<>();
                    keepTypesArr.add("4e958e0f-eef4-4d94-bb87-0335afe279ac");
                    keepTypesArr.add("ecf6c6cd-de91-4466-88ac-0aee01147384");
                    keepTypesArr.add("49fbbe28-8bcf-4476-aa82-843d1fe1a58d");
                    keepTypesArr.add("b2a5c2c4-7f45-44ee-8df0-884fe073b4ab");
                    keepTypesArr.add("29fca4b7-6ee2-4cf6-bceb-8ef6417d2a26");
                    keepTypesArr.add("91c4a281-c6ad-435d-b75c-ab8a005dbfda");

                    arr = jsonObject.getJSONArray("itineraryTypes");
                    for (int i = 0; i < arr.length(); i++) {
                        ItineraryType2 type = new ItineraryType2(arr.getJSONObject(i));
                        // Types are parsed even when not kept, and the stored copy is a second
                        // ItineraryType2 built from the same JSON.
                        if (keepTypesArr.contains(type.getItineraryTypeId())) {
                            transactionRealm.copyToRealmOrUpdate(new ItineraryType2(arr.getJSONObject(i)));
                        }
                    }

                    transactionRealm.where(ItineraryItemRecord.class).findAll().deleteAllFromRealm();
                    arr = jsonObject.getJSONArray("itineraryItems");
                    // Number the items within each itinerary, starting at 1
                    String groupId = "";
                    // groupCount resets only when itineraryId differs from the previous item's, so
                    // numbering runs per consecutive block. Example: ids A, A, B, A get indexes 1,
                    // 2, 1, 1.
                    int groupCount = 1;
                    for (int i = 0; i < arr.length(); i++) {
                        String thisGroup = arr.getJSONObject(i).getString("itineraryId");
                        if (!groupId.equals("")) {
                            if (!thisGroup.equals(groupId)) {
                                groupCount = 1;
                                groupId = thisGroup;
                            }
                        } else {
                            groupId = thisGroup;
                        }

                        // The index is put into the JSON object before ItineraryItemRecord reads
                        // it, so the stored record carries it.
                        arr.getJSONObject(i).put("itineraryIndex", groupCount);
                        groupCount++;
                        ItineraryItemRecord itineraryItem = new ItineraryItemRecord(arr.getJSONObject(i));
                        transactionRealm.copyToRealmOrUpdate(itineraryItem);
                        items.add(new ItineraryItem(itineraryItem));
                    }

                    arr = jsonObject.getJSONArray("hotelBookings");
                    // A missing hotelBookings array falls to the outer catch. A bad booking entry
                    // is caught here and rethrown, which cancels the whole transaction.
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            // Bookings are stored in the same record table and join the grouping,
                            // but they get no index from the counter above.
                            Booking booking = new Booking(arr.getJSONObject(i));
                            ItineraryItemRecord itineraryItem = new ItineraryItemRecord(booking);
                            transactionRealm.copyToRealmOrUpdate(itineraryItem);
                            items.add(new ItineraryItem(itineraryItem));
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            });
        }

        // Runs only when parsing completed, so the itinerary reflects every item collected.
        itinerary = groupItineraryItems(items);
    }

}
