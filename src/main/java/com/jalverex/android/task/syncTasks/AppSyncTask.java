/*
 * Replaces the locally stored data for the signed-in user with the server's sync response, all
 * inside one Realm transaction. The transaction covers the person, login session, customer, user
 * group, role, subscription, intelligence alerts and media. It also covers alerts built from user
 * location events, vessel data, and airlines reloaded from the bundled airlines.json asset. The
 * profile icon is reset during the transaction. After the commit, the custom buttons are passed to
 * CustomUIManager outside the transaction. The constructor fixes the endpoint and query and keeps
 * the managers, app name and asset manager that readJson and its helpers use later.
 */
package com.jalverex.android.task.syncTasks;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.jalverex.android.task.AbstractTask;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.customUI.CustomUIManager;
import uk.co.obsania.solacelivetracking.file.bitmap.UserProfileManager;
import uk.co.obsania.solacelivetracking.realm.RealmAirline;
import uk.co.obsania.solacelivetracking.realm.RealmAlert;
import uk.co.obsania.solacelivetracking.realm.RealmCustomer;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmMedia;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;
import uk.co.obsania.solacelivetracking.realm.RealmRole;
import uk.co.obsania.solacelivetracking.realm.RealmUserGroup;
import uk.co.obsania.solacelivetracking.realm.RealmUserSubscription;
import uk.co.obsania.solacelivetracking.realm.RealmVesselData;

/**
 * Synchronise user data
 * <p>
 * Requires: userId, os
 */
public class AppSyncTask extends AbstractTask {

    /**
     * Receives the customButtons array, and only after the Realm transaction has committed.
     */
    private final CustomUIManager customUIManager;
    /**
     * Used by setupUserIcon to delete and re-request the profile picture named by the synced
     * person.
     */
    private final UserProfileManager userProfileManager;
    /**
     * The app name is built into the description of every alert made from a user location.
     */
    private final String mAppName;

    /**
     * Construct an AppSyncTask
     *
     * @param context the context in which the app is working
     */
    public AppSyncTask(Context context) {
        super(context, "sync/appSync");
        // The user id is read from the stored login session once, here, so the query keeps that id
        // for the life of the task. The query adds user=true to the userId and os pair used by the
        // other sync tasks.
        setQuery(String.format("userId=%s&os=Android&user=true", RealmLoginSession.getUserIdAsUUID().toString()));
        customUIManager = new CustomUIManager(context);
        userProfileManager = new UserProfileManager(context);
        this.mAppName = context.getString(R.string.app_name);
        // The field is declared further down but is final, so it has to be assigned in this
        // constructor.
        assetManager = context.getResources().getAssets();
    }

    /**
     * Array responses are ignored, and all of this endpoint's data is handled by the object
     * overload.
     */
    @Override
    protected void readJson(JSONArray jsonArray) {
        // do nothing
    }

    @Override
    protected void readJson(JSONObject object) {
        // The try-with-resources closes the Realm instance only after both the transaction and the
        // custom button write have finished.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Every section below runs inside this one transaction. A JSONException caught inside
            // ends the remaining sections and is rethrown, so nothing written before it commits.
            realm.executeTransaction(r -> {
                // A missing key or a wrongly typed value throws JSONException. It is wrapped so
                // that executeTransaction cancels every section written so far and rethrows.
                // Nothing here catches the wrapper, so it also skips the custom button write and
                // leaves readJson.
                try {
                    // Users
                    JSONObject syncUser = object.getJSONObject("syncUser");

                    // All stored persons are deleted, so after the insert the only person is the
                    // one built from syncUser.user. Its unmanaged copy, realmPerson, is reused
                    // below for the icon id and the login session.
                    JSONObject userJson = syncUser.getJSONObject("user");
                    r.where(RealmPerson.class).findAll().deleteAllFromRealm();
                    RealmPerson realmPerson = new RealmPerson(userJson);
                    r.copyToRealmOrUpdate(realmPerson);

                    // Profile pic
                    setupUserIcon(realmPerson.getProfilePictureId());

                    // The stored login session is rebuilt from the freshly synced person, so any
                    // session fields derived from the person follow the server.
                    r.where(RealmLoginSession.class).findAll().deleteAllFromRealm();
                    r.copyToRealmOrUpdate(new RealmLoginSession(realmPerson));

                    r.where(RealmLoginSession.class).findAll().deleteAllFromRealm();
                    r.copyToRealmOrUpdate(new RealmLoginSession(realmPerson));

                    // Customer, user group, role and subscription each come from a single object
                    // under syncUser and replace the whole stored table.
                    r.where(RealmCustomer.class).findAll().deleteAllFromRealm();
                    r.copyToRealmOrUpdate(new RealmCustomer(syncUser.getJSONObject("customer")));

                    r.where(RealmUserGroup.class).findAll().deleteAllFromRealm();
                    r.copyToRealmOrUpdate(new RealmUserGroup(syncUser.getJSONObject("userGroup")));

                    r.where(RealmRole.class).findAll().deleteAllFromRealm();
                    r.copyToRealmOrUpdate(new RealmRole(syncUser.getJSONObject("role")));

                    r.where(RealmUserSubscription.class).findAll().deleteAllFromRealm();
                    r.copyToRealmOrUpdate(new RealmUserSubscription(syncUser.getJSONObject("subscriptionItem")));

                    // User Alerts
                    r.where(RealmAlert.class).findAll().deleteAllFromRealm();

                    // Alerts from syncAlerts are flagged as intelligence alerts. User location
                    // alerts added later go into the same RealmAlert table with the flag false,
                    // which is why the table is cleared only once, above this line.
                    JSONObject syncAlerts = object.getJSONObject("syncAlerts");

                    JSONArray alerts = syncAlerts.getJSONArray("alerts");
                    for (int i = 0; i < alerts.length(); i++) {
                        RealmAlert alert = new RealmAlert(alerts.getJSONObject(i));
                        alert.setIntelligenceAlert(true);
                        r.copyToRealmOrUpdate(alert);
                    }

                    // Media
                    r.where(RealmMedia.class).findAll().deleteAllFromRealm();

                    // The media list sits under syncAlerts, not at the top level of the response.
                    JSONArray media = syncAlerts.getJSONArray("medias");
                    for (int i = 0; i < media.length(); i++) {
                        r.copyToRealmOrUpdate(new RealmMedia(media.getJSONObject(i)));
                    }

                    // User Locations
                    JSONObject syncUserLocations = object.getJSONObject("syncUserLocations");

                    JSONArray rawuserLocationTypesArray = syncUserLocations.getJSONArray("userLocationTypes");

                    JSONArray userLocationTypesArray = new JSONArray();

                    for (int i = 0; i < rawuserLocationTypesArray.length(); i++) {
                        JSONObject jsonObject = rawuserLocationTypesArray.getJSONObject(i);
                        userLocationTypesArray.put(jsonObject);
                    }

                    JSONArray userLocationArray = syncUserLocations.getJSONArray("userLocations");
                    // Each user location event is turned into a synthetic alert object and read
                    // through the same RealmAlert constructor used for server alerts.
                    for (int i = 0; i < userLocationArray.length(); i++) {
                        JSONObject jsonObject = userLocationArray.getJSONObject(i);

                        JSONObject object1 = new JSONObject();
                        String title = null;
                        // Defaults apply before the switch: the category is the location type id
                        // and the risk is the first fixed id. Each case overrides what it needs,
                        // and a null title means no prefix.
                        String categoryId = jsonObject.getString("userLocationTypeId");
                        String riskId = "721d1655-f4e9-469a-a6e0-44504dfd34a4";

                        // Map the location type to an alert title, category and risk
                        String userLocationId = jsonObject.getString("userLocationTypeId");
                        // For a GPS SOS event the risk becomes the type id itself and the category
                        // a different fixed id. SOS keeps the initial risk id, and any unlisted
                        // type keeps a null title but takes the shared fixed risk id.
                        switch (userLocationId) {
                            case "0f426ea4-5167-486e-b8a3-147ab3fd8b47":
                                title = "GPS Check In";
                                categoryId = "0f426ea4-5167-486e-b8a3-147ab3fd8b47";
                                riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";
                                break;
                            case "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe":
                                title = "Check In";
                                categoryId = "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe";
                                riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";
                                break;
                            case "c48163b1-bdff-416d-b962-d83889fecf94":
                                title = "Tracking Initiated";
                                categoryId = "c48163b1-bdff-416d-b962-d83889fecf94";
                                riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";
                                break;
                            case "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef":
                                title = "Tracking Finished";
                                categoryId = "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef";
                                riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";
                                break;
                            case "5d5a4d2d-680f-4442-84f9-dd7225732a5b":
                                title = "Call";
                                categoryId = "5d5a4d2d-680f-4442-84f9-dd7225732a5b";
                                riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";
                                break;
                            case "64059608-3ba0-4d26-bb45-5692d4eea643":
                                title = "GPS SOS";
                                riskId = "64059608-3ba0-4d26-bb45-5692d4eea643";
                                categoryId = "ecefd4e3-ce95-47d3-9a5a-ea7bb5e99886";
                                break;
                            case "bc59e828-15c8-4e3a-ad33-e08f7a6eda05":
                                title = "SOS";
                                categoryId = "bc59e828-15c8-4e3a-ad33-e08f7a6eda05";
                                break;
                            case "5608cb55-24c1-425a-b70f-f8ec9e1d816f":
                                categoryId = "5608cb55-24c1-425a-b70f-f8ec9e1d816f";
                                title = "Emergency Call With TrackingLocation";
                                break;
                            default:
                                riskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";
                                break;
                        }

                        // A new random alertId is made on every sync, so these alerts never keep
                        // their ids across syncs. They don't need to, because all alerts were
                        // deleted earlier in this transaction.
                        object1.put("alertId", UUID.randomUUID().toString());
                        // For example, a Call event for <name> gives the title "Call: <name>",
                        // while an unlisted type gives just "<name>".
                        object1.put("title", (title != null ? title + ": " : "") + jsonObject.getString("userFullName"));
                        // The description reads back the title just stored, giving for example
                        // "Check In: <name> on <app name> <dateTimeStamp>".
                        object1.put("description", object1.getString("title") + " on " + mAppName + " " + jsonObject.getString("dateTimeStamp"));
                        object1.put("categoryId", categoryId);
                        object1.put("riskId", riskId);
                        object1.put("startDate", jsonObject.getString("dateTimeStamp"));
                        object1.put("latitude", jsonObject.getDouble("latitude"));
                        object1.put("longitude", jsonObject.getDouble("longitude"));
                        object1.put("countryId", jsonObject.getString("countryId"));

                        // Emergency Call events are built like the others but are never stored.
                        if (!"Emergency Call With TrackingLocation".equals(title)) {
                            RealmAlert alert = new RealmAlert(object1);
                            alert.setIntelligenceAlert(false);
                            r.copyToRealmOrUpdate(alert);
                        }
                    }
                    r.where(RealmVesselData.class).findAll().deleteAllFromRealm();

                    // Vessels
                    JSONObject syncVessels = object.getJSONObject("syncVesselDatas");

                    JSONArray vesselDatas = syncVessels.getJSONArray("vesselDatas");
                    for (int i = 0; i < vesselDatas.length(); i++) {
                        r.copyToRealmOrUpdate(new RealmVesselData(vesselDatas.getJSONObject(i)));
                    }

                    // Airlines are cleared here and refilled from the bundled asset. Whatever
                    // AirlineSyncTask stored is replaced by the packaged list when this
                    // transaction commits.
                    r.delete(RealmAirline.class);

                    setupAirline(r);

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            });

            // The buttons are read again from the raw response. A JSONException here is only
            // printed, so a missing customButtons leaves the already committed sync in place.
            try {
                customUIManager.writeCustomUIJSON(object.getJSONObject("syncUser").getJSONArray("customButtons"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(this.getClass().toString(), "ended");
        }
    }

    /**
     * Deletes the stored icon for the picture id and then requests it again through getIconSync.
     * This runs inside the caller's Realm transaction.
     */
    private void setupUserIcon(String userProfilePictureId) {
        userProfileManager.deleteIcon(userProfilePictureId);
        userProfileManager.getIconSync(userProfilePictureId);
    }

    private final AssetManager assetManager;

    /**
     * Reads the whole asset, parses it as one JSON array and inserts each entry into the caller's
     * transaction. If one entry fails with a JSONException, that entry alone is skipped. Any other
     * failure, such as a missing asset or an unparsable file, is only logged, and the transaction
     * still commits with the airline table emptied.
     */
    private void setupAirline(Realm realm) {
        try (InputStream is = assetManager.open("airlines.json");
             BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line breaks, and joining the lines without them still gives valid
            // JSON because JSON allows no raw line breaks inside strings.
            while ((line = bufferReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONArray list = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < list.length(); i++) {
                try {
                    realm.copyToRealmOrUpdate(new RealmAirline(list.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception jsonException) {
            Log.e("ActivityTranslation", "Failed to create JSON object.");
        }
    }
}
