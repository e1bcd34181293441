/*
 * Stores the email type list from a JSON array, then runs ContactsTask on its own single-thread
 * executor and blocks until it finishes. The email types are committed in their own transaction
 * first, so a failure in the contacts step does not undo them. Entries that fail to parse are
 * printed and skipped, and the rest of the list is still stored.
 */
package app.sync;

import android.content.Context;

import app.model.EmailType;
import app.model.LoginSessionSettings;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailTypesTask extends JsonApiTask {
    /**
     * Kept only so that readJson can construct the ContactsTask.
     */
    private Context context;

    public EmailTypesTask(Context context) {
        super(context, "internal/email-types");
        setQuery(String.format("userId=%s&os=Android", LoginSessionSettings.getSessionUuid().toString()));
        this.context = context;
    }

    private static void saveEmailTypes(JSONArray emailTypes, Realm realm) {
        // Everything is deleted up front, so if every entry fails, the table is left empty rather
        // than unchanged.
        realm.where(EmailType.class).findAll().deleteAllFromRealm();
        for (int i = 0; i < emailTypes.length(); i++) {
            try {
                realm.copyToRealmOrUpdate(new EmailType(emailTypes.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void readJson(JSONArray data) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> saveEmailTypes(data, r));
        }
        // Contacts are synced once the email types are stored, waiting for them to finish
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A new executor is created for each call; shutdown right after submit lets its thread end
        // once the single task is done, while get still waits for the result.
        Future<?> future = executor.submit(new ContactsTask(context));
        executor.shutdown();
        try {
            // Blocks this thread until ContactsTask completes. A failure inside it is rethrown.
            Exception error = (Exception) future.get();
            if (error != null) {
                throw new RuntimeException(error);
            }
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the exception, so callers further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONObject data) {
    }
}
