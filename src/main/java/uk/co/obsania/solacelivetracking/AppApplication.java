package uk.co.obsania.solacelivetracking;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.base.BaseApplication;

public class AppApplication extends BaseApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Set up here, before any activity calls SolaceDB.getConfig.
		SolaceDB.init(getApplicationContext());

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
	}
}
