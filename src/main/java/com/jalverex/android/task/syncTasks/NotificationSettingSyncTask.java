/*
 * Writes the notification radius from the settings response into the single RealmUserSettings
 * record, creating that record when the table is empty and keeping any fields set by the other
 * setting tasks.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;
import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmUserSettings;

public class NotificationSettingSyncTask extends AbstractTask {
    public NotificationSettingSyncTask(Context context) {
        super(context, "settings/notificationSettings");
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
                    // Reuses the stored record so fields written by the other setting tasks are
                    // not reset.
                    RealmUserSettings setting = realm.where(RealmUserSettings.class).findFirst();
                    if (setting == null) {
                        setting = new RealmUserSettings();
                    }
                    // The radius is parsed as an integer, so "5" is stored as 5, while a
                    // non-numeric value throws NumberFormatException and cancels the transaction,
                    // keeping the previous radius.
                    setting.setNotificationRadius(Integer.parseInt(JsonUtil.optString(results, "notificationRadius")));
                    realm.copyToRealmOrUpdate(setting);
                }
            });
        }

        Log.d(getClass().toString(), "ended");
    }
}
