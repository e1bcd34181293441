package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.SyncItineraryApi;
import uk.co.obsania.solacelivetracking.model.Itinerary;

/** Helpers the country, contact, trip check and itinerary screen tests share. */
public final class TravelSupport
{
	private TravelSupport()
	{
	}

	/** Taps the option of a shown action sheet that reads the given text. */
	public static void tapOption(DialogFragment sheet, String title)
	{
		View option = SettingsSupport.withText(sheet.getView(), title);
		if (option == null)
			throw new AssertionError("no option " + title);
		option.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's itinerary as the itinerary action loads it (SyncItineraryApi against the server). */
	public static List<Itinerary> syncItinerary() throws Exception
	{
		SyncItineraryApi api = new SyncItineraryApi(RuntimeEnvironment.getApplication());
		TestServer.run(api);
		return api.getItinerary();
	}

	/** Types a date and time into the open date dialog and confirms it. */
	public static void enterDate(AppCompatActivity activity, String day, String month, String year, String hour, String minute)
	{
		TestServer.await(() -> true);
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dateInputDialog")).getDialog();
		((EditText) dialog.findViewById(R.id.ddEditText)).setText(day);
		((EditText) dialog.findViewById(R.id.MMEditText)).setText(month);
		((EditText) dialog.findViewById(R.id.yyyyEditText)).setText(year);
		((EditText) dialog.findViewById(R.id.HHEditText)).setText(hour);
		((EditText) dialog.findViewById(R.id.mmEditText)).setText(minute);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> true);
	}

	/** Dates are kept as the wall-clock time the user typed, read as GMT. */
	public static String gmt(Date date)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
