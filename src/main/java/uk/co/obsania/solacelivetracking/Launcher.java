package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import io.realm.Realm;

import java.util.UUID;

import app.geofence.AuditLogger;
import app.model.LoginSessionSettings;
import app.model.User2;
import app.prefs.AppPreferences;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.util.BiometricAuthenticationManager;

/**
 * The app's start. With a stored session (login session settings plus an auth code) the user is
 * synced by ActivitySync and booted into ActivityHome, once the biometric prompt is passed where the
 * user turned that lock on; otherwise the login screen opens. The static
 * methods are the routes the other screens take to login, sync and home.
 */
public class Launcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UUID sessionId;
        try {
            sessionId = LoginSessionSettings.getSessionUuid();
        } catch (RuntimeException e) {
            // The stored session id is not a valid id, so the stored user info can't be used
            startActivity(loginIntent(this, false).putExtra("com.solaceglobal.invalidUser", true));
            finish();
            return;
        }

        if (sessionId != null && new SecurePreferencesManager(this).getAuthCode() != null) {
            if (new AppPreferences(this).isBiometricAuth()) {
                unlock(sessionId);
                return;
            }
            launchSync(this, sessionId);
        } else {
            launchLoginScreen(this, false);
        }
        finish();
    }

    /**
     * The stored session is used only after a successful prompt. An error or a cancel closes the
     * start without it, so opening the app again asks again.
     */
    private void unlock(UUID sessionId) {
        new BiometricAuthenticationManager(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                launchSync(Launcher.this, sessionId);
                finish();
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                finish();
            }
        }).showBiometricDialog(getString(R.string.app_name),
                "Biometric Authentication is required to open " + getString(R.string.app_name), "Cancel");
    }

    /**
     * The stored tokens are dropped, so the next start needs a login. With security set the user
     * stays stored and the login screen asks them to re-enter their password; without it the
     * user's app preferences are cleared as well (log out).
     */
    private static Intent loginIntent(Context context, boolean security) {
        SecurePreferencesManager preferences = new SecurePreferencesManager(context);
        preferences.clearAuthCode();
        preferences.clearRefreshToken();
        if (!security) {
            AppPreferences.clearAll(context);
        }

        Intent intent = new Intent(context, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void launchLoginScreen(Context context, boolean security) {
        context.startActivity(loginIntent(context, security).putExtra("com.solaceglobal.security", security));
    }

    public static void launchLoginActivity(Context context, boolean security) {
        launchLoginScreen(context, security);
    }

    /**
     * ActivitySync syncs the user and then calls AppBootSequence.
     */
    public static void launchSync(Context context, UUID userId) {
        Intent intent = new Intent(context, ActivitySync.class);
        intent.putExtra("userId", userId.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchHome(Context context, UUID sessionId, AuditLogger.AuditAction action, boolean sync, boolean checkTerms) {
        AppBootSequence(context, sessionId, action, sync, checkTerms);
    }

    /**
     * Logs the action remotely and opens the home screen as the only screen of the task. The home
     * screen runs the full sync when sync is set, and shows the terms while they are not accepted
     * when checkTerms is set.
     */
    public static void AppBootSequence(Context context, UUID userId, AuditLogger.AuditAction action, boolean sync, boolean checkTerms) {
        AuditLogger.logAction(context, userId, action);

        Intent intent = new Intent(context, ActivityHome.class);
        intent.putExtra(ActivityHome.EXTRA_SYNC, sync);
        intent.putExtra(ActivityHome.EXTRA_CHECK_TERMS, checkTerms);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The stored user's username, or null when no user is stored.
     */
    public static String getUsername() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            User2 user = realm.where(User2.class).findFirst();
            return user != null ? user.getUsername() : null;
        }
    }
}
