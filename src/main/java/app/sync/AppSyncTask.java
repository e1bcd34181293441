/*
 * Replaces nearly every locally stored Realm table for the signed-in user with the contents of one
 * JSON response. readJson opens the default Realm and runs saveSyncData in a single transaction,
 * which covers the user, session settings, customer, group, role, subscription, alerts, media,
 * vessels and airlines. User location entries are not stored as locations: each one is reshaped
 * into an Alert2 with a fresh random id. Airlines are read from a bundled asset file, not from the
 * response. After the transaction returns, the custom button array is passed to CustomUiManager on
 * its own.
 */
package app.sync;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import app.model.Airline2;
import app.model.LoginSessionSettings;
import app.model.Media2;
import app.model.Alert2;
import app.model.CustomerRecord;
import app.model.RoleRecord;
import app.model.SubscriptionSettings;
import app.model.User2;
import app.model.UserGroupRecord;
import app.model.Vessel2;

import com.jalverex.android.task.JsonApiTask;

import menuconfig.CustomUiManager;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import store.UserStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.R;

public class AppSyncTask extends JsonApiTask {

    /**
     * All four helpers are taken from the context in the constructor, so the transaction code uses
     * them instead of holding the context.
     */
    private final CustomUiManager customButtons;
    private final UserStore userStore;
    private final String appName;
    private final AssetManager assets;

    public AppSyncTask(Context context) {
        super(context, "sync/appSync");
        // The query string is built once, here, so a task keeps whatever session UUID was current
        // when it was constructed.
        setQuery(String.format("userId=%s&os=Android&user=true", LoginSessionSettings.getSessionUuid().toString()));
        customButtons = new CustomUiManager(context);
        userStore = new UserStore(context);
        // The app name is used only in the description text of the alerts built from user
        // locations.
        appName = context.getString(R.string.app_name);
        assets = context.getResources().getAssets();
    }

    /**
     * Every section reads a required key; a missing key throws JSONException, which is printed
     * and rolls back the whole transaction for this run.
     */
    private void saveSyncData(JSONObject data, Realm realm) {

        try {
            JSONObject syncUser = data.getJSONObject("syncUser");
            // Every stored User2 is removed before the synced user is written, so after a commit
            // only that one user remains.
            realm.where(User2.class).findAll().deleteAllFromRealm();
            User2 user = new User2(syncUser.getJSONObject("user"));
            realm.copyToRealmOrUpdate(user);

            // This runs before any later section is read, so refreshUser is called even on runs
            // whose Realm transaction is later rolled back by a missing key.
            refreshUser(user.getProfilePictureId());

            realm.where(LoginSessionSettings.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(new LoginSessionSettings(user));

            realm.where(LoginSessionSettings.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(new LoginSessionSettings(user));

            // The customer, user group, role and subscription sections each become exactly one
            // record, built from the matching sub-object of syncUser, with all older records of
            // that type deleted first.
            realm.where(CustomerRecord.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(new CustomerRecord(syncUser.getJSONObject("customer")));

            realm.where(UserGroupRecord.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(new UserGroupRecord(syncUser.getJSONObject("userGroup")));

            realm.where(RoleRecord.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(new RoleRecord(syncUser.getJSONObject("role")));

            realm.where(SubscriptionSettings.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(new SubscriptionSettings(syncUser.getJSONObject("subscriptionItem")));


            // Sync alerts
            realm.where(Alert2.class).findAll().deleteAllFromRealm();
            // Stored alerts are deleted before syncAlerts is read, and the location-derived alerts
            // further down are added into the same emptied table.
            JSONObject syncAlerts = data.getJSONObject("syncAlerts");
            JSONArray alerts = syncAlerts.getJSONArray("alerts");
            for (int i = 0; i < alerts.length(); i++) {
                Alert2 alert = new Alert2(alerts.getJSONObject(i));
                // Alerts from the response get the intelligence flag true, while alerts built from
                // user locations get false, so the flag tells the two sources apart.
                alert.setIntelligenceAlertFlag(true);
                realm.copyToRealmOrUpdate(alert);
            }

            // Sync Media
            realm.where(Media2.class).findAll().deleteAllFromRealm();
            // The media array lives inside the syncAlerts object, not in a section of its own.
            JSONArray medias = syncAlerts.getJSONArray("medias");
            for (int i = 0; i < medias.length(); i++) {
                realm.copyToRealmOrUpdate(new Media2(medias.getJSONObject(i)));
            }

            JSONObject syncUserLocations = data.getJSONObject("syncUserLocations");
            JSONArray userLocationTypes = syncUserLocations.getJSONArray("userLocationTypes");
            JSONArray types = new JSONArray();
            for (int i = 0; i < userLocationTypes.length(); i++) {
                types.put(userLocationTypes.getJSONObject(i));
            }
            // Each user location becomes a synthetic alert; the location type id picks its title
            // prefix, category and risk.
            JSONArray userLocations = syncUserLocations.getJSONArray("userLocations");
            for (int i = 0; i < userLocations.length(); i++) {
                JSONObject userLocation = userLocations.getJSONObject(i);
                JSONObject object = new JSONObject();
                String title;
                // These defaults are kept by any case that does not overwrite them: the "GPS Check
                // In" case keeps both, and "Check In" replaces only the category.
                String catId = "0f426ea4-5167-486e-b8a3-147ab3fd8b47";
                String riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";

                // Each location type becomes an alert with its own title, category and risk
                switch (userLocation.getString("userLocationTypeId")) {
                    case "0f426ea4-5167-486e-b8a3-147ab3fd8b47":
                        title = "GPS Check In";
                        break;
                    case "64059608-3ba0-4d26-bb45-5692d4eea643":
                        title = "GPS SOS";
                        catId = "ecefd4e3-ce95-47d3-9a5a-ea7bb5e99886";
                        riskId = "64059608-3ba0-4d26-bb45-5692d4eea643";
                        break;
                    case "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe":
                        title = "Check In";
                        catId = "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe";
                        break;
                    case "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef":
                        title = "Tracking Finished";
                        catId = "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef";
                        break;
                    case "c48163b1-bdff-416d-b962-d83889fecf94":
                        title = "Tracking Initiated";
                        catId = "c48163b1-bdff-416d-b962-d83889fecf94";
                        break;
                    case "5d5a4d2d-680f-4442-84f9-dd7225732a5b":
                        title = "Call";
                        catId = "5d5a4d2d-680f-4442-84f9-dd7225732a5b";
                        break;

                    case "bc59e828-15c8-4e3a-ad33-e08f7a6eda05":
                        title = "SOS";
                        riskId = "721d1655-f4e9-469a-a6e0-44504dfd34a4";
                        catId = "bc59e828-15c8-4e3a-ad33-e08f7a6eda05";
                        break;
                    case "5608cb55-24c1-425a-b70f-f8ec9e1d816f":
                        title = "Emergency Call With TrackingLocation";
                        catId = "5608cb55-24c1-425a-b70f-f8ec9e1d816f";
                        riskId = "721d1655-f4e9-469a-a6e0-44504dfd34a4";
                        break;
                    default:
                        // An unknown type id gives no title prefix, uses the type id itself as the
                        // category, and keeps the default risk.
                        title = null;
                        catId = userLocation.getString("userLocationTypeId");
                        break;
                }

                // A new random alertId is generated on every sync; the earlier delete of all
                // Alert2 records stops copies from building up across runs.
                object.put("alertId", UUID.randomUUID().toString());
                // For example, title "SOS" and userFullName "Pat" give "SOS: Pat"; with a null
                // title the result is just "Pat".
                object.put("title", (title != null ? title + ": " : "") + userLocation.getString("userFullName"));
                // The description reads the title back from the object, so the title must be put
                // first; the result looks like "SOS: Pat on <app name> <dateTimeStamp>".
                object.put("description", object.getString("title") + " on " + appName + " " + userLocation.getString("dateTimeStamp"));
                object.put("categoryId", catId);
                object.put("riskId", riskId);
                object.put("startDate", userLocation.getString("dateTimeStamp"));
                // getDouble throws JSONException when latitude or longitude is missing or not
                // numeric, and that rolls back the whole run.
                object.put("latitude", userLocation.getDouble("latitude"));
                object.put("longitude", userLocation.getDouble("longitude"));
                object.put("countryId", userLocation.getString("countryId"));

                // Entries mapped to the emergency-call title are fully built but never stored; the
                // equals call also handles the null title of the default case.
                if (!"Emergency Call With TrackingLocation".equals(title)) {
                    Alert2 alert = new Alert2(object);
                    alert.setIntelligenceAlertFlag(false);
                    realm.copyToRealmOrUpdate(alert);
                }
            }

            realm.where(Vessel2.class).findAll().deleteAllFromRealm();
            JSONObject syncVesselDatas = data.getJSONObject("syncVesselDatas");
            JSONArray vesselDatas = syncVesselDatas.getJSONArray("vesselDatas");
            for (int i = 0; i < vesselDatas.length(); i++) {
                realm.copyToRealmOrUpdate(new Vessel2(vesselDatas.getJSONObject(i)));
            }

            // All airlines are removed first, so if the asset cannot be read, the commit leaves
            // the airline table empty.
            realm.delete(Airline2.class);
            loadAirlines( realm);

        } catch (JSONException e) {
            // The JSONException is wrapped so that executeTransaction cancels the transaction;
            // readJson then recognises the wrapped cause and discards it.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the bundled airlines.json asset in full and stores one Airline2 per array element, in
     * the caller's transaction.
     */
    private void loadAirlines(Realm realm){
        try (InputStream is = assets.open("airlines.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder stringBuilder = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null)
            {
                // Lines are joined with no separator, which JSON parsing accepts because line
                // breaks can only be whitespace between tokens.
                stringBuilder.append(line);
            }

            JSONArray jsonArray = new JSONArray(stringBuilder.toString());

            for (int i = 0; i<jsonArray.length(); i++){
                // A bad entry is printed and skipped, and the remaining airlines are still stored.
                try {
                    realm.copyToRealmOrUpdate(new Airline2(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }  catch (Exception ex) {
            // Any failure to open or parse the asset is logged and swallowed, so the sync
            // transaction still commits.
            Log.e("ActivityTranslation", "Failed to create JSON object.");
        }
    }

    /**
     * Stores the new profile picture id, then asks UserStore to fetch the picture for that same
     * id.
     */
    private void refreshUser(String profilePictureId) {
        userStore.saveProfilePictureId(profilePictureId);
        userStore.fetchProfilePicture(profilePictureId);
    }

    @Override
    protected void readJson(JSONArray data) {}

    @Override
    protected void readJson(JSONObject data) {
        // The Realm instance is closed when this block exits. Custom buttons are saved after the
        // executeTransaction call has returned, and a missing "customButtons" array is only printed.
        try(Realm realm = Realm.getDefaultInstance()) {
            try {
                realm.executeTransaction(r -> saveSyncData(data, r));
            } catch (RuntimeException e) {
                // Only failures caused by a JSONException are swallowed; any other runtime error
                // leaves readJson with the Realm already closed by the try block.
                if (!(e.getCause() instanceof JSONException)) {
                    throw e;
                }
            }
            try {
                // syncUser is read again straight from the response, so this runs whether or not
                // the transaction above committed.
                customButtons.saveCustomButtons(data.getJSONObject("syncUser").getJSONArray("customButtons"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(getClass().toString(), "ended");
        }
    }
}
