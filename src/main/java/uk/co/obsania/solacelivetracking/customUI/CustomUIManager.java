/*
 * Stores the custom UI in two places: a customUI.json file in the app's files directory, written
 * from a CustomUI, and RealmCustomButton rows in Realm, written from a JSON array of buttons.
 * readCustomUIJSON reads only from Realm. It rebuilds a CustomUI by sorting rows by sortOrder and
 * splitting them into the SOS button and the grid buttons. The file path is fixed in the
 * constructor. Each Realm call opens its own instance in try-with-resources, so it is closed when
 * the call ends.
 */
package uk.co.obsania.solacelivetracking.customUI;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.customUI.model.CustomButton;
import uk.co.obsania.solacelivetracking.customUI.model.CustomGridView;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.realm.RealmCustomButton;

public class CustomUIManager {

    private static final String TAG = CustomUIManager.class.getSimpleName();
    private static final String FILE_NAME = "customUI.json";
    private static final String ENCODING = "UTF-8";

    private static final String SOS_JSON = "sosButton";
    private static final String CUSTOM_GRID_VIEW_JSON = "customGridView";
    private static final String CALL_JSON = "callImageView";

    private final File customUIJSONFile;

    public CustomUIManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Must pass a non-null context to get customUI JSON file");
        }

        // Only the path is built here; the file itself is created by the first write.
        this.customUIJSONFile = new File(context.getFilesDir(), FILE_NAME);
    }

    public boolean fileExists() {
        return customUIJSONFile.exists();
    }

    public boolean deleteCustomUIJSONFile() {
        if (this.customUIJSONFile.exists()) {
            // Deletes the customUI.json file from app storage
            return this.customUIJSONFile.delete();
        }

        // A missing file counts as success, so true means no file remains.
        return true;
    }

    public void writeCustomUIJSON(CustomUI customUI) throws CustomUIException {
        if (customUI == null) {
            throw new IllegalArgumentException("Cannot write null customUI");
        }
        
        // Creates or overwrites the customUI.json file in app storage
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(customUIJSONFile), ENCODING))) {

            // Sections that are null in customUI are left out instead of being written as null, so
            // an empty CustomUI writes "{}".
            JSONObject customUIJSON = new JSONObject();

            if (customUI.sosButton != null) {
                JSONObject sosJSON = new JSONObject();
                customUI.sosButton.writeToJSONObject(sosJSON);
                customUIJSON.put(SOS_JSON, sosJSON);
            }
            if (customUI.customGridView != null) {
                JSONObject customGridViewJSON = new JSONObject();
                customUI.customGridView.writeToJSONObject(customGridViewJSON);
                customUIJSON.put(CUSTOM_GRID_VIEW_JSON, customGridViewJSON);
            }

            writer.write(customUIJSON.toString());
            Log.d(TAG, "Wrote CustomUI JSON " + customUIJSON.toString());
        } catch (IOException | JSONException e) {
            // Both I/O and JSON failures reach the caller as CustomUIException, with the original
            // exception as the cause.
            throw new CustomUIException(e);
        }
    }

    /**
     * Replaces every stored button inside one transaction. A JSONException is rethrown unchecked,
     * which cancels the transaction, so the stored buttons stay as they were.
     */
    public void writeCustomUIJSON(JSONArray jsonArray) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            realm.executeTransaction(realmTransaction -> {
                // Deleting first means buttons missing from the new array are removed; an empty
                // array clears every stored button.
                realmTransaction.where(RealmCustomButton.class).findAll().deleteAllFromRealm();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RealmCustomButton realmCustomButton = new RealmCustomButton(jsonArray.getJSONObject(i));
                        realmTransaction.copyToRealmOrUpdate(realmCustomButton);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    public CustomUI readCustomUIJSON() {
        // With no stored buttons, this empty CustomUI is returned with both fields null, so
        // isCustomized reports false.
        CustomUI customUI = new CustomUI();
        ArrayList<CustomButton> customButtons = new ArrayList<>();
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<RealmCustomButton> realmCustomButtons = realm.where(RealmCustomButton.class).sort("sortOrder", Sort.ASCENDING).findAll();
            if (realmCustomButtons != null && realmCustomButtons.size() != 0) {
                customUI = new CustomUI();
                // The grid is created whenever any row exists. So if the only row is the SOS
                // button, the grid still exists with an empty list, and isCustomized is true.
                customUI.customGridView = new CustomGridView();
                for (RealmCustomButton realmCustomButton : realmCustomButtons) {
                    // If several rows are marked as SOS, each one replaces the last, so the last
                    // in sortOrder wins.
                    if (realmCustomButton.isSosButton()) {
                        customUI.sosButton = new CustomButton();
                        customUI.sosButton.readObject(realmCustomButton);
                    } else {
                        CustomButton customButton = new CustomButton();
                        customButton.readObject(realmCustomButton);
                        // Grid buttons keep the ascending sortOrder of the query.
                        customButtons.add(customButton);
                    }
                }

                customUI.customGridView.setCustomGridViewButtons(customButtons);
            }
        }
        return customUI;
    }
}
