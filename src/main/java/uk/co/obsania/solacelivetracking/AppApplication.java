package uk.co.obsania.solacelivetracking;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.database.RealmConfigProvider;
import app.base.BaseApplication;

public class AppApplication extends BaseApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Set up here, before any activity calls RealmConfigProvider.getConfiguration.
		RealmConfigProvider.init(getApplicationContext());

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}
}
