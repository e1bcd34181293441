package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.CodeRecord;
import app.sync2.SyncManager;
import io.realm.Realm;
import io.realm.RealmModel;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

/** Helpers the settings and filter screen tests share: sign-in with sync, the server's record, list taps. */
public final class SettingsSupport
{
	public static final String BEN = "ben.okafor@example.com";
	public static final String BEN_PASSWORD = "Secur3Pass";
	private static final String SCHEDULED = "c3454266-171c-45ca-82f7-c1e7bf63966e";
	private static final String IN_COUNTRY = "7b44da94-deb5-42d9-a781-12a100e74be8";

	private SettingsSupport()
	{
	}

	/** Signs in through the app's login call and runs the app's full sync, as the start does. */
	public static void signInAndSync(String user, String password) throws Exception
	{
		TestServer.signIn(user, password);
		sync();
	}

	/** Runs the app's full sync (SyncManager) and throws the error it reports. */
	public static void sync() throws Exception
	{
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

	public static JsonObject serverUser(String username)
	{
		return TestServer.start().store.find("users", "username", username);
	}

	/** Puts the server's record of the user back as it was, for the tests that run after. */
	public static void restore(JsonObject user, JsonObject before)
	{
		for (String key : new HashSet<>(user.keySet()))
			user.remove(key);
		for (Map.Entry<String, JsonElement> e : before.entrySet())
			user.add(e.getKey(), e.getValue());
	}

	public static Set<String> serverFilter(JsonObject user, String scope, String key)
	{
		Set<String> ids = new HashSet<>();
		JsonObject filters = user.getAsJsonObject("filters").getAsJsonObject(scope);
		if (filters.has(key))
			for (JsonElement e : filters.getAsJsonArray(key))
				ids.add(e.getAsString());
		return ids;
	}

	public static <T extends RealmModel> long stored(Class<T> type)
	{
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			return realm.where(type).findAll().size();
		}
	}

	/** The stored location types, less the two the app keeps to itself. */
	public static Set<String> locationTypesTheServerKeeps()
	{
		Set<String> local = new HashSet<>();
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			for (CodeRecord code : realm.where(CodeRecord.class).findAll())
				local.add(code.getCode().toLowerCase());
		}
		local.remove(SCHEDULED);
		local.remove(IN_COUNTRY);
		return local;
	}

	public static void idle()
	{
		TestServer.await(() -> true);
	}

	/** A GPS fix at the given place, as the platform LocationManager delivers it, then the app's answer to it. */
	public static void moveTo(double latitude, double longitude)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/**
	 * A finger's tap at the middle of the view's place on the activity's window, once laid out and
	 * scrolled into sight: whatever is drawn on top there takes it, as on a device.
	 */
	public static void touch(Activity activity, View view)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lists answer a tap once its pressed state has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getPressedStateDuration()));
	}

	/** Types as a user does: a touch on the field, then the text into the field that the touch focused. */
	public static void type(Activity activity, View field, String text)
	{
		touch(activity, field);
		View focused = field.findFocus();
		if (focused == null)
			throw new AssertionError("The touch did not reach the field");
		((TextView) focused).setText(text);
		idle();
	}

	public static View topFragmentView(FragmentActivity activity)
	{
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		return fragments.get(fragments.size() - 1).getView();
	}

	public static <T extends View> T find(View root, Class<T> type)
	{
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first text view under root that shows the text, or null. */
	public static View withText(View root, String text)
	{
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static boolean hasText(View view, String text)
	{
		return withText(view, text) != null;
	}

	public static View rowWithText(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (hasText(row, text))
				return row;
		}
		return null;
	}

	/** A tap on the list row that shows the text. */
	public static void tapRow(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (hasText(row, text))
			{
				if (row.hasOnClickListeners())
					row.performClick();
				else
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("No row " + text);
	}

	/** A tap on the first row of the recycler view that a screen shows. */
	public static void tapFirstRow(View screen)
	{
		// The screen may add its list once its data has loaded.
		RecyclerView[] list = new RecyclerView[1];
		TestServer.await(() -> (list[0] = find(screen, RecyclerView.class)) != null && list[0].getAdapter() != null && list[0].getChildCount() > 0);
		list[0].getChildAt(0).performClick();
		idle();
	}
}
