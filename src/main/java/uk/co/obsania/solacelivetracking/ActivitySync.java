/*
 * Runs a screenless sync step that decides between the login screen and the main app. onCreate
 * reads a user UUID from the launching intent, refreshes the stored auth token, then starts a user
 * sync request whose result arrives in onAsyncTaskFinished. A missing UUID, missing auth code,
 * token state error or failed sync sends the user to login, while success hands off to
 * Launcher.AppBootSequence. The activity finishes once it has launched either destination.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AuditLogger;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

import app.model.LoginSessionSettings;
import app.sync2.SyncStateException;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;

import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.UserApi;

public class ActivitySync extends AppCompatActivity implements TaskCallback {

    private SecurePreferencesManager securePreferences;
	private UserApi userApi = null;

	private UUID userId;

	/**
	 * Returns null both when the extra is absent (UUID.fromString throws on null) and when it is
	 * not a valid UUID string.
	 */
	private UUID parseUserId() {
		try {
			return UUID.fromString(getIntent().getStringExtra("userId"));
		} catch (Exception e) {
			return null;
		}
	}

	private void requestUserSync(Context context, UUID uuid) {
		if (securePreferences.getAuthCode() != null) {
			// The stored auth code may have expired, so it is refreshed before the sync reads it.
			TokenManager tokenManager = TokenManager.getInstance(getApplicationContext());
			// Runs after the refresh. Only a SyncStateException aborts to login (passing true);
			// any other error still goes on to the sync request.
			tokenManager.addToQueue(error -> {
				if (error instanceof SyncStateException) {
					Launcher.launchLoginScreen(context, true);
					finish();
					return;
				}
				userApi = new UserApi(this, "sync/user", String.format("userId=%s&os=Android", uuid));
				userApi.setCallback(this);
				userApi.execute();
			});
			tokenManager.runTokenRefresh();
		} else {
			// no auth code stored, return to the login screen
			Launcher.launchLoginScreen(context, false);
			finish();
		}
	}

	@Override
	public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
		String authCode = securePreferences.getAuthCode();

		if (exception != null || authCode == null) {
		    // couldn't authenticate, launch to login screen
            Launcher.launchLoginScreen(ActivitySync.this, false);
		} else if (LoginSessionSettings.getSessionUuid() == null) {
			// no login session settings stored yet, sync again
			userApi = new UserApi(this, "sync/user", String.format("userId=%s&os=Android", userId));
			userApi.setCallback(this);
			userApi.execute();
			// Returning here skips finish, so the activity stays alive to receive the repeated
			// sync's callback.
			return;
		} else {
			Launcher.AppBootSequence(this, userId, AuditLogger.AuditAction.OPEN_APP, true, true);
		}

		// finish the sync activity
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

        securePreferences = new SecurePreferencesManager(this);

		userId = parseUserId();

		if (userId != null) {
			requestUserSync(this, userId);
		} else {
			Launcher.launchLoginScreen(ActivitySync.this, false);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity from an in-flight sync so the task no longer holds it as its
		// callback after destruction.
		if (userApi != null) {
			userApi.setCallback(null);
		}
		super.onDestroy();
	}
}
