package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import com.jalverex.android.task.JsonApiTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sync2.SyncStateException;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

/**
 * This Asynchronous task job is to
 * refresh the token.
 */
public class TokenAsyncTask extends JsonApiTask {
    /**
     * Created by getInstance. The first context passed in is kept, and later contexts are ignored.
     */
    private static TokenAsyncTask INSTANCE = null;
    private final SecurePreferencesManager spm;

    /**
     * Constructor
     * @param context   application context
     */
    public TokenAsyncTask(Context context) {
        // The refresh token stored at construction is passed to JsonApiTask. TokenManager sets the
        // current one with setAuthorizationKey before each run.
        super(context, "user/login/refresh", new SecurePreferencesManager(context).getRefreshToken());
        this.spm = new SecurePreferencesManager(context);
    }

    /**
     * Returns the shared instance, creating it on first use
     * @param context   application context
     * @return          instance of this
     * @see             TokenAsyncTask
     */
    public static TokenAsyncTask getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TokenAsyncTask(context);
        }
        return INSTANCE;
    }

    /**
     * For services that respond with a array of records.
     *
     * @param jsonArray  JSON Records
     */
    @Override
    protected void readJson(JSONArray jsonArray) {
        // Do Nothing
    }

    /**
     * Read the JSON Response
     *
     * @param jsonObject JSON
     * @see JSONObject
     */
    @Override
    protected void readJson(JSONObject jsonObject) {
        // The auth code is saved before refreshToken is checked. A response with a token but no
        // refreshToken therefore still replaces the auth code, then throws SyncStateException.
        if (jsonObject.isNull("token")) {
            throw new SyncStateException();
        }
        spm.setAuthCode(jsonObject.optString("token"));
        if (jsonObject.isNull("refreshToken")) {
            throw new SyncStateException();
        }
        spm.setRefreshToken(jsonObject.optString("refreshToken"));
    }
}
