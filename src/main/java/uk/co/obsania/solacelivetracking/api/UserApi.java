/*
 * Calls a user endpoint and stores the returned account in the SolaceDB Realm: the logged-in user,
 * login session settings, customer and subscription. It also saves custom menu buttons, the
 * customer logo and the auth tokens. The JSON constructor turns the call into a POST to user/login
 * that carries the data as a JSON body, while the other constructor takes any path and query.
 * readJson writes the Realm records in one transaction, then saves the remaining parts and finally
 * clears the subscription and theme caches.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import com.jalverex.android.task.HttpTask;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.CustomerRecord;
import app.model.LoginSession2;
import app.model.LoginSessionSettings;
import app.model.SubscriptionSettings;
import app.model.User2;

import theme.CacheCleaner;
import menuconfig.CustomUiManager;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.logo.LogoManager;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.SubscriptionCache;
import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class UserApi extends JsonApiAsyncTask {

    private LogoManager logoManager;
    private CustomUiManager customUIManager;
    private SecurePreferencesManager spm;

    public UserApi(Context context, String path, String query) {
        super(context, path, query);
        // setup creates the helpers that readJson relies on, so both constructors call it.
        setup(context);
    }

    public UserApi(Context context, JSONObject data) {
        super(context, "user/login", "platform=Android");
        setup(context);
        setHttpMethod(HttpTask.HttpMethod.POST);
        setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(data), "application/json"));
    }

    private void setup(Context context) {
        this.logoManager = new LogoManager(context);
        this.customUIManager = new CustomUiManager(context);
        this.spm = new SecurePreferencesManager(context);
    }

    @Override
    protected void readJson(final JSONObject jsonObject) throws JSONException {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Built before the transaction, so a missing customer object throws before anything is
            // deleted.
            CustomerRecord customer = new CustomerRecord(jsonObject.getJSONObject("customer"));
            realm.executeTransaction(transactionRealm -> {
                // A JSONException in here is rethrown, which cancels the transaction so nothing is
                // written, and ends readJson with the error.
                try {
                    // Each record type is cleared before its replacement is stored, leaving one
                    // user, session, customer and subscription after a commit.
                    transactionRealm.where(User2.class).findAll().deleteAllFromRealm();
                    User2 user = new User2(jsonObject.getJSONObject("user"));
                    transactionRealm.copyToRealmOrUpdate(user);
                    transactionRealm.where(LoginSessionSettings.class).findAll().deleteAllFromRealm();
                    transactionRealm.copyToRealmOrUpdate(new LoginSessionSettings(user));

                    transactionRealm.where(CustomerRecord.class).findAll().deleteAllFromRealm();
                    transactionRealm.copyToRealmOrUpdate(customer);

                    transactionRealm.where(SubscriptionSettings.class).findAll().deleteAllFromRealm();
                    SubscriptionSettings sub = new SubscriptionSettings(jsonObject.getJSONObject("subscriptionItem"));
                    transactionRealm.copyToRealmOrUpdate(sub);

                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
            });
            // Runs after the commit, so a missing customButtons array throws JSONException with
            // the Realm records already replaced and the token and cache steps skipped.
            this.customUIManager.saveCustomButtons(jsonObject.getJSONArray("customButtons"));

            if (customer.getLogoId() != null) {
                logoManager.addLogo(customer.getLogoId());
            }
            // Tokens are optional. Each one is stored only when present and non-null, so a
            // response without accessToken keeps the previously saved tokens.
            if (!jsonObject.isNull("accessToken")) {
                JSONObject jsonOTokens = jsonObject.getJSONObject("accessToken");
                if (!jsonOTokens.isNull("token")) {
                    this.spm.setAuthCode(jsonOTokens.optString("token"));
                    // Kept for the Logs screen, which lists the default Realm's login sessions.
                    try (Realm logs = Realm.getDefaultInstance()) {
                        // This is a separate transaction on the default Realm, committed
                        // independently of the SolaceDB one above.
                        logs.executeTransaction(r -> r.copyToRealm(new LoginSession2(jsonOTokens.optString("token"))));
                    }
                }
                if (!jsonOTokens.isNull("refreshToken")) {
                    this.spm.setRefreshToken(jsonOTokens.optString("refreshToken"));
                }
            }
            // Reached only when every earlier step succeeded.
            SubscriptionCache.clearCache();
            CacheCleaner.clear();
        }
    }
}
