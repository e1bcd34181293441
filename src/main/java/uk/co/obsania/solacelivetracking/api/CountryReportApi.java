/*
 * Sets up an HTTP task that fetches a country report. The constructor reads the logged-in user
 * from the local Realm database, builds an https URI for "/countryReport" on ServerConfig.host
 * with the country id, user id and an isHtml flag in the query, and sets the stored auth code as
 * the authorization. All setup happens in the constructor, so a missing session or an unopenable
 * database fails construction rather than the request.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import com.jalverex.android.task.HttpTask;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.LoginSessionSettings;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.ServerConfig;
import uk.co.obsania.solacelivetracking.model.LoginSession;

/**
 * Task for retrieving country reports from the server.
 */
public class CountryReportApi extends HttpTask{
    private static final boolean PDF = true;
    private static final boolean HTML = false;
    private static final boolean INLINE = false;

    /**
     * Create a CountryReportApi instance.
     *
     * @param context The android application context
     * @param countryId The UUID for the country to retrieve a report for.
     */
    public CountryReportApi(Context context, UUID countryId) {
        LoginSession loginSession = null;
        // Try-with-resources closes the Realm instance before the request is built, so only the
        // copied LoginSession values are used afterwards.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            LoginSessionSettings settings = realm.where(LoginSessionSettings.class).findFirst();
            if(settings == null) {
                // With no stored settings row the task cannot be built, so the constructor throws
                // instead of sending a request without a user id.
                throw new RuntimeException("LoginSession is empty.");
            } else {
                loginSession = new LoginSession(settings);
            }
        } catch (RealmException | RealmFileException e) {
            throw new RuntimeException("Unable to open local database.", e);
        }
        // HTML is false, so the query always carries isHtml=false, for example
        // "countryId=<uuid>&userId=<id>&isHtml=false".
        String query = String.format("countryId=%s&userId=%s&isHtml=%b",
                countryId, loginSession.getUserId(), HTML);
        try {
            // The five-argument URI constructor quotes characters that are not legal in a query,
            // so the ids need no manual encoding.
            setUri(new URI("https", ServerConfig.host, "/countryReport", query, null));
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid query: " + query, e);
        }
        SecurePreferencesManager securePreferencesManager = new SecurePreferencesManager(context);
        // The auth code is read from secure preferences when the task is created, not when it
        // runs.
        setAuthorization(securePreferencesManager.getAuthCode());
    }

}
