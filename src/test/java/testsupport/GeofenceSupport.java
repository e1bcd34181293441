package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
}
