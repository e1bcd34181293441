package testsupport;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** Helpers the alert screen tests share: sign-in with the app's full sync. */
public final class AlertsSupport
{
	private AlertsSupport()
	{
	}

	/**
	 * Signs in through the app's login call and runs the app's full sync, as the start does. A
	 * device creates Picasso's provider (declared in the manifest) at start; Robolectric only on
	 * demand, so it is created here.
	 */
	public static void signInAndSync(String user, String password) throws Exception
	{
		Robolectric.setupContentProvider(PicassoProvider.class, "uk.co.obsania.solacelivetracking.com.squareup.picasso");
		SettingsSupport.signInAndSync(user, password);
	}
}
