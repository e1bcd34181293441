/*
 * Downloads the phone number types, replaces the stored PhoneNumberType2 rows, and then runs
 * EmailTypesTask to completion before returning, so the two lists sync one after the other. The
 * context passed in is kept only to build that follow-up task.
 */
package app.sync;

import android.content.Context;

import com.jalverex.android.task.JsonApiTask;

import io.realm.Realm;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.LoginSessionSettings;
import app.model.PhoneNumberType2;

public class PhoneNumberTypesTask extends JsonApiTask {
    private final Context context;

    public PhoneNumberTypesTask(final Context context) {
        super(context, "internal/phone-number-types");

        setQuery(String.format(
                "userId=%s&os=Android",
                LoginSessionSettings.getSessionUuid().toString()
        ));
        this.context = context;
    }

    private static void savePhoneNumberTypes(JSONArray types, Realm realm) {
        // The table is emptied first, so entries that fail to parse below are missing afterwards
        // while the rest are still saved.
        realm.where(PhoneNumberType2.class).findAll().deleteAllFromRealm();
        for (int i = 0; i < types.length(); i++) {
            try {
                JSONObject item = types.getJSONObject(i);
                realm.copyToRealmOrUpdate(new PhoneNumberType2(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void readJson(JSONArray array) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(tRealm -> savePhoneNumberTypes(array, tRealm));
        }
        // The follow-up task runs on its own thread, but get() blocks this thread until it
        // finishes. shutdown lets the submitted task run and only stops the executor from taking
        // more.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Exception> taskResult = executor.submit(new EmailTypesTask(context));
        executor.shutdown();

        try {
            Exception e = taskResult.get();
            // A non-null result is the follow-up task's own failure, rethrown here as unchecked.
            if (e != null) {
                throw new RuntimeException(e);
            }
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which is cleared when InterruptedException is thrown.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void readJson(JSONObject object) {

    }
}
