/*
 * Runs a full background sync of the signed-in user's data. It first reads the stored login
 * session and person from Realm. It then calls 17 API endpoints over HTTPS in a fixed order and
 * writes each response into Realm tables through a readJson overload. The mutable subPath field
 * carries the current endpoint: the loop sets it, and constructURI, readInputStream and both
 * readJson overloads branch on it, so it must be set before each request. After the loop it
 * rebuilds the login session, fetches icons, deletes data the subscription does not cover,
 * refreshes the logo when the custom theme changed and records the sync date. Any failure ends the
 * task and is returned from doInBackground instead of being thrown.
 */
package uk.co.obsania.solacelivetracking.task.sync;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.ApiAsyncTaskException;
import com.jalverex.android.task.AsyncTaskManager;
import com.jalverex.android.task.HttpStatusException;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.Constants;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.SharedPreferencesManager;
import uk.co.obsania.solacelivetracking.SubscriptionModel;
import uk.co.obsania.solacelivetracking.customTheme.CustomTheme;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import uk.co.obsania.solacelivetracking.customUI.CustomUIManager;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.file.bitmap.IconManager;
import uk.co.obsania.solacelivetracking.file.bitmap.LogoManager;
import uk.co.obsania.solacelivetracking.file.bitmap.UserProfileManager;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Hotel;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.model.UserLocationType;
import uk.co.obsania.solacelivetracking.model.UserSubscription;
import uk.co.obsania.solacelivetracking.realm.RealmAlert;
import uk.co.obsania.solacelivetracking.realm.RealmColour;
import uk.co.obsania.solacelivetracking.realm.RealmContact;
import uk.co.obsania.solacelivetracking.realm.RealmContactEmail;
import uk.co.obsania.solacelivetracking.realm.RealmContactEmailType;
import uk.co.obsania.solacelivetracking.realm.RealmContactPhoneNumber;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.realm.RealmCustomer;
import uk.co.obsania.solacelivetracking.realm.RealmFeedCategory;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryItem;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryStatus;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryType;
import uk.co.obsania.solacelivetracking.realm.RealmLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmMedia;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;
import uk.co.obsania.solacelivetracking.realm.RealmPhoneNumberType;
import uk.co.obsania.solacelivetracking.realm.RealmPremise;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseContact;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseUser;
import uk.co.obsania.solacelivetracking.realm.RealmRisk;
import uk.co.obsania.solacelivetracking.realm.RealmRole;
import uk.co.obsania.solacelivetracking.realm.RealmUserCategory;
import uk.co.obsania.solacelivetracking.realm.RealmUserCountry;
import uk.co.obsania.solacelivetracking.realm.RealmUserGroup;
import uk.co.obsania.solacelivetracking.realm.RealmUserLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmUserPremise;
import uk.co.obsania.solacelivetracking.realm.RealmUserRisk;
import uk.co.obsania.solacelivetracking.realm.RealmUserSettings;
import uk.co.obsania.solacelivetracking.realm.RealmUserSubscription;
import uk.co.obsania.solacelivetracking.realm.RealmUserVessel;
import uk.co.obsania.solacelivetracking.realm.RealmVessel;
import uk.co.obsania.solacelivetracking.realm.RealmVesselData;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.settings.AppSettings;

/**
 * Only executeSync creates instances, because the constructor is private. The Exception returned
 * by doInBackground, or null on success, is handed to onPostExecute.
 */
public class SyncTask extends AbstractAsyncTask {
    private static final String TAG = SyncTask.class.getSimpleName();
    /**
     * Sent as the Accept-Charset header and also used to decode every response body, so both sides
     * agree on the character set.
     */
    private static final String API_ENCODING = "UTF-8";

    /**
     * A single static manager shared by every sync; executeSync returns whatever its execute call
     * reports.
     */
    public static final AsyncTaskManager taskManager = new AsyncTaskManager();

    private final Location location;
    private final String authorization;
    private final CustomUIManager customUIManager;
    /**
     * Holds the endpoint of the step in progress. readInputStream uses it to choose between object
     * and array parsing, and each readJson overload switches on it, so each parser only acts on
     * the endpoint just fetched.
     */
    private String subPath = "";
    private final UserProfileManager userProfileManager;
    private final IconManager iconManager;
    private final LogoManager logoManager;
    private final AppSettings appSettings;
    /**
     * Set near the end of doInBackground when the custom theme before the sync differs from the
     * one after it; it stays false if the task fails before that point.
     */
    public boolean customThemeUpdated = false;

    /**
     * startDate is set in onPreExecute and endDate in onPostExecute; getElapsedTimeMillis needs
     * both.
     */
    private Date startDate = null, endDate = null;
    /**
     * Loaded once before the loop and null when no person row matches the session's user id. The
     * contacts step reads its customer id, the final login-session rebuild falls back to it, and
     * setupUserIcon reads its picture id.
     */
    private Person person;
    /**
     * Resolved from resources at construction so that synthesized alert descriptions can include
     * it without holding a Context.
     */
    private String appName;
    /**
     * Assembled across steps 12 to 14. Step 12 creates it with the user id, the map and itinerary
     * settings responses add two keys each, and the notification settings response adds the radius
     * and then stores the whole object as RealmUserSettings.
     */
    private JSONObject userSetting;

    /**
     * Builds a task for the given location and passes it to the shared task manager, returning
     * that manager's result.
     */
    public static boolean executeSync(Context context, Location location) {
        return taskManager.execute(new SyncTask(context, location));
    }

    /**
     * Everything that needs the Context is resolved here and no Context is stored. The auth code
     * is read once, so a code saved while the sync runs is not used by this task.
     */
    private SyncTask(Context context, Location location) {
        this.location = location;
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        authorization = sharedPreferencesManager.loadAuthCode();
        customUIManager = new CustomUIManager(context);
        userProfileManager = new UserProfileManager(context);
        iconManager = new IconManager(context);
        logoManager = new LogoManager(context);
        appSettings = new AppSettings(context);
        appName = context.getString(R.string.app_name);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Start of the timing window that getElapsedTimeMillis measures.
        startDate = new Date();
    }

    @Override
    protected Exception doInBackground(Void... v) {
        try{
            // Snapshot taken before any endpoint writes, so that the theme can be compared after
            // the sync to detect a change.
            CustomTheme previousCustomTheme = CustomTheme.getCurrent();

            LoginSession currentLoginSession;
            // Uses its own short-lived Realm instance. Only the user id of the resulting
            // LoginSession is read afterwards, and it is used for every request and lookup.
            try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                RealmLoginSession realmLoginSession = realm.where(RealmLoginSession.class).findFirst();
                if (realmLoginSession == null) {
                    // Caught by the outer catch and returned, so a device with no stored session
                    // sends no requests.
                    throw new RuntimeException("LoginSession is empty.");
                }
                currentLoginSession = new LoginSession(realmLoginSession);
            }

            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())){
                // Finds the stored person for the session's user; person stays null when none is
                // stored yet.
                RealmPerson realmPerson = realm.where(RealmPerson.class).equalTo("userId", currentLoginSession.getUserId()).findFirst();

                if (realmPerson == null){
                    person = null;
                }else{
                    person = new Person(realmPerson);
                }
            }

            // The step order matters. Step 1 stores the phone number types that step 3 looks up by
            // name. Step 8 reads location types stored by an earlier sync before replacing them.
            // Step 12 creates userSetting, which steps 13 and 14 extend and store. Step 16 stores
            // the premise groups whose icons setupPremiseGroupIcons fetches.
            for (int i = 0; i < 17; i++) {
                switch (i) {
                    case 0:
                        subPath = "sync/appSync";
                        break;
                    case 1:
                        subPath = "internal/phone-number-types";
                        break;
                    case 2:
                        subPath = "internal/email-types";
                        break;
                    case 3:
                        subPath = "contacts/contacts";
                        break;
                    case 4:
                        subPath = "sync/country";
                        break;
                    case 5:
                        subPath = "internal/selectCountryFilters";
                        break;
                    case 6:
                        subPath = "category/selectIntelligence";
                        break;
                    case 7:
                        subPath = "internal/v2/selectAlertFilters";
                        break;
                    case 8:
                        subPath = "internal/selectUserLocationTypeFilters";
                        break;
                    case 9:
                        subPath = "internal/selectPremiseFilters";
                        break;
                    case 10:
                        subPath = "internal/premises";
                        break;
                    case 11:
                        subPath = "internal/selectVesselFilters";
                        break;
                    case 12:
                        // A fresh object each sync, so settings from an earlier run are never
                        // merged in.
                        userSetting = new JSONObject();
                        userSetting.put("userId",currentLoginSession.getUserId());
                        subPath = "settings/mapSettings";
                        break;
                    case 13:
                        subPath = "userSettings/itinerarySettings";
                        break;
                    case 14:
                        subPath = "settings/notificationSettings";
                        break;
                    case 15:
                        subPath = "sync/itineraryItems";
                        break;
                    case 16:
                        subPath = "internal/premise-groups";
                        break;
                }

                // A new connection for every step. It is declared outside the try so that finally
                // can disconnect it.
                HttpsURLConnection httpsURLConnection = null;

                try{
                    // Always passes false for the push-notification flag, so the filter endpoints
                    // that take it receive notification=false.
                    httpsURLConnection = (HttpsURLConnection) constructURI(subPath, currentLoginSession.getUserId(), false).toURL().openConnection();
                    httpsURLConnection.setRequestMethod("GET");
                    httpsURLConnection.setDoInput(true);
                    // The stored auth code is sent as-is as the Authorization header value.
                    httpsURLConnection.setRequestProperty("Authorization", authorization);
                    httpsURLConnection.setRequestProperty("Accept-Charset", API_ENCODING);
                    httpsURLConnection.setRequestProperty("Accept", "application/json");
                    httpsURLConnection.setDoOutput(false);
                    httpsURLConnection.connect();

                    // Blocks until the server's status line arrives. For example, a 401 fails the
                    // check below and a 200 passes.
                    int statusCode = httpsURLConnection.getResponseCode();

                    // A non-2xx status stops the whole sync. Steps that already ran keep their
                    // data, because each step commits its own writes.
                    if (!isSuccessfulStatusCode(statusCode)) {
                        throw new HttpStatusException(statusCode, "Unsuccessful HTTP communication: " + statusCode);
                    }

                    // The stream is closed here even though readInputStream's reader also closes
                    // it; closing twice has no further effect.
                    try (InputStream inputStream = httpsURLConnection.getInputStream()) {
                        readInputStream(httpsURLConnection, inputStream);
                    }
                }catch (Exception e){
                    // Returning from inside the loop skips every later step and all
                    // post-processing, including the last-sync-date update.
                    return e;
                }finally {
                    // Runs on success and on the early return alike, so a connection is never left
                    // open by a failed step.
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
            }

            // Rebuilt once all steps are done from the person stored by step 0, falling back to
            // person when none is stored, and this replaces the session step 0 wrote.
            try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
                realm.executeTransaction(_realm -> {
                    _realm.where(RealmLoginSession.class).findAll().deleteAllFromRealm();
                    RealmPerson syncedPerson = _realm.where(RealmPerson.class).equalTo("userId", currentLoginSession.getUserId()).findFirst();
                    _realm.copyToRealmOrUpdate(syncedPerson != null ? new RealmLoginSession(syncedPerson) : new RealmLoginSession(person));
                });
            }

            // Replaces the user's cached profile picture and waits up to 30 seconds for the new
            // one.
            setupUserIcon();

            // Runs after the loop so that it sees the premise groups written by the final step.
            setupPremiseGroupIcons();

            // Refreshes the subscription before reading it, so the pruning below uses the
            // entitlements stored by this sync.
            SubscriptionModel.updateUserSubscription();
            UserSubscription userSubscription = SubscriptionModel.getUserSubscription();
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                // Without the alerts entitlement, the user category and risk selections and every
                // alert are removed. This includes alerts synthesized from location history as
                // well as intelligence alerts.
                if (!userSubscription.isAlerts()) {
                    realm.executeTransaction(_realm -> {
                        _realm.where(RealmUserCategory.class).findAll().deleteAllFromRealm();
                        _realm.where(RealmUserRisk.class).findAll().deleteAllFromRealm();
                        _realm.where(RealmAlert.class).findAll().deleteAllFromRealm();
                    });
                }

                if (!userSubscription.isVessels()) {
                    // Without the vessels entitlement only the user's vessel selections are
                    // removed; the vessel list stays.
                    realm.executeTransaction(_realm -> _realm.where(RealmUserVessel.class).findAll().deleteAllFromRealm());
                }

                if (!userSubscription.isOlays()) {
                    // Without this entitlement only the user's premise selections are removed;
                    // premises themselves stay.
                    realm.executeTransaction(_realm -> _realm.where(RealmUserPremise.class).findAll().deleteAllFromRealm());
                }
            }

            CustomTheme currentCustomTheme = CustomTheme.getCurrent();

            // Public so that the caller can find out after execution whether theme-dependent UI
            // needs refreshing.
            customThemeUpdated = !Utilities.areObjectsEqual(previousCustomTheme, currentCustomTheme);
            if (customThemeUpdated) {
                // Either theme may be absent, so a missing theme is treated as having no logo.
                String previousLogoId = previousCustomTheme != null ? previousCustomTheme.getLogoId() : null;
                String currentLogoId = currentCustomTheme != null ? currentCustomTheme.getLogoId() : null;

                // The logo files change only when the id differs. For example, a change from logo
                // id A to none deletes A and downloads nothing, and a change from A to B deletes A
                // and then downloads B before the task continues.
                if (!Utilities.areObjectsEqual(previousLogoId, currentLogoId)) {
                    if (previousLogoId != null) {
                        logoManager.deleteLogo(previousLogoId);
                    }

                    if (currentLogoId != null) {
                        logoManager.getLogoSync(currentLogoId);
                    }
                }

                // Called on any theme change, even when the logo id is unchanged.
                CustomThemeManager.invalidate();
            }

            // Reached only when every step and all post-processing succeeded, so a partial sync
            // never updates the date.
            appSettings.putLastSyncDate(new Date());
        }catch (Exception e){
            // Covers the pre-loop Realm reads, JSON building in step 12 and post-processing; the
            // exception becomes the task result.
            return e;
        }

        // A null result tells onPostExecute that the sync completed.
        return null;
    }

    /**
     * Deletes the cached profile icon first so that the download replaces it rather than reusing
     * the old file. The download runs on a pool and the method waits for it; after 30 seconds the
     * pool is stopped with shutdownNow, which interrupts the download.
     */
    private void setupUserIcon() {
        final String iconId = person.getProfilePictureId();

        userProfileManager.deleteIcon(iconId);

        ExecutorService pool = Executors.newFixedThreadPool(4);

        pool.submit(() -> {
            userProfileManager.getIconSync(iconId);
        });
        // shutdown stops new submissions but lets the submitted download finish, which
        // awaitTermination then waits for.
        pool.shutdown();

        try {
            if (!pool.awaitTermination(30000, TimeUnit.MILLISECONDS)) {
                pool.shutdownNow();
            }
        }catch (InterruptedException e){
            e.printStackTrace();
            pool.shutdownNow();
        }
    }

    /**
     * Downloads the icon of each stored premise group that has no local file yet. The HashSet
     * means groups sharing an icon trigger a single download. Downloads run up to four at a time,
     * and all of them together get at most 10 seconds.
     */
    private void setupPremiseGroupIcons() {
        final Set<String> iconIds = new HashSet<>();
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<RealmPremiseGroup> premiseGroups = realm.where(RealmPremiseGroup.class).findAll();

            for (RealmPremiseGroup premiseGroup : premiseGroups) {
                String iconId = premiseGroup.getIconId();

                // Groups without an icon id, and icons already on disk, are skipped, so repeated
                // syncs only fetch what is missing.
                if (iconId != null && !iconManager.getIconFile(iconId).exists()) {
                    iconIds.add(iconId);
                }
            }
        }

        // No pool is created when every icon is already present.
        if (iconIds.size() > 0) {

            ExecutorService pool = Executors.newFixedThreadPool(4);

            for (final String iconId : iconIds) {
                pool.submit(() -> {
                    iconManager.getIconSync(iconId);
                });
            }
            pool.shutdown();

            try {
                // The 10-second limit covers all downloads together; for example, nine icons on
                // four threads run in three rounds within that window, and any still running at
                // the deadline are interrupted.
                if (!pool.awaitTermination(10000, TimeUnit.MILLISECONDS)) {
                    pool.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                pool.shutdownNow();
            }
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        endDate = new Date();
        Log.d(TAG, "Sync task took " + getElapsedTimeMillis() + " ms");

        super.onPostExecute(e);
    }

    /**
     * Get duration in milliseconds
     *
     * @return Duration in milliseconds
     */
    public long getElapsedTimeMillis() {
        // Throws until both timestamps exist, which means before onPostExecute has run.
        if (startDate == null || endDate == null) {
            throw new IllegalStateException("Task has not finished");
        }

        // Wall-clock difference; for example, a start at 10,000 ms and an end at 12,500 ms gives
        // 2,500.
        return endDate.getTime() - startDate.getTime();
    }

    /**
     * Builds the request URI from the endpoint and user id. For user id u1 and sync/appSync this
     * gives https, Constants.DOMAIN, path /api/sync/appSync and query
     * userId=u1&os=Android&user=true. The multi-argument URI constructor quotes characters that
     * are not legal in a query.
     */
    private URI constructURI(String action, String userId, boolean isFromPushNotification) {
        try {
            String query;

            if (action.equals("sync/appSync")) {
                query = String.format("userId=%s&os=Android&user=true", userId);
            } else if (action.equals("internal/v2/selectAlertFilters")) {
                // %b prints the flag as true or false; for example, userId=u1&notification=false.
                query = String.format("userId=%s&notification=%b", userId, isFromPushNotification);
            } else if (action.equals("internal/selectCountryFilters")) {
                query = String.format("userId=%s&notification=%b", userId, isFromPushNotification);
            }  else if (action.equals("internal/premise-groups")) {
                // The premise-groups request asks the server for enabled groups only and omits the
                // os parameter.
                query = String.format("userId=%s&enabled=true", userId);
            } else {
                // All other endpoints get the user id and the platform name only.
                query = String.format("userId=%s&os=Android", userId);
            }

            return new URI("https", Constants.DOMAIN, "/api/" + action, query, null);
        } catch (URISyntaxException e) {
            // A syntax failure is rethrown unchecked. The loop's catch still returns it as the
            // task result.
            throw new IllegalArgumentException("Invalid query: " + userId, e);
        }
    }

    /**
     * Reads the whole body into memory and parses it as a JSON object or array, depending on
     * subPath. The parsing runs inside a SolaceDB transaction that is rolled back on any failure
     * and committed only after parsing returns.
     */
    private void readInputStream(HttpsURLConnection httpsURLConnection, InputStream inputStream) throws IOException, ApiAsyncTaskException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, API_ENCODING))) {
            StringBuilder responseBody = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so lines are joined directly. JSON is
                // unaffected because line breaks only appear as whitespace between tokens.
                responseBody.append(line);
            }

            SolaceDB.beginTransaction();

            try {
                try {
                    // These eleven endpoints answer with a JSON object. The remaining endpoints in
                    // the loop are parsed as arrays, so a new endpoint must be added here when its
                    // response is an object.
                    if (subPath.equals("sync/appSync") || subPath.equals("sync/country") || subPath.equals("internal/selectCountryFilters") || subPath.equals("internal/selectPremiseFilters") || subPath.equals("internal/selectVesselFilters") || subPath.equals("internal/selectUserLocationTypeFilters") || subPath.equals("internal/v2/selectAlertFilters") || subPath.equals("settings/mapSettings") || subPath.equals("userSettings/itinerarySettings") || subPath.equals("settings/notificationSettings") || subPath.equals("sync/itineraryItems")) {
                        readJson(new JSONObject(responseBody.toString()));
                    } else {
                        readJson(new JSONArray(responseBody.toString()));
                    }
                } catch (JSONException e) {
                    // A malformed body surfaces as an ApiAsyncTaskException, which the loop
                    // returns as the task result.
                    throw new ApiAsyncTaskException("JSON read failed", e);
                }
            } catch (Throwable e) {
                // Throwable is caught so that errors as well as exceptions roll back the
                // transaction before being rethrown unchanged.
                SolaceDB.rollback();
                throw e;
            }

            SolaceDB.commit();
        }
    }

    /**
     * Each case opens its own Realm transaction and replaces whole tables. JSONExceptions inside a
     * transaction lambda are printed and swallowed, so the lambda returns normally and Realm
     * commits whatever was written before the missing key. For example, appSync lacking
     * syncVesselDatas still commits the person, alerts and media, and leaves the vessel data table
     * empty.
     */
    protected void readJson(JSONObject jsonObject) throws JSONException {
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
            switch (subPath) {
                case "sync/appSync":
                    // Replaces the user, customer, user group, role, subscription, alerts, media
                    // and vessel data in one transaction, and synthesizes alerts from the location
                    // history.
                    realm.executeTransaction(_realm -> {
                        try {
                            JSONObject jsonObjectSyncUser = jsonObject.getJSONObject("syncUser");

                            // The person table is emptied first, so after this step only the
                            // synced user's row remains.
                            _realm.where(RealmPerson.class).findAll().deleteAllFromRealm();
                            RealmPerson realmPerson = new RealmPerson(jsonObjectSyncUser.getJSONObject("user"));
                            _realm.copyToRealmOrUpdate(realmPerson);

                            _realm.where(RealmLoginSession.class).findAll().deleteAllFromRealm();
                            // The session is rebuilt from the fresh person; it is replaced again
                            // once all steps finish.
                            _realm.copyToRealmOrUpdate(new RealmLoginSession(realmPerson));

                            _realm.where(RealmCustomer.class).findAll().deleteAllFromRealm();
                            _realm.copyToRealmOrUpdate(new RealmCustomer(jsonObjectSyncUser.getJSONObject("customer")));

                            _realm.where(RealmUserGroup.class).findAll().deleteAllFromRealm();
                            _realm.copyToRealmOrUpdate(new RealmUserGroup(jsonObjectSyncUser.getJSONObject("userGroup")));

                            _realm.where(RealmRole.class).findAll().deleteAllFromRealm();
                            _realm.copyToRealmOrUpdate(new RealmRole(jsonObjectSyncUser.getJSONObject("role")));

                            _realm.where(RealmUserSubscription.class).findAll().deleteAllFromRealm();
                            _realm.copyToRealmOrUpdate(new RealmUserSubscription(jsonObjectSyncUser.getJSONObject("subscriptionItem")));

                            //syncAlerts
                            _realm.where(RealmAlert.class).findAll().deleteAllFromRealm();

                            JSONObject jsonObjectSyncAlerts = jsonObject.getJSONObject("syncAlerts");

                            JSONArray jsonArrayAlerts = jsonObjectSyncAlerts.getJSONArray("alerts");

                            for (int i = 0; i < jsonArrayAlerts.length(); i++) {
                                RealmAlert realmAlert = new RealmAlert(jsonArrayAlerts.getJSONObject(i));
                                // Marks server alerts as intelligence alerts, which distinguishes
                                // them from the location-derived alerts written below with false.
                                realmAlert.setIntelligenceAlert(true);
                                _realm.copyToRealmOrUpdate(realmAlert);
                            }

                            //medias
                            _realm.where(RealmMedia.class).findAll().deleteAllFromRealm();

                            // RealmMedia is cleared again by the premises step later in the same
                            // sync, which then writes premise attachments into the same table.
                            JSONArray jsonArrayMedias = jsonObjectSyncAlerts.getJSONArray("medias");

                            for (int i = 0; i < jsonArrayMedias.length(); i++) {
                                _realm.copyToRealmOrUpdate(new RealmMedia(jsonArrayMedias.getJSONObject(i)));
                            }

                            //syncUserLocations
                            JSONObject jsonObjectSyncUserLocations = jsonObject.getJSONObject("syncUserLocations");

                            JSONArray jsonArrayUserLocationTypes = jsonObjectSyncUserLocations.getJSONArray("userLocationTypes");

                            JSONArray jsonArrayUserLocations = new JSONArray();

                            for (int i = 0; i < jsonArrayUserLocationTypes.length(); i++) {
                                jsonArrayUserLocations.put(jsonArrayUserLocationTypes.getJSONObject(i));
                            }

                            // Each location-history entry becomes an alert row built from a fresh
                            // JSON object in the shape RealmAlert reads.
                            JSONArray jsonArrayUserLocationHistory = jsonObjectSyncUserLocations.getJSONArray("userLocations");

                            for (int i = 0; i < jsonArrayUserLocationHistory.length(); i++) {
                                JSONObject jsonObject1 = jsonArrayUserLocationHistory.getJSONObject(i);
                                JSONObject jsonObject2 = new JSONObject();

                                String temp = jsonObject1.getString("userLocationTypeId");

                                // The category defaults to the entry's own type id and the risk to
                                // a fixed id. The cases below set a display name and, for some
                                // types, override the category and risk.
                                String alertTypeName, alertCategoryId = temp, alertRiskId = "dd673d24-5eaf-4463-8e8d-814dd031a752";

                                switch (jsonObject1.getString("userLocationTypeId")) {
                                    case "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe":
                                        alertTypeName = "Check In";
                                        break;
                                    case "0f426ea4-5167-486e-b8a3-147ab3fd8b47":
                                        alertTypeName = "GPS Check In";
                                        alertCategoryId = "0f426ea4-5167-486e-b8a3-147ab3fd8b47";
                                        break;
                                    case "5d5a4d2d-680f-4442-84f9-dd7225732a5b":
                                        alertTypeName = "Call";
                                        break;
                                    case "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef":
                                        alertTypeName = "Tracking Finished";
                                        alertCategoryId = "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef";
                                        break;
                                    case "c48163b1-bdff-416d-b962-d83889fecf94":
                                        alertTypeName = "Tracking Initiated";
                                        alertCategoryId = "c48163b1-bdff-416d-b962-d83889fecf94";
                                        break;
                                    case "bc59e828-15c8-4e3a-ad33-e08f7a6eda05":
                                        alertTypeName = "SOS";
                                        alertCategoryId = "bc59e828-15c8-4e3a-ad33-e08f7a6eda05";
                                        alertRiskId = "721d1655-f4e9-469a-a6e0-44504dfd34a4";
                                        break;
                                    case "64059608-3ba0-4d26-bb45-5692d4eea643":
                                        alertTypeName = "GPS SOS";
                                        alertCategoryId = "ecefd4e3-ce95-47d3-9a5a-ea7bb5e99886";
                                        alertRiskId = "64059608-3ba0-4d26-bb45-5692d4eea643";
                                        break;
                                    case "5608cb55-24c1-425a-b70f-f8ec9e1d816f":
                                        alertTypeName = "Emergency Call With TrackingLocation";
                                        alertCategoryId = "5608cb55-24c1-425a-b70f-f8ec9e1d816f";
                                        alertRiskId = "721d1655-f4e9-469a-a6e0-44504dfd34a4";
                                        break;
                                    default:
                                        // An unmatched type keeps the default ids, and the null
                                        // name is rendered as the text null in the title.
                                        alertTypeName = null;
                                        break;
                                }

                                // A random id is generated on every sync. This does not accumulate
                                // rows, because the alert table was emptied at the start of this
                                // transaction.
                                jsonObject2.put("alertId", UUID.randomUUID().toString());
                                // For example, an entry of the SOS type yields the title "SOS: "
                                // followed by userFullName, and the description line adds " on ",
                                // the app name, a space and dateTimeStamp.
                                jsonObject2.put("title", alertTypeName + ": " + jsonObject1.getString("userFullName"));
                                jsonObject2.put("description", jsonObject2.getString("title") + " on " + appName + " " + jsonObject1.getString("dateTimeStamp"));
                                jsonObject2.put("categoryId", alertCategoryId);
                                jsonObject2.put("riskId", alertRiskId);
                                jsonObject2.put("startDate", jsonObject1.getString("dateTimeStamp"));
                                jsonObject2.put("latitude", jsonObject1.getDouble("latitude"));
                                jsonObject2.put("longitude", jsonObject1.getDouble("longitude"));
                                jsonObject2.put("countryId", jsonObject1.getString("countryId"));

                                // This type gets a name but is never stored as an alert.
                                if (!"Emergency Call With TrackingLocation".equals(alertTypeName)) {
                                    RealmAlert realmAlert = new RealmAlert(jsonObject2);
                                    realmAlert.setIntelligenceAlert(false);
                                    _realm.copyToRealmOrUpdate(realmAlert);
                                }
                            }

                            //syncVesselDatas
                            _realm.where(RealmVesselData.class).findAll().deleteAllFromRealm();

                            // A missing syncVesselDatas key is swallowed by the catch below after
                            // the table has already been cleared.
                            JSONObject jsonObjectSyncVesselDatas = jsonObject.getJSONObject("syncVesselDatas");

                            JSONArray jsonArrayVesselDatas = jsonObjectSyncVesselDatas.getJSONArray("vesselDatas");

                            for (int i = 0; i < jsonArrayVesselDatas.length(); i++) {
                                _realm.copyToRealmOrUpdate(new RealmVesselData(jsonArrayVesselDatas.getJSONObject(i)));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });

                    // Runs outside the transaction, so a missing customButtons key is not
                    // swallowed. It propagates as a JSONException and readInputStream turns it
                    // into an ApiAsyncTaskException.
                    customUIManager.writeCustomUIJSON(jsonObject.getJSONObject("syncUser").getJSONArray("customButtons"));
                    break;
                case "internal/phone-number-types":
                    realm.executeTransaction(_realm -> {
                        _realm.where(RealmPhoneNumberType.class).findAll().deleteAllFromRealm();

                        for (int i = 0; i < jsonObject.length(); i++) {
                            try {
                                JSONObject jsonObject1 = new JSONObject();

                                jsonObject1.put("phoneNumberTypeId", jsonObject.getString("phoneNumberTypeId"));
                                jsonObject1.put("typeName", jsonObject.getString("typeName"));

                                _realm.copyToRealmOrUpdate(new RealmPhoneNumberType(jsonObject1));
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // Stores the user's selected country ids, the full country list, risks and
                // colours. The country list replaces the one written by the sync/country step,
                // which runs just before this one.
                case "internal/selectCountryFilters":
                    realm.executeTransaction(_realm -> {
                        try {
                            JSONObject jsonObjectItems = jsonObject.getJSONObject("filters");

                            _realm.where(RealmUserCountry.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayUserItems = jsonObjectItems.getJSONArray("userItems");

                            // userItems holds plain id strings, each wrapped directly as a
                            // RealmUserCountry.
                            for (int j = 0; j < jsonArrayUserItems.length(); j++) {
                                _realm.copyToRealmOrUpdate(new RealmUserCountry(jsonArrayUserItems.getString(j)));
                            }

                            _realm.where(RealmCountry.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayItems = jsonObjectItems.getJSONArray("items");

                            for (int k = 0; k < jsonArrayItems.length(); k++) {
                                _realm.copyToRealmOrUpdate(new RealmCountry(jsonArrayItems.getJSONObject(k)));
                            }

                            _realm.where(RealmRisk.class).findAll().deleteAllFromRealm();

                            // risks and colours are read from the top-level object, not from
                            // filters.
                            JSONArray jsonArrayRisks = jsonObject.getJSONArray("risks");

                            for (int l = 0; l < jsonArrayRisks.length(); l++) {
                                _realm.copyToRealmOrUpdate(new RealmRisk(jsonArrayRisks.getJSONObject(l)));
                            }

                            _realm.where(RealmColour.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayColours = jsonObject.getJSONArray("colours");

                            for (int m = 0; m < jsonArrayColours.length(); m++) {
                                _realm.copyToRealmOrUpdate(new RealmColour(jsonArrayColours.getJSONObject(m)));
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                // Replaces the country table; the following selectCountryFilters step replaces it
                // again from its own items.
                case "sync/country":
                    realm.executeTransaction(_realm -> {
                        try {
                            JSONArray jsonArrayCountries = jsonObject.getJSONArray("countries");

                            _realm.where(RealmCountry.class).findAll().deleteAllFromRealm();

                            for (int i = 0; i < jsonArrayCountries.length(); i++) {
                                _realm.copyToRealmOrUpdate(new RealmCountry(jsonArrayCountries.getJSONObject(i)));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });
                    break;
                // Stores the category list, the user's selected categories and the user's selected
                // risks from the two filter blocks.
                case "internal/v2/selectAlertFilters":
                    realm.executeTransaction(_realm -> {
                        try {
                            JSONObject jsonObjectCategoryFilter = jsonObject.getJSONObject("categoryFilters");

                            _realm.where(RealmFeedCategory.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayItems = jsonObjectCategoryFilter.getJSONArray("items");

                            for (int i = 0; i < jsonArrayItems.length(); i++) {
                                JSONObject jsonObjectItems = jsonArrayItems.getJSONObject(i);
                                // Only four fields are copied, so RealmFeedCategory receives
                                // exactly these keys, and a missing one aborts the rest of this
                                // step.
                                JSONObject jsonObjectFilterTemp = new JSONObject();

                                jsonObjectFilterTemp.put("categoryId", jsonObjectItems.getString("categoryId"));
                                jsonObjectFilterTemp.put("categoryName", jsonObjectItems.getString("categoryName"));
                                jsonObjectFilterTemp.put("iconId", jsonObjectItems.getString("iconId"));
                                jsonObjectFilterTemp.put("categoryDescription", jsonObjectItems.getString("categoryDescription"));

                                _realm.copyToRealmOrUpdate(new RealmFeedCategory(jsonObjectFilterTemp));
                            }

                            _realm.where(RealmUserCategory.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayUserItems = jsonObjectCategoryFilter.getJSONArray("userItems");

                            // A user category is stored only when its id appears both in userItems
                            // and in the category list. For example, items a, b, c with userItems
                            // b, z store only b. The nested loop is proportional to the size of
                            // items times the size of userItems.
                            for (int i = 0; i < jsonArrayItems.length(); i++) {
                                String jsonObjectItemsCategoryID = jsonArrayItems.getJSONObject(i).getString("categoryId");

                                for (int j = 0; j < jsonArrayUserItems.length(); j++) {
                                    // optString coerces the entry to text and returns an empty
                                    // string when it is absent, rather than throwing.
                                    String category_Id = jsonArrayUserItems.optString(j);

                                    if (jsonObjectItemsCategoryID.equals(category_Id)) {
                                        JSONObject jsonObjectCategoryTemp = new JSONObject();
                                        jsonObjectCategoryTemp.put("categoryId", category_Id);

                                        _realm.copyToRealmOrUpdate(new RealmUserCategory(jsonObjectCategoryTemp));
                                    }
                                }
                            }

                            // Risk selections are plain id strings, each wrapped in an object with
                            // a riskId key.
                            JSONObject jsonObjectRiskFilter = jsonObject.getJSONObject("riskFilters");
                            _realm.where(RealmUserRisk.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayRiskIds = jsonObjectRiskFilter.getJSONArray("userItems");

                            for (int j = 0; j < jsonArrayRiskIds.length(); j++) {
                                JSONObject jsonObjectRiskTemp = new JSONObject();
                                jsonObjectRiskTemp.put("riskId", jsonArrayRiskIds.getString(j));

                                _realm.copyToRealmOrUpdate(new RealmUserRisk(jsonObjectRiskTemp));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                // Merges two fixed location types into the server data. On the first sync, when no
                // location types are stored, both fixed ids are added to the user's selection. On
                // later syncs only the fixed ids the user already had selected are kept. One other
                // fixed id is then excluded from both the selection and the type list.
                case "internal/selectUserLocationTypeFilters":
                    realm.executeTransaction(_realm -> {
                        try {

                            JSONArray jsonArrayUserItem = jsonObject.getJSONArray("userItems");

                            List<UserLocationType> userLocationTypeWithAdditionals = new ArrayList<>();

                            // Read before the deletes below, because the existing rows decide how
                            // the fixed ids are merged.
                            RealmResults<RealmLocationType> realmResults = _realm.where(RealmLocationType.class).findAll();

                            if (realmResults.size() == 0) {
                                writeAdditionalUserLocationType(null, jsonArrayUserItem);
                            } else {
                                // These are the same two ids that writeAdditionalLocationType adds
                                // to the type list.
                                RealmResults<RealmUserLocationType> realmUserLocationTypeResults = _realm.where(RealmUserLocationType.class).equalTo("userLocationTypeId", "c3454266-171c-45ca-82f7-c1e7bf63966e").or().equalTo("userLocationTypeId", "7b44da94-deB5-42d9-a781-12a100e74be8").findAll();

                                for (RealmUserLocationType realmUserLocationType : realmUserLocationTypeResults) {
                                    userLocationTypeWithAdditionals.add(new UserLocationType(realmUserLocationType));
                                }

                                writeAdditionalUserLocationType(userLocationTypeWithAdditionals, jsonArrayUserItem);
                            }

                            // Deleting only after the previous selection has been read keeps the
                            // earlier choice of fixed types.
                            _realm.where(RealmUserLocationType.class).findAll().deleteAllFromRealm();

                            for (int i = 0; i < jsonArrayUserItem.length(); i++) {
                                // This id is skipped, so it is never stored as a user selection
                                // even when the server sends it.
                                if (!jsonArrayUserItem.getString(i).equals("6dc4e5e2-0dde-4405-bbf0-b1e01db2268d")) {
                                    _realm.copyToRealmOrUpdate(new RealmUserLocationType(jsonArrayUserItem.getString(i)));
                                }
                            }

                            JSONArray jsonArrayItems = jsonObject.getJSONArray("items");

                            _realm.where(RealmLocationType.class).findAll().deleteAllFromRealm();

                            // Appends the two fixed entries to the server list before the loop, so
                            // they are stored like server types.
                            writeAdditionalLocationType(jsonArrayItems);

                            for (int i = 0; i < jsonArrayItems.length(); i++) {
                                JSONObject jsonObjectItems = jsonArrayItems.getJSONObject(i);
                                JSONObject jsonObjectLocationTypeTemp = new JSONObject();

                                if (!jsonObjectItems.getString("userLocationTypeId").equals("6dc4e5e2-0dde-4405-bbf0-b1e01db2268d")) {
                                    jsonObjectLocationTypeTemp.put("userLocationTypeId", jsonObjectItems.getString("userLocationTypeId"));

                                    jsonObjectLocationTypeTemp.put("userLocationTypeName", jsonObjectItems.getString("userLocationTypeName"));

                                    // getString coerces values, so the boolean false put by
                                    // writeAdditionalLocationType is stored as the text false.
                                    jsonObjectLocationTypeTemp.put("isDeleted", jsonObjectItems.getString("isDeleted"));

                                    _realm.copyToRealmOrUpdate(new RealmLocationType(jsonObjectLocationTypeTemp));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                // Stores the premise list and the user's selected premise ids. The premise table
                // is cleared again by the internal/premises step that follows.
                case "internal/selectPremiseFilters":
                    realm.executeTransaction(_realm -> {
                        try {
                            JSONObject jsonObjectFilters = jsonObject.getJSONObject("filters");

                            _realm.where(RealmPremise.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayItems = jsonObjectFilters.getJSONArray("items");

                            for (int i = 0; i < jsonArrayItems.length(); i++) {
                                _realm.copyToRealmOrUpdate(new RealmPremise(jsonArrayItems.getJSONObject(i)));
                            }

                            _realm.where(RealmUserPremise.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayUserItems = jsonObjectFilters.getJSONArray("userItems");

                            // Each selected id string is wrapped in an object with a premiseId
                            // key.
                            for (int i = 0; i < jsonArrayUserItems.length(); i++) {
                                JSONObject jsonObjectPremiseId = new JSONObject();
                                jsonObjectPremiseId.put("premiseId", jsonArrayUserItems.getString(i));

                                _realm.copyToRealmOrUpdate(new RealmUserPremise(jsonObjectPremiseId));
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                // Replaces the vessel list and the user's selected vessel ids, both read from the
                // top level of the response.
                case "internal/selectVesselFilters":
                    realm.executeTransaction(_realm -> {
                        try {
                            _realm.where(RealmVessel.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayItems = jsonObject.getJSONArray("items");

                            for (int i = 0; i < jsonArrayItems.length(); i++) {
                                _realm.copyToRealmOrUpdate(new RealmVessel(jsonArrayItems.getJSONObject(i)));
                            }

                            _realm.where(RealmUserVessel.class).findAll().deleteAllFromRealm();

                            JSONArray jsonArrayUserItems = jsonObject.getJSONArray("userItems");

                            for (int i = 0; i < jsonArrayUserItems.length(); i++) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("vesselId", jsonArrayUserItems.getString(i));
                                _realm.copyToRealmOrUpdate(new RealmUserVessel(jsonObject1));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });
                    break;
                // Only adds to the in-memory userSetting; nothing is written to Realm until the
                // notification settings step.
                case  "settings/mapSettings":
                    userSetting.put("alertSinceTimeHours",jsonObject.getString("alertSinceTimeHours"));
                    userSetting.put("showAllFutureItinerary",jsonObject.getString("showAllFutureItinerary"));
                    break;
                case "userSettings/itinerarySettings":
                    // Values are read with getString, so numbers sent by the server are kept as
                    // text.
                    userSetting.put("nDaysFuture",jsonObject.getString("nDaysFuture"));
                    userSetting.put("nDaysPast",jsonObject.getString("nDaysPast"));
                    break;
                // The last settings step. It adds the radius and then replaces the stored settings
                // with all keys collected since step 12.
                case "settings/notificationSettings":
                    userSetting.put("notificationRadius",jsonObject.getString("notificationRadius"));
                    realm.executeTransaction(_realm->{
                        _realm.where(RealmUserSettings.class).findAll().deleteAllFromRealm();
                        try {
                            _realm.copyToRealmOrUpdate(new RealmUserSettings(userSetting));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                // Replaces itinerary statuses, the permitted itinerary types, the itinerary items
                // and the hotel bookings, which are stored as itinerary items as well.
                case "sync/itineraryItems":
                    realm.executeTransaction(_realm -> {
                        try {
                            _realm.where(RealmItineraryStatus.class).findAll().deleteAllFromRealm();
                            JSONArray jsonArrayItineraryStatus = jsonObject.getJSONArray("itineraryStatuses");

                            for (int i = 0; i < jsonArrayItineraryStatus.length(); i++) {
                                _realm.copyToRealmOrUpdate(new RealmItineraryStatus(jsonArrayItineraryStatus.getJSONObject(i)));
                            }

                            _realm.where(RealmItineraryType.class).findAll().deleteAllFromRealm();
                            JSONArray jsonArrayItineraryType = jsonObject.getJSONArray("itineraryTypes");

                            // Only types whose id is in this fixed list are stored; all others
                            // from the server are dropped.
                            List<String> itineraryTypesList = new ArrayList<>();
                            itineraryTypesList.add("4e958e0f-eef4-4d94-bb87-0335afe279ac");
                            itineraryTypesList.add("ecf6c6cd-de91-4466-88ac-0aee01147384");
                            itineraryTypesList.add("49fbbe28-8bcf-4476-aa82-843d1fe1a58d");
                            itineraryTypesList.add("b2a5c2c4-7f45-44ee-8df0-884fe073b4ab");
                            itineraryTypesList.add("29fca4b7-6ee2-4cf6-bceb-8ef6417d2a26");
                            itineraryTypesList.add("91c4a281-c6ad-435d-b75c-ab8a005dbfda");

                            for (int i = 0; i < jsonArrayItineraryType.length(); i++) {
                                RealmItineraryType itineraryType = new RealmItineraryType(jsonArrayItineraryType.getJSONObject(i));

                                if (itineraryTypesList.contains(itineraryType.getItineraryTypeId())) {
                                    _realm.copyToRealmOrUpdate(itineraryType);
                                }
                            }

                            _realm.where(RealmItineraryItem.class).findAll().deleteAllFromRealm();
                            JSONArray jsonArrayItineraryItems = jsonObject.getJSONArray("itineraryItems");

                            // Numbers the items within each run of the same itineraryId,
                            // restarting at 1 whenever the id changes. For example, ids A, A, B, A
                            // get indexes 1, 2, 1, 1, so the numbering assumes the server groups
                            // items by itinerary.
                            String tempIndex = "";
                            int index = 1;

                            for (int i = 0; i < jsonArrayItineraryItems.length(); i++) {
                                String currentItineraryOrderId = jsonArrayItineraryItems.getJSONObject(i).getString("itineraryId");

                                if (!tempIndex.equals("")) {
                                    if (!currentItineraryOrderId.equals(tempIndex)) {
                                        index = 1;
                                        tempIndex = currentItineraryOrderId;
                                    }
                                }else{
                                    tempIndex = currentItineraryOrderId;
                                }

                                // Writes the index into the response JSON itself so that
                                // RealmItineraryItem reads it along with the other fields.
                                jsonArrayItineraryItems.getJSONObject(i).put("itineraryIndex", index);
                                index++;

                                _realm.copyToRealmOrUpdate(new RealmItineraryItem(jsonArrayItineraryItems.getJSONObject(i)));
                            }

                            // A missing hotelBookings key reaches the outer catch. A bad booking
                            // stops the remaining bookings in the inner catch, while items and
                            // earlier bookings stay committed.
                            JSONArray jsonObjectHotelBookings = jsonObject.getJSONArray("hotelBookings");
                            try {
                                for (int i = 0; i < jsonObjectHotelBookings.length(); i++) {
                                    Hotel hotel = new Hotel(jsonObjectHotelBookings.getJSONObject(i));
                                    _realm.copyToRealmOrUpdate(new RealmItineraryItem(hotel));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });
            }
        }
    }

    /**
     * Handles the array-shaped responses, each in its own transaction that first empties the
     * target tables.
     */
    protected void readJson(JSONArray jsonArray) throws JSONException {
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            switch (subPath) {
                case "internal/phone-number-types":
                    realm.executeTransaction(_realm -> {
                        _realm.where(RealmPhoneNumberType.class).findAll().deleteAllFromRealm();

                        // The try is per element, so a bad entry is printed and skipped while the
                        // rest are still stored.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                _realm.copyToRealmOrUpdate(new RealmPhoneNumberType(jsonArray.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case "internal/email-types":
                    realm.executeTransaction(_realm -> {
                        _realm.where(RealmContactEmailType.class).findAll().deleteAllFromRealm();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                _realm.copyToRealmOrUpdate(new RealmContactEmailType(jsonArray.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "contacts/contacts":
                    // Relies on the phone number types stored by step 1 including rows named Work,
                    // Mobile, Office and Home. Their ids are looked up outside the transaction
                    // below and captured for it.
                    RealmPhoneNumberType realmPhoneNumberType = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Work").findFirst();
                    final String workPhoneNumberTypeId = realmPhoneNumberType.getPhoneNumberTypeId();

                    realmPhoneNumberType = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Mobile").findFirst();
                    final String mobilePhoneNumberTypeId = realmPhoneNumberType.getPhoneNumberTypeId();

                    realmPhoneNumberType = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Office").findFirst();
                    final String officePhoneNumberTypeId = realmPhoneNumberType.getPhoneNumberTypeId();

                    realmPhoneNumberType = realm.where(RealmPhoneNumberType.class).equalTo("typeName", "Home").findFirst();
                    final String homePhoneNumberTypeId = realmPhoneNumberType.getPhoneNumberTypeId();

                    // Work and Personal emails get these fixed values as contactEmailId, and any
                    // other email type gets a random UUID.
                    final String workContactEmailTypeId = "6AF09E0A-E1E5-4B48-B901-0BAC13134E05";
                    final String personalContactEmailTypeId = "F31CA6E4-6637-4388-90C8-BEA471C0D8FC";

                    realm.executeTransaction(_realm -> {
                        try {
                            _realm.where(RealmContact.class).findAll().deleteAllFromRealm();
                            _realm.where(RealmContactEmail.class).findAll().deleteAllFromRealm();
                            _realm.where(RealmContactPhoneNumber.class).findAll().deleteAllFromRealm();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tempJsonObjectContact = new JSONObject();

                                tempJsonObjectContact.put("contactId", jsonArray.getJSONObject(i).getString("contactId"));
                                tempJsonObjectContact.put("contactName", jsonArray.getJSONObject(i).getString("contactName"));
                                tempJsonObjectContact.put("contactDescription", jsonArray.getJSONObject(i).getString("contactDescription"));
                                // The customer id comes from the person loaded before the loop,
                                // not from the contact JSON.
                                tempJsonObjectContact.put("customerId", person.getCustomerId());

                                _realm.copyToRealmOrUpdate(new RealmContact(tempJsonObjectContact));

                                JSONArray jsonArrayPhoneNumbers = jsonArray.getJSONObject(i).getJSONArray("phoneNumbers");

                                for (int j = 0; j < jsonArrayPhoneNumbers.length(); j++) {
                                    JSONObject tempJsonObjectContactPhoneNumber = new JSONObject();

                                    tempJsonObjectContactPhoneNumber.put("phoneNumber", jsonArrayPhoneNumbers.getJSONObject(j).getString("value"));

                                    // A phone type not listed here leaves phoneNumberTypeId absent
                                    // from the object passed to RealmContactPhoneNumber.
                                    switch (jsonArrayPhoneNumbers.getJSONObject(j).getString("type")) {
                                        case "Work":
                                            tempJsonObjectContactPhoneNumber.put("phoneNumberTypeId", workPhoneNumberTypeId);
                                            break;
                                        case "Mobile":
                                            tempJsonObjectContactPhoneNumber.put("phoneNumberTypeId", mobilePhoneNumberTypeId);
                                            break;
                                        case "Office":
                                            tempJsonObjectContactPhoneNumber.put("phoneNumberTypeId", officePhoneNumberTypeId);
                                            break;
                                        case "Home":
                                            tempJsonObjectContactPhoneNumber.put("phoneNumberTypeId", homePhoneNumberTypeId);
                                            break;
                                    }

                                    // Links each phone number to its contact through the contactId
                                    // just written.
                                    tempJsonObjectContactPhoneNumber.put("contactId", tempJsonObjectContact.getString("contactId"));

                                    _realm.copyToRealmOrUpdate(new RealmContactPhoneNumber(tempJsonObjectContactPhoneNumber));
                                }

                                JSONArray jsonArrayEmails = jsonArray.getJSONObject(i).getJSONArray("emails");

                                for (int k = 0; k < jsonArrayEmails.length(); k++) {
                                    JSONObject jsonObjectContactEmail = new JSONObject();
                                    jsonObjectContactEmail.put("email", jsonArrayEmails.getJSONObject(k).getString("value"));

                                    switch (jsonArrayEmails.getJSONObject(k).getString("type")) {
                                        case "Work":
                                            jsonObjectContactEmail.put("contactEmailId", workContactEmailTypeId);
                                            break;
                                        case "Personal":
                                            jsonObjectContactEmail.put("contactEmailId", personalContactEmailTypeId);
                                            break;
                                        default:
                                            jsonObjectContactEmail.put("contactEmailId", UUID.randomUUID().toString());
                                            break;
                                    }

                                    // Links each email to its contact the same way phone numbers
                                    // are linked.
                                    jsonObjectContactEmail.put("contactId", tempJsonObjectContact.getString("contactId"));

                                    _realm.copyToRealmOrUpdate(new RealmContactEmail(jsonObjectContactEmail));
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    });
                    break;
                // Replaces premises together with their contacts, based users and attachments. The
                // media table is cleared as a whole, which also removes the media stored by the
                // appSync step.
                case "internal/premises":
                    realm.executeTransaction(_realm -> {
                        try {
                            _realm.where(RealmPremise.class).findAll().deleteAllFromRealm();

                            _realm.where(RealmPremiseContact.class).findAll().deleteAllFromRealm();

                            _realm.where(RealmPremiseUser.class).findAll().deleteAllFromRealm();

                            _realm.where(RealmMedia.class).findAll().deleteAllFromRealm();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject _tempJsonObjectPremise = jsonArray.getJSONObject(i);
                                RealmPremise realmPremise = new RealmPremise(_tempJsonObjectPremise);
                                _realm.copyToRealmOrUpdate(realmPremise);

                                JSONArray jsonArrayPremiseContacts = jsonArray.getJSONObject(i).getJSONArray("contacts");

                                for (int j = 0; j < jsonArrayPremiseContacts.length(); j++) {
                                    _realm.copyToRealmOrUpdate(new RealmPremiseContact(jsonArrayPremiseContacts.getJSONObject(j)));
                                }

                                JSONArray jsonArrayBasedUsers = jsonArray.getJSONObject(i).getJSONArray("basedUsers");

                                for (int k = 0; k < jsonArrayBasedUsers.length(); k++) {
                                    _realm.copyToRealmOrUpdate(new RealmPremiseUser(jsonArrayBasedUsers.getJSONObject(k)));
                                }

                                JSONArray jsonArrayAttachments = jsonArray.getJSONObject(i).getJSONArray("attachments");

                                for (int l = 0; l < jsonArrayAttachments.length(); l++) {
                                    RealmMedia realmMedia = new RealmMedia(jsonArrayAttachments.getJSONObject(l));
                                    // Attachments carry the id of the premise they came from, so
                                    // media can be matched to premises later.
                                    realmMedia.setPremiseId(realmPremise.getPremiseId());
                                    _realm.copyToRealmOrUpdate(realmMedia);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });
                    break;
                // Replaces all premise groups; setupPremiseGroupIcons later reads these rows to
                // find icons to download.
                case "internal/premise-groups":
                    realm.executeTransaction(_realm -> {
                        try {
                            _realm.where(RealmPremiseGroup.class).findAll().deleteAllFromRealm();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject _tempJsonObjectPremiseGroup = jsonArray.getJSONObject(i);
                                RealmPremiseGroup realmPremiseGroup = new RealmPremiseGroup(_tempJsonObjectPremiseGroup);

                                _realm.copyToRealmOrUpdate(realmPremiseGroup);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    });
            }
        }
    }

    /**
     * Appends two fixed location types to the caller's array in place; entry i pairs the id at
     * index i with the name at index i. A failure to build one entry is logged and that entry is
     * skipped.
     */
    private void writeAdditionalLocationType(JSONArray jsonArrayItems) {
        String[] userLocationTypeIdArrays = new String[]{"c3454266-171c-45ca-82f7-c1e7bf63966e", "7b44da94-deB5-42d9-a781-12a100e74be8"};
        String[] userLocationTypeNamesArrays = new String[]{"Scheduled", "In Country"};
        boolean isDeleted = false;

        for (int i = 0; i < userLocationTypeIdArrays.length; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userLocationTypeId", userLocationTypeIdArrays[i]);
                jsonObject.put("userLocationTypeName", userLocationTypeNamesArrays[i]);
                jsonObject.put("isDeleted", isDeleted);

                jsonArrayItems.put(jsonObject);
            }catch (JSONException e){
                Log.e("Sync Process", "Failed to write JSON.");
            }
        }
    }

    /**
     * Appends ids to the caller's user selection in place. A null list means no location types
     * were stored before, so both fixed ids are added; otherwise only the ids in the list are
     * added, and an empty list adds nothing.
     */
    private void writeAdditionalUserLocationType(List<UserLocationType> userLocationTypeList, JSONArray jsonArrayUserItems) {
        if (userLocationTypeList == null) {
            jsonArrayUserItems.put("c3454266-171c-45ca-82f7-c1e7bf63966e");
            jsonArrayUserItems.put("7b44da94-deB5-42d9-a781-12a100e74be8");
        } else {
            for (int i = 0; i < userLocationTypeList.size(); i++) {
                jsonArrayUserItems.put(userLocationTypeList.get(i).getUserLocationTypeId());
            }
        }
    }

    private static boolean isSuccessfulStatusCode(int statusCode) {
        // Accepts only the 2xx range; for example, 204 passes while 301 and 304 fail and end the
        // sync.
        return statusCode >= 200 && statusCode < 300;
    }
}
