/*
 * Downloads the notification radius for the current session's user and stores it on the single
 * UserSettingsRecord inside a Realm transaction, creating the record when none is stored yet.
 * Array responses are ignored.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.LoginSessionSettings;
import app.model.UserSettingsRecord;
import util.JsonFields;

public class NotificationSettingsTask extends JsonApiTask {

    public NotificationSettingsTask(final Context context) {
        super(context, "settings/notificationSettings");

        setQuery(String.format(
                "userId=%s&os=Android&user=true",
                LoginSessionSettings.getSessionUuid().toString()
        ));
    }

    private static void saveNotificationSettings(JSONObject object, Realm realm) {
        UserSettingsRecord user = realm.where(UserSettingsRecord.class).findFirst();
        if (user == null) {
            user = new UserSettingsRecord();
        }
        // A value that parseInt rejects throws NumberFormatException, which cancels the
        // transaction and leaves the stored radius as it was.
        user.updateNotificationRadius(Integer.parseInt(JsonFields.getString(object, "notificationRadius")));
        realm.copyToRealmOrUpdate(user);
    }

    @Override
    protected void readJson(JSONObject object) {
        // try-with-resources closes the Realm instance even when the transaction throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(tRealm -> saveNotificationSettings(object, tRealm));
        }
        Log.d(getClass().toString(), "ended");
    }

    @Override
    protected void readJson(JSONArray array) {

    }
}
