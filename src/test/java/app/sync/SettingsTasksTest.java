/*
 * Feeds three settings sync tasks server-shaped JSON and checks that they all write into a single
 * UserSettingsRecord row, each task filling only its own fields. The database is initialised,
 * cleared of settings rows and given a session before any task runs. The row is then read back
 * through the UserSettings wrapper.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.LoginSessionSettings;
import app.model.UserSettingsRecord;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.UserSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTasksTest
{
    @Test
    public void eachSettingsSyncUpdatesItsOwnFieldsOfTheOneSettingsRow() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // init runs before getConfig is used here and before getDefaultInstance is used below, and
        // the test expects both to reach the same stored data.
        SolaceDB.init(context);
        LoginSessionSettings session = new LoginSessionSettings();
        session.setSessionId("0b6c1f52-5a0e-4c8e-9d3e-2f8a1c7b9e10");
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                // With the old settings rows removed, the final count of one shows that the three
                // tasks share a row rather than each inserting its own.
                r.delete(UserSettingsRecord.class);
                r.copyToRealmOrUpdate(session);
            });
        }

        // The numbers and the flag arrive as JSON strings ("14", "true"), while the assertions
        // expect an int and a boolean, so the tasks must convert them.
        new ItinerarySettingsTask(context).readJson(new JSONObject("{\"nDaysFuture\": \"14\", \"nDaysPast\": \"3\"}"));
        new MapSettingsTask(context).readJson(new JSONObject("{\"alertSinceTimeHours\": \"48\", \"showAllFutureItinerary\": \"true\"}"));
        new NotificationSettingsTask(context).readJson(new JSONObject("{\"notificationRadius\": \"25\"}"));

        try (Realm realm = Realm.getDefaultInstance())
        {
            assertEquals(1, realm.where(UserSettingsRecord.class).findAll().size());
            UserSettings settings = new UserSettings(realm.where(UserSettingsRecord.class).findFirst());
            assertEquals(14, settings.getnDaysFutureItinerary());
            assertEquals(3, settings.getnDaysPastItinerary());
            assertEquals(48, settings.getAlertSinceTimeHours());
            assertTrue(settings.isShowAllFutureItinerary());
            assertEquals(25, settings.getNotificationRadius());
        }
    }
}
