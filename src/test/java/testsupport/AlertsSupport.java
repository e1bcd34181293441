package testsupport;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.sync2.SyncManager;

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
		TestServer.signIn(user, password);
		Exception[] error = new Exception[1];
		boolean[] done = new boolean[1];
		SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
		sync.setListener((manager, e) -> {
			error[0] = e;
			done[0] = true;
		});
		sync.start();
		TestServer.await(() -> done[0]);
		if (error[0] != null)
			throw error[0];
	}
}
