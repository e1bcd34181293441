/*
 * Downloads the itinerary sync payload for the current session's user and replaces the stored
 * itinerary statuses, types and items in one Realm transaction. readJson opens the default Realm
 * and passes the object to saveItineraries, which clears and refills each table in turn. Each item
 * gets a position within its itinerary before it is stored. An array response is ignored. A failed
 * transaction propagates out of readJson without the end log.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Booking;
import app.model.ItineraryItemRecord;
import uk.co.obsania.solacelivetracking.model.ItineraryStatus;
import app.model.ItineraryType2;
import app.model.LoginSessionSettings;

public class ItinerarySyncTask extends JsonApiTask {

    public ItinerarySyncTask(final Context context) {
        super(context, "sync/itineraryItems");

        // The session id is read once, when the task is built, so the query keeps the user who was
        // signed in at that moment.
        setQuery(String.format(
                "userId=%s&os=Android&user=true",
                LoginSessionSettings.getSessionUuid().toString()
        ));
    }

    /**
     * Replaces statuses, types and itinerary items, then adds hotel bookings as extra items. Each
     * table is cleared just before its array is read. A missing array (other than "hotelBookings")
     * cancels the whole transaction, so every table keeps its earlier rows.
     */
    private static void saveItineraries(JSONObject object, Realm realm) {
        try {
            realm.where(ItineraryStatus.class).findAll().deleteAllFromRealm();
            JSONArray statuses = object.getJSONArray("itineraryStatuses");
            for (int s = 0; s < statuses.length(); s++) {
                JSONObject statusJson = statuses.getJSONObject(s);
                realm.copyToRealmOrUpdate(new ItineraryStatus(statusJson));
            }
            realm.where(ItineraryType2.class).findAll().deleteAllFromRealm();
            JSONArray types = object.getJSONArray("itineraryTypes");
            List<ItineraryType2> itineraryTypes = new ArrayList<>();
            for (int t = 0; t < types.length(); t++) {
                JSONObject typeJson = types.getJSONObject(t);
                realm.copyToRealmOrUpdate(new ItineraryType2(typeJson));
            }
            realm.where(ItineraryItemRecord.class).findAll().deleteAllFromRealm();
            JSONArray itineraryItemRecords = object.getJSONArray("itineraryItems");
            // Items are numbered by runs of equal itineraryId, because the index restarts whenever
            // the id differs from the previous item's. For example, ids A, A, B, A become indexes
            // 1, 2, 1, 1.
            String currentItineraryId = "";
            int index = 1;
            for (int i = 0; i < itineraryItemRecords.length(); i++) {
                String itineraryId = itineraryItemRecords.getJSONObject(i)
                        .getString("itineraryId");
                if (!currentItineraryId.equals("")) {
                    if (!itineraryId.equals(currentItineraryId)) {
                        index = 1;
                        currentItineraryId = itineraryId;
                    }
                } else {
                    currentItineraryId = itineraryId;
                }
                // The index is written into the response object before the record is built, so
                // ItineraryItemRecord reads it like any other field.
                itineraryItemRecords.getJSONObject(i).put("itineraryIndex", index);
                index++;
                ItineraryItemRecord itinerary = new ItineraryItemRecord(itineraryItemRecords.getJSONObject(i));
                realm.copyToRealmOrUpdate(itinerary);
            }

            // A missing "hotelBookings" or a malformed booking stops the remaining bookings.
            // Itinerary items already written are kept.
            try {
                JSONArray hotelBookings = object.getJSONArray("hotelBookings");
                for (int i = 0; i < hotelBookings.length(); i++) {
                    Booking bookings = new Booking(hotelBookings.getJSONObject(i));
                    realm.copyToRealmOrUpdate(new ItineraryItemRecord(bookings));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // Wrapping the exception as unchecked lets it leave the transaction lambda.
            // executeTransaction then cancels every delete and write made so far.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONObject object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(tRealm -> saveItineraries(object, tRealm));
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray array) {

    }
}
