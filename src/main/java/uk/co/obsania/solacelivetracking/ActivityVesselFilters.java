/*
 * Lets the user choose which vessels to filter on, stored as local Realm records and sent to the
 * server. loadFilters lists every stored vessel and checks those that have a saved identity. On
 * back, the checked ids are read from the VesselSelectFragment, copied onto vesselItems and
 * compared with savedVesselIds. A difference makes saveFilters replace the local records and start
 * a PUT on the static taskManager, and onAsyncTaskFinished closes the screen when it ends. onStart
 * and onStop pass the task's callback from one activity instance to the next.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;

import app.model.LoginSessionSettings;
import app.model.VesselDetails;
import app.model.VesselIdentity;
import app.selection.VesselSelectFragment;
import app.selection.VesselItem;

import items.CheckableItem;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

import org.json.JSONArray;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Vessel;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppCenteredMessageStackView;

public class ActivityVesselFilters extends CustomThemeActivity implements TaskCallback
{
	private AppCenteredMessageStackView messageStack;

	private ArrayList<CheckableItem<VesselItem>> vesselItems = new ArrayList<>();
	/**
	 * Baseline for hasChanges, kept in the order the saved identities were read.
	 */
	private ArrayList<String> savedVesselIds = new ArrayList<>();
	private TextView statusText = null;

	/**
	 * Static and shared across instances, so a save in flight survives a recreation.
	 */
	private static TaskManager taskManager;

	private static class UpdateVesselsTask extends SolaceApiTask
	{
		/**
		 * Builds a PUT with the user id in the query and the vessel ids as a JSON array. An empty
		 * list gives []. saveFilters always passes a list here.
		 */
		public UpdateVesselsTask(Context context, String userId, List<String> vesselIds)
		{
			super(context,  "internal/updateUserVessels", String.format("userId=%s", userId));

			JSONArray jsonBody = new JSONArray();

			for(int i = 0; i < vesselIds.size(); i++)
			{
				jsonBody.put(vesselIds.get(i));
			}

			setHttpMethod(HttpTask.HttpMethod.PUT);
			setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(jsonBody), "application/json"));
		}
	}

	private void loadFilters()
	{
		// Closed by try-with-resources; a Realm error is only logged.
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			{
				RealmResults<VesselDetails> vesselDetails = realm.where(VesselDetails.class).findAll();

				for(VesselDetails vessel : vesselDetails)
				{
					// Every vessel starts unchecked.
					vesselItems.add(new CheckableItem<>(new VesselItem(new Vessel(vessel)), Boolean.FALSE));
				}
			}

			{
				RealmResults<VesselIdentity> savedVessels = realm.where(VesselIdentity.class).findAll();

				for(VesselIdentity vessel : savedVessels)
				{
					// The first match wins. Saved ids with no listed vessel are ignored and left
					// out of the baseline.
					for(CheckableItem<VesselItem> it : vesselItems)
					{
						if(it.first.vessel.getVesselId().equals(vessel.getVesselId()))
						{
							it.second = true;
							savedVesselIds.add(vessel.getVesselId());
							break;
						}
					}
				}
			}
		}
		catch(RealmException | RealmFileException e)
		{
			e.printStackTrace();
		}
	}

	private boolean hasChanges()
	{
		ArrayList<String> selectedVessels = new ArrayList<>();

		for (CheckableItem<VesselItem> item : vesselItems)
		{
			if (item.second)
			{
				selectedVessels.add(item.first.vessel.getVesselId());
			}
		}

		// List.equals compares element by element in order. selectedVessels follows the order of
		// vesselItems, while savedVesselIds follows the order of the saved records, so the same
		// ids in a different order compare unequal: saved [v2, v1] against selected [v1, v2] gives
		// true.
		return !savedVesselIds.equals(selectedVessels);
	}

	private static void clearSavedVessels(Realm realm)
	{
		realm.where(VesselIdentity.class).findAll().deleteAllFromRealm();
	}

	private static void saveVessel(String vesselId, Realm realm)
	{
		VesselIdentity vessel = new VesselIdentity(vesselId);
		realm.copyToRealmOrUpdate(vessel);
	}

	private void saveFilters()
	{
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// Only one save runs at a time; otherwise a toast is shown and the screen stays open.
			if(taskManager.isTaskRunning())
			{
				Toast.makeText(this, "Map filters are already saving...", Toast.LENGTH_SHORT).show();
			}
			else
			{
				statusText = messageStack.showMessage("Updating vessel filters...");

				// Clear existing saved vessels and then save the new list and sync it with server at same time
				realm.executeTransaction(ActivityVesselFilters::clearSavedVessels);

				// The local records are replaced before the request is sent, so they keep the new
				// choice even if the server update fails.
				ArrayList<String> vesselIds = new ArrayList<>();

				for(CheckableItem<VesselItem> it : vesselItems)
				{
					if(it.second)
					{
						String vesselId = it.first.vessel.getVesselId();
						vesselIds.add(vesselId);
						// Each checked vessel is written in its own transaction.
						realm.executeTransaction(_realm -> saveVessel(vesselId, _realm));
					}
				}

				// With no session, the query reads "userId=null".
				String userId = LoginSessionSettings.getSessionUuid() == null ? null : LoginSessionSettings.getSessionUuid().toString();
				CallbackTask task = new UpdateVesselsTask(this, userId, vesselIds);
				task.setCallback(this);
				taskManager.startTask(task);
			}
		}
		catch(RealmException | RealmFileException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_filters);
		initToolbar();

		if(actionBar != null)
		{
			actionBar.setTitle("Vessel Filters");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		applyThemeColors();

		if(savedInstanceState == null)
		{
			// The fragment is added only on first creation; a recreation restores the existing
			// one.
			getSupportFragmentManager().beginTransaction().add(R.id.container, new VesselSelectFragment()).commit();
		}

		messageStack = findViewById(R.id.messageStackView);
		if(taskManager == null)
		{
			// Created once per process from the application context.
			taskManager = new TaskManager(getApplicationContext());
		}

		// Reloads the checks from Realm on each creation, so unsaved edits are not kept.
		loadFilters();
	}

	@Override
	protected void applyThemeColors()
	{
		super.applyThemeColors();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Reattaching lets a save started by an earlier instance report here, and its status is
		// shown again.
		taskManager.setCallback(this);

		if(taskManager.isTaskRunning())
		{
			statusText = messageStack.showMessage("Updating vessel type filters...");
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Detached while stopped, and the status message is removed at once.
		taskManager.setCallback(null);

		if(statusText != null)
		{
			messageStack.removeMessage(statusText, 0);
		}
	}

	@Override
	public void onAsyncTaskFinished(CallbackTask asyncTask, Exception ex)
	{
		Toast toast;

		if(ex != null)
		{
			ex.printStackTrace();

			// On failure, the status line turns red with an error text before it is removed.
			statusText.setText("Failed to update filters");
			statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.red));

			toast = Toast.makeText(this, "Failed to update filters", Toast.LENGTH_SHORT);
		}
		else
		{
			toast = Toast.makeText(this, "Vessel filters updated", Toast.LENGTH_SHORT);
		}

		toast.show();

		messageStack.removeMessage(statusText, 3000);

		statusText = null;

		// Closes the screen on success or failure, bypassing the comparison in onBackPressed.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// The user checks the vessels in VesselSelectFragment; its choice is what gets compared and saved.
		ArrayList<String> checkedIds = ((VesselSelectFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getSelectedData().get(0);
		// Overwrites every item's flag from the fragment's first selected list, so a vessel
		// missing from that list becomes unchecked.
		for(CheckableItem<VesselItem> it : vesselItems)
			it.second = checkedIds.contains(it.first.vessel.getVesselId());

		// An unchanged selection closes the screen now; a changed one waits for the save to
		// finish.
		if(hasChanges())
		{
			saveFilters();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
