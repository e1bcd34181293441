package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import stubserver.Store;

/**
 * Shared by the geofencing tests: a geofence of the signed-in customer, and finding and clicking
 * the rows and views of the app's screens.
 */
public final class GeofenceSupport
{
	private GeofenceSupport()
	{
	}

	static final String CUSTOMER = "5b1c2e8a-7d3f-4a6b-9c21-0e4f8a7d6b31";

	/** A geofence of the signed-in customer made for one test, so tests leave each other's alone. */
	public static JsonObject addFence(String name)
	{
		JsonObject f = new JsonObject();
		f.addProperty("id", UUID.randomUUID().toString());
		f.addProperty("customerId", CUSTOMER);
		f.addProperty("name", name);
		f.addProperty("dateCreated", Store.iso(new Date()));
		for (String flag : new String[]{"notifyOnEntry", "notifyOnExit", "isActive", "notifyAdmin", "notifyUser"})
			f.addProperty(flag, true);
		f.addProperty("isAllUsers", false);
		f.addProperty("isArchived", false);
		f.addProperty("userNotificationText", "You #EventType# #GeofenceName#");
		f.addProperty("adminNotificationText", "#UserName# #EventType# #LocationName#");
		TestServer.start().store.list("geofences").add(f);
		return f;
	}

	/** Runs the main looper on for a while, so layout passes and page changes happen. */
	public static void settle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type)
	{
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** The row view at a position, after laying the list out tall enough to hold every row. */
	public static View row(RecyclerView list, int position)
	{
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The position of the row whose text view shows the text, else -1. */
	public static int position(RecyclerView list, int textViewId, String text)
	{
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
		for (int i = 0; i < count; i++)
			if (text.equals(((TextView) row(list, i).findViewById(textViewId)).getText().toString()))
				return i;
		return -1;
	}

	/** Clicks the view under root that shows the text. */
	public static void click(View root, String text)
	{
		View view = SettingsSupport.withText(root, text);
		if (view == null)
			throw new AssertionError("no view shows " + text);
		view.performClick();
		settle();
	}

	/** The names shown in one text view of every row. */
	public static java.util.List<String> texts(RecyclerView list, int textViewId)
	{
		java.util.List<String> out = new java.util.ArrayList<>();
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
		for (int i = 0; i < count; i++)
			out.add(((TextView) row(list, i).findViewById(textViewId)).getText().toString());
		return out;
	}

	/**
	 * Swipes the page up on the activity's window, as a finger does, until the list holds the rows:
	 * at the page's end it waits for the next page that the scroll asks the server for.
	 */
	public static void swipeUntil(Activity activity, NestedScrollView page, RecyclerView list, int rows)
	{
		for (int i = 0; i < 40 && list.getAdapter().getItemCount() < rows; i++)
		{
			int before = list.getAdapter().getItemCount();
			int[] at = new int[2];
			page.getLocationInWindow(at);
			float x = at[0] + page.getWidth() / 2f, from = at[1] + page.getHeight() * 0.8f, to = at[1] + page.getHeight() * 0.2f;
			long now = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int step = 1; step <= 10; step++)
				activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, to, 0));
			settle();
			TestServer.await(() -> page.canScrollVertically(1) || list.getAdapter().getItemCount() > before);
		}
	}
}
