/*
 * Replaces all stored phone number types with the response array and then runs EmailTypeSyncTask,
 * waiting for it; that task in turn runs the contact sync, so the three syncs happen in that order
 * within one call. An entry that fails to parse is skipped, while a failure of the chained task is
 * rethrown as a RuntimeException.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPhoneNumberType;

public class PhoneTypeSyncTask extends AbstractTask {
    /**
     * Needed after construction to build the chained EmailTypeSyncTask.
     */
    private final Context mContext;

    public PhoneTypeSyncTask(Context c) {
        super(c, "internal/phone-number-types");
        setQuery(String.format("userId=%s&os=Android",
                RealmLoginSession.getUserIdAsUUID().toString()));
        mContext = c;
    }

    @Override
    protected void readJson(final JSONArray results) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    r.where(RealmPhoneNumberType.class).findAll().deleteAllFromRealm();
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject object = results.getJSONObject(i);
                            r.copyToRealmOrUpdate(new RealmPhoneNumberType(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        ExecutorService es = Executors.newSingleThreadExecutor();

        Future<Exception> future = es.submit(new EmailTypeSyncTask(mContext));

        try {
            // Blocks until the email type sync, and with it the contact sync, has finished.
            Exception exception = future.get();
            if (exception != null) {
                throw new RuntimeException(exception);
            }
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing so callers further up can still see
            // it.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            // Shutting down in finally lets the executor's thread end whether or not the chained
            // task failed.
            es.shutdown();
        }
    }

    @Override
    protected void readJson(JSONObject results) {
    }
}
