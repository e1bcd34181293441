/*
 * Runs UserLocationTypeFiltersTask twice to show how the selected location types, stored as
 * CodeRecord rows, merge with the server's filter data. The first sync runs on empty tables and
 * selects the server's user item plus two default types. The test then rewrites the selection as
 * the settings screen would, and the second sync must keep only the defaults still selected.
 * serverFilters builds the payload and selectedCodes reads the stored codes back.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.model.CodeRecord;
import app.model.LoginSessionSettings;
import app.model.UserLocationType2;

import io.realm.Realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

@RunWith(RobolectricTestRunner.class)
public class UserLocationTypeFiltersTaskTest
{
    /**
     * The ids of the two default types that the task adds to the selection besides the server's
     * user items.
     */
    private static final String SCHEDULED = "c3454266-171c-45ca-82f7-c1e7bf63966e";
    private static final String IN_COUNTRY = "7b44da94-deB5-42d9-a781-12a100e74be8";

    @Test
    public void laterSyncKeepsOnlyTheDefaultTypesTheUserLeftSelected() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        SolaceDB.init(context);
        LoginSessionSettings session = new LoginSessionSettings();
        session.setSessionId("0b6c1f52-5a0e-4c8e-9d3e-2f8a1c7b9e10");
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                // Emptying both tables makes the first sync the one that finds no stored types,
                // which is the case where both defaults get selected.
                r.delete(CodeRecord.class);
                r.delete(UserLocationType2.class);
                r.copyToRealmOrUpdate(session);
            });
        }
        UserLocationTypeFiltersTask task = new UserLocationTypeFiltersTask(context);

        // First sync: no types stored yet, so both defaults are selected.
        task.readJson(serverFilters("office"));
        assertEquals(set("office", SCHEDULED, IN_COUNTRY), selectedCodes());

        // The user turns "In Country" off; the settings screen stores the new selection.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                // Replacing every CodeRecord with "office" and SCHEDULED stands for the user
                // turning IN_COUNTRY off.
                r.where(CodeRecord.class).findAll().deleteAllFromRealm();
                r.copyToRealmOrUpdate(new CodeRecord("office"));
                r.copyToRealmOrUpdate(new CodeRecord(SCHEDULED));
            });
        }

        // The server now lists only "depot". The expected selection drops "office", keeps
        // SCHEDULED and does not bring IN_COUNTRY back.
        task.readJson(serverFilters("depot"));
        assertEquals(set("depot", SCHEDULED), selectedCodes());
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            // The type table still holds three rows after both syncs, while the selection holds
            // two, so a sync with a different list does not empty it.
            assertEquals(3, realm.where(UserLocationType2.class).findAll().size());
        }
    }

    /**
     * The one type is both the user's selected item and the only listed item, with its name equal
     * to its id and isDeleted false. For example, "depot" gives
     * {"userItems":["depot"],"items":[{"userLocationTypeId":"depot","userLocationTypeName":"depot","isDeleted":false}]}.
     */
    private static JSONObject serverFilters(String typeId) throws Exception
    {
        return new JSONObject("{\"userItems\": [\"" + typeId + "\"], \"items\": [{\"userLocationTypeId\": \""
                + typeId + "\", \"userLocationTypeName\": \"" + typeId + "\", \"isDeleted\": false}]}");
    }

    private static Set<String> selectedCodes()
    {
        Set<String> codes = new HashSet<>();
        try (Realm realm = Realm.getDefaultInstance())
        {
            for (CodeRecord record : realm.where(CodeRecord.class).findAll())
            {
                codes.add(record.getCode());
            }
        }
        return codes;
    }

    private static Set<String> set(String... values)
    {
        return new HashSet<>(Arrays.asList(values));
    }
}
