/*
 * Keeps the auth code, refresh token and database passwords in EncryptedSharedPreferences under
 * the file name "com.solacesecure". Preference names are encrypted with AES256-SIV and values with
 * AES256-GCM, under a MasterKey built with the AES256-GCM scheme. The constructor opens the store
 * once. If that throws, sharedPreferences stays null, and every getter, setter and clear method
 * checks for that before touching it. Writes go through apply.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

public final class SecurePreferencesManager {

    private final String TAG = "SharedPreferencesManager";
    /**
     * Stays null when the encrypted store could not be created in the constructor.
     */
    private SharedPreferences sharedPreferences;
    private final String prefsName = "com.solacesecure";
    private final String authCodeKey = "AUTH_CODE";
    private final String refreshTokenKey = "REFRESH_TOKEN";
    private final String oldDbPasswordKey = "OLD_DB_PASSWORD";
    private final String dbPasswordKey = "DB_PASSWORD";

    public SecurePreferencesManager(Context context) {
        try {
            // MasterKey keeps its key in the Android Keystore, so the stored values can be
            // decrypted only on this device.
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            sharedPreferences = EncryptedSharedPreferences.create(
                    context,
                    prefsName,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            // The exception is only printed. The object is still created, with no store behind it.
            e.printStackTrace();
        }
    }

    /**
     * Each getter returns null when its key has never been set or has been cleared, and every
     * method does nothing when the preferences could not be opened.
     */
    public final String getDbPassword() {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(dbPasswordKey, null);
    }

    public final String getRefreshToken() {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(refreshTokenKey, null);
    }

    public final String getAuthCode() {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(authCodeKey, null);
    }

    public final void clearDbPassword() {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(dbPasswordKey);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public final void clearRefreshToken() {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(refreshTokenKey);
        editor.apply();
    }

    public final void clearAuthCode() {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(authCodeKey);
        editor.apply();
    }

    public final void setDbPassword(final String value) {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences treats putString with a null value as removing the key, so
        // setDbPassword(null) has the same effect as clearDbPassword.
        editor.putString(dbPasswordKey, value);
        editor.apply();
    }

    public final void setOldDbPassword(final String value) {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The old password is kept under its own key, separate from the current one.
        editor.putString(oldDbPasswordKey, value);
        editor.apply();
    }

    public final void setRefreshToken(final String value) {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(refreshTokenKey, value);
        editor.apply();
    }

    public final void setAuthCode(final String value) {
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(authCodeKey, value);
        editor.apply();
    }
}
