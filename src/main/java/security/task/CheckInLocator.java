/*
 * Performs a location-based check-in for an activity. run() first requires fine-location
 * permission and otherwise shows a rationale. With permission, it checks in with a held location,
 * or it asks a LocationTracker for one with a timeout and receives the result through
 * matchesLocation. checkIn needs a network connection and a stored login session, and it sends the
 * user id and location through a CheckInApiAsyncTask. If no session is stored, it opens the login
 * screen instead.
 */
package security.task;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.widget.LinearLayout;
import android.widget.Toast;

import location.LocationTracker;

import io.realm.Realm;

import app.model.LoginSessionSettings;

import app.geofence.NetworkUtils;
import app.geofence.PermissionHelper;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import location.TrackingCallback;

import uk.co.obsania.solacelivetracking.Launcher;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.task.CheckInApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.LoginSession;

/**
 * This takes the information in an {@link Activity} and does a location based check in if all prerequisities are
 * met
 *
 */
public class CheckInLocator implements TrackingCallback, Runnable
{
	private final Activity activity;
	private final LinearLayout layout;
	private final LocationTracker locationClient;
	private Location lastLocation = null;

	public CheckInLocator(Activity activity, LinearLayout layout)
	{
		this.activity = activity;
		this.layout = layout;
		locationClient = new LocationTracker(activity);
	}

	@Override
	public void onError(Exception e)
	{
	}

	public void checkIn(Location location)
	{
		// Without a connection, nothing is sent and only a short toast is shown.
		if(NetworkUtils.isConnected(activity))
		{
            try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
            {
                // Only the first stored session is used. A missing session means there is no user
                // id to send, so the user is sent to log in.
                LoginSessionSettings settings = realm.where(LoginSessionSettings.class).findFirst();
                if (settings != null)
                {
                    LoginSession session = new LoginSession(settings);
                    new CheckInApiAsyncTask(activity, session.getUserId(), location).execute();
                }
                else
                {
                    Launcher.launchLoginScreen(activity, true); //we don't have a user id so we need to log in again
                }
            }
		}
		else
		{
			Toast.makeText(activity, "Can't check in without an Internet connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows an explanationFormat for the permission
	 */
	protected void requestPermission()
	{
		String message = activity.getString(R.string.app_name) + " requires your permission to use your location to Check In";
		// The rationale is shown inside the given layout, and 1 is passed as the request code.
		PermissionHelper.showRationaleForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, message, layout, 1);
	}

	@Override
	public boolean matchesLocation(Location location)
	{
		// Any location delivered by the tracker triggers a check-in, and returning true reports it
		// as accepted.
		checkIn(location);
		return true;
	}

	@Override
	public void run()
	{
		if(PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			if (lastLocation != null)
			{
				checkIn(lastLocation);
			}
			else
			{
				// The locator itself is the callback, so a location delivered within 10000 ms
				// leads to checkIn through matchesLocation.
				locationClient.requestWithTimeout(this, 10000);
			}
		}
		else
		{
			requestPermission();
		}
	}
}
