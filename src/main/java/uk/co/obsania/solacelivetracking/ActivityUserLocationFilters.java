/*
 * Lets the user choose which location types to filter on, and keeps the choice both in local Realm
 * records and on the server. onCreate adds the selection fragment, and getItems, from the
 * ItemProvider interface, hands out the same locationTypeItems list that loadFilters fills with
 * every stored type, checking the ones saved earlier. Pressing back compares the checked set with
 * savedLocationTypeIds. When they differ, saveFilters rewrites the local records and starts a PUT
 * on the static taskManager, and onAsyncTaskFinished closes the screen when it ends. onStart and
 * onStop attach and detach this activity as the task's callback, so a save that outlives one
 * instance reports to the next.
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
import java.util.Collections;
import java.util.List;

import app.model.CodeRecord;
import app.model.LoginSessionSettings;
import app.model.UserLocationType2;
import app.selection.ItemSelectFragment;
import app.selection.LocationTypeItem;

import items.CheckableItem;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

import org.json.JSONArray;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.LocationType;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppCenteredMessageStackView;

public class ActivityUserLocationFilters extends CustomThemeActivity implements ItemSelectFragment.ItemProvider, TaskCallback
{
	private AppCenteredMessageStackView messageStack;

	/**
	 * One entry per stored location type: first is the item and second is its checked flag, which
	 * hasChanges and saveFilters read.
	 */
	private ArrayList<CheckableItem<LocationTypeItem>> locationTypeItems = new ArrayList<>();
	/**
	 * The ids that were checked when the screen loaded, used as the baseline in hasChanges. Only
	 * saved codes that matched a listed type are added.
	 */
	private ArrayList<String> savedLocationTypeIds = new ArrayList<>();
	private TextView statusText = null;

	/**
	 * Static, so a save started before a recreation is still seen as running by the next instance.
	 */
	private static TaskManager taskManager;

	private static class UpdateLocationTypesTask extends SolaceApiTask
	{
		/**
		 * Builds a PUT with the user id in the query and the ids as a JSON array body, for example
		 * ["a","b"] for two ids, or [] for an empty list.
		 */
		public UpdateLocationTypesTask(Context context, String userId, List<String> userLocationTypeIds)
		{
			super(context,  "internal/updateUserUserLocationTypes", String.format("userId=%s", userId));

			JSONArray jsonBody = new JSONArray();

			if(userLocationTypeIds != null)
			{
				for(int i = 0; i < userLocationTypeIds.size(); i++)
				{
					jsonBody.put(userLocationTypeIds.get(i));
				}
			}
			else
			{
				jsonBody.put("");
			}

			setHttpMethod(HttpTask.HttpMethod.PUT);
			setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(jsonBody), "application/json"));
		}
	}

	private void loadFilters()
	{
		// The Realm instance is closed by try-with-resources. A Realm error is only logged, and
		// the items added before it stay in the list.
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			{
				RealmResults<UserLocationType2> userLocationTypes = realm.where(UserLocationType2.class).findAll();

				for(UserLocationType2 userLocationType : userLocationTypes)
				{
					// Every type starts unchecked, and the next block checks the saved ones.
					locationTypeItems.add(new CheckableItem<>(new LocationTypeItem(new LocationType(userLocationType)), Boolean.FALSE));
				}
			}

			{
				RealmResults<CodeRecord> savedLocationTypes = realm.where(CodeRecord.class).findAll();

				for(CodeRecord codeRecord : savedLocationTypes)
				{
					// Each saved code is matched against the items, and the break stops at the
					// first match. A code that matches no listed type is dropped from both the
					// checks and the baseline: with saved codes {a, z} and listed types {a, b}, a
					// is checked, z is ignored, and the baseline is [a].
					for(CheckableItem<LocationTypeItem> it : locationTypeItems)
					{
						if(it.first.locationType.getUserLocationTypeId().equals(codeRecord.getCode()))
						{
							it.second = true;
							savedLocationTypeIds.add(codeRecord.getCode());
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

	@Override
	public List<CheckableItem<LocationTypeItem>> getItems()
	{
		// Returns the live list, not a copy, so flags changed through it are what hasChanges and
		// saveFilters see.
		return locationTypeItems;
	}

	private boolean hasChanges()
	{
		ArrayList<String> selectedLocationTypes = new ArrayList<>();

		for (CheckableItem<LocationTypeItem> item : locationTypeItems)
		{
			if (item.second)
			{
				selectedLocationTypes.add(item.first.locationType.getUserLocationTypeId());
			}
		}

		// Both lists are sorted so that order doesn't count: saved [b, a] and selected [a, b] both
		// become [a, b], so no change is reported.
		Collections.sort(selectedLocationTypes);
		Collections.sort(savedLocationTypeIds);

		return !savedLocationTypeIds.equals(selectedLocationTypes);
	}

	private static void clearSavedLocationTypes(Realm realm)
	{
		realm.where(CodeRecord.class).findAll().deleteAllFromRealm();
	}

	private static void saveLocationType(String userLocationTypeId, Realm realm)
	{
		CodeRecord userLocationType = new CodeRecord(userLocationTypeId);
		realm.copyToRealmOrUpdate(userLocationType);
	}

	private void saveFilters()
	{
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// Only one update runs at a time. A second back press while saving just shows a toast
			// and leaves the screen open.
			if(taskManager.isTaskRunning())
			{
				Toast.makeText(this, "Map filters are already saving...", Toast.LENGTH_SHORT).show();
			}
			else
			{
				statusText = messageStack.showMessage("Updating map filters...");

				// Clear existing saved location types and then save the new list and sync it with server at same time
				realm.executeTransaction(ActivityUserLocationFilters::clearSavedLocationTypes);

				// The local records were cleared and are rewritten before the request is sent, so
				// they hold the new choice even if the server update later fails.
				ArrayList<String> locationTypes = new ArrayList<>();
				ArrayList<String> savedLocationTypes = new ArrayList<>();

				for(CheckableItem<LocationTypeItem> it : locationTypeItems)
				{
					if(it.second)
					{
						String locationType = it.first.locationType.getUserLocationTypeId();

						// These two location types are stored locally but not sent to the server
						if(!locationType.equals("c3454266-171c-45ca-82f7-c1e7bf63966e") && !locationType.equals("7b44da94-deB5-42d9-a781-12a100e74be8"))
						{
							locationTypes.add(locationType);
						}

						savedLocationTypes.add(locationType);
						// Each checked id is written in its own transaction.
						realm.executeTransaction(_realm -> saveLocationType(locationType, _realm));
					}
				}

				// With no session the id is null, and String.format writes it as "userId=null".
				String userId = LoginSessionSettings.getSessionUuid() == null ? null : LoginSessionSettings.getSessionUuid().toString();
				CallbackTask task = new UpdateLocationTypesTask(this, userId, locationTypes);
				task.setCallback(this);
				// The result arrives in onAsyncTaskFinished, through whichever activity is
				// attached as the callback at that time.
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
			actionBar.setTitle("Location Filters");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		applyThemeColors();

		if(savedInstanceState == null)
		{
			// The fragment is added only on first creation; after a recreation the fragment
			// manager restores the existing one.
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ItemSelectFragment()).commit();
		}

		messageStack = findViewById(R.id.messageStackView);
		// Created once per process from the application context, so it holds no reference to this
		// activity.
		if(taskManager == null)
		{
			taskManager = new TaskManager(getApplicationContext());
		}

		// Runs on each creation with fresh lists, so a recreated screen reloads its checks from
		// Realm rather than keeping unsaved edits.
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

		// Reattaching lets a task started by an earlier instance report here, and its status
		// message is shown again while it runs.
		taskManager.setCallback(this);

		if(taskManager.isTaskRunning())
		{
			statusText = messageStack.showMessage("Updating location type filters...");
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Detached while stopped so a finished task doesn't call into a hidden activity. The
		// status message is removed at once.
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

		// On failure, the status line turns red and shows an error text before it is removed.
		if(ex != null)
		{
			ex.printStackTrace();

			statusText.setText("Failed to update filters");
			statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.red));

			toast = Toast.makeText(this, "Failed to update filters", Toast.LENGTH_SHORT);
		}
		else
		{
			toast = Toast.makeText(this, "Location type filters updated", Toast.LENGTH_SHORT);
		}

		toast.show();

		// Removed with a delay of 3000, compared with 0 in onStop, so the result stays visible for
		// a while.
		messageStack.removeMessage(statusText, 3000);

		statusText = null;

		// Calls the superclass back handling directly, skipping hasChanges, so the screen closes
		// whether the save succeeded or failed.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// An unchanged selection closes the screen at once; a changed one keeps it open until the
		// save finishes.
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
