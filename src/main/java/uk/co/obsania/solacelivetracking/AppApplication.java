package uk.co.obsania.solacelivetracking;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.base.BaseApplication;
import app.prefs.AppPreferences;

public class AppApplication extends BaseApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Set up here, before any activity calls SolaceDB.getConfig.
		SolaceDB.init(getApplicationContext());

		// The server chosen in ServerChangeFragment and this build's version, read by the API
		// tasks and AppVersionFragment.
		AppPreferences preferences = new AppPreferences(this);
		preferences.applyDomain();
		preferences.setAppVersion(BuildConfig.VERSION_NAME);

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}
}
