/*
 * Replaces every stored contact email type with the array from the "internal/email-types" request,
 * then runs a ContactSyncTask and waits for it, so contacts are fetched only after their email
 * types are in place. The query carries the logged-in user's id, so a login session must exist
 * when the task is built. A failing entry is skipped, but a failure of the contact sync is
 * rethrown from readJson as a RuntimeException.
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
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.realm.RealmContactEmailType;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;

public class EmailTypeSyncTask extends AbstractTask {
    /**
     * Kept so the follow-on ContactSyncTask can be built once the email types are written.
     */
    private Context mContext;

    public EmailTypeSyncTask(Context context) {
        super(context, "internal/email-types");
        setQuery(String.format("userId=%s&os=Android", RealmLoginSession.getUserIdAsUUID().toString()));
        mContext = context;
    }

    @Override
    protected void readJson(final JSONArray results) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Clearing first drops types the server no longer sends; the delete and the
                    // inserts share one transaction.
                    realm.where(RealmContactEmailType.class).findAll().deleteAllFromRealm();
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject object = results.getJSONObject(i);
                            realm.copyToRealmOrUpdate(new RealmContactEmailType(object));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        ExecutorService es = Executors.newSingleThreadExecutor();

        // The Future yields an Exception, so a failure comes back either as that returned value or
        // as an ExecutionException; both are rethrown below.
        Future<Exception> future = es.submit(new ContactSyncTask(mContext));
        // shutdown only stops new submissions; the task already submitted still runs to
        // completion.
        es.shutdown();

        try {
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
        }
    }

    @Override
    protected void readJson(JSONObject results) {
    }
}
