/*
 * Holds one stored login session as a Realm object keyed by sessionId, with state such as auth
 * token, device id, remember-me flag, status and attempt count. A session is either built from a
 * User2 or loaded by Realm, and getSessionUuid turns the first stored session's id into a UUID.
 */
package app.model;

import app.geofence.GuidUtils;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * The stored login session. getSessionUuid reads it from the Realm configured by
 * SolaceDB, not the default Realm.
 */
public class LoginSessionSettings extends RealmObject {
    private String authToken;
    private int attempts;
    private String deviceId;
    private boolean loggedOut;
    private boolean rememberMe;
    /**
     * Realm keeps at most one row per sessionId.
     */
    @PrimaryKey
    private String sessionId;
    private int status;
    private String username;

    public LoginSessionSettings() {
    }

    /**
     * Copies the user's id, customer id, role id, group id and terms flag into sessionId,
     * authToken, username, deviceId and rememberMe in that order. loggedOut starts false, and
     * status and attempts start at 0.
     */
    public LoginSessionSettings(User2 user) {
        setSessionId(user.getUserId());
        setAuthToken(user.getCustomerId());
        setUsername(user.getRoleId());
        setDeviceId(user.getUserGroupId());
        setLoggedOut(false);
        setStatus(0);
        setAttempts(0);
        setRememberMe(user.isTermsAndConditionsAccepted());
    }

    // Accepts a stored session id of either 32 or 36 characters.
    public static UUID getSessionUuid() {
        // Try-with-resources closes the Realm on every exit, including the null return and the
        // thrown exception.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Reads only the first stored session; no sort is applied.
            LoginSessionSettings session = realm.where(LoginSessionSettings.class).findFirst();
            // With no stored session the result is null, so callers must handle a missing UUID.
            if (session == null) {
                return null;
            }
            UUID guid;
            // The stored id must be non-null, because length() is called on it.
            String id = session.getSessionId();
            // A 32-character id goes to GuidUtils.parseGuid. A 36-character id goes to
            // UUID.fromString, which expects the dashed 8-4-4-4-12 form and throws
            // IllegalArgumentException otherwise.
            if (id.length() == 32) {
                guid = GuidUtils.parseGuid(id);
                return guid;
            } else if (id.length() == 36) {
                guid = UUID.fromString(id);
                return guid;
            } else {
                // Any other length, including an empty id, fails with an unchecked exception
                // instead of returning null.
                throw new RuntimeException("LoginSessionID is invalid");
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuthToken() {
        return authToken();
    }

    public String getUsername() {
        return username();
    }

    public String getDeviceId() {
        return deviceId();
    }

    public String getSessionId() {
        return sessionId();
    }

    public boolean isRememberMe() {
        return rememberMe();
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLoggedOutFlag(boolean loggedOut) {
        setRememberMe(loggedOut);
    }

    public String sessionId() {
        return this.sessionId;
    }

    public String authToken() {
        return this.authToken;
    }

    public boolean rememberMe() {
        return this.rememberMe;
    }

    public String username() {
        return this.username;
    }

    public String deviceId() {
        return this.deviceId;
    }

    public int status() {
        return this.status;
    }

    public int attempts() {
        return this.attempts;
    }

    public boolean loggedOut() {
        return this.loggedOut;
    }
}
