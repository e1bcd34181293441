/*
 * Edits which alert feed categories and risks are selected, loading the current choices from the
 * server and saving changes back. onCreate starts an AlertFiltersApi fetch; when it finishes,
 * onAsyncTaskFinished wraps the results as checkable items, snapshots the checked ids as the saved
 * state and adds an AlertsFragment, which is given this activity as its ItemProvider for the same
 * lists. Saving runs an UpdateFiltersTask, whose success makes its ids the new saved state and
 * sets a result intent with filter counts. Comparing the checked ids with the saved sets drives
 * the back-press warning and the save guards.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.NetworkUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import items.CheckableItem;
import app.dialog.MessageDialog;
import app.selection.AlertsFragment;
import app.selection.FeedCategoryItem;
import app.selection.RiskItem;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.FiltersApi;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.FiltersCount;
import uk.co.obsania.solacelivetracking.model.Risk;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

public class ActivityNotificationFilters extends CustomThemeActivity implements TaskCallback, AlertsFragment.ItemProvider {

	/**
	 * Static, so each onCreate replaces the instance set by any earlier instance of this activity.
	 */
	private static TaskManager taskRunner;

	/**
	 * Null until the fetch succeeds; the menu, hasUnsavedChanges and the id getters all treat null
	 * as not yet loaded.
	 */
	private List<CheckableItem<FeedCategoryItem>> categoryItems = null;
	private List<CheckableItem<RiskItem>> riskItems = null;
	/**
	 * Ids checked at the last successful load or save, compared with the current checks to detect
	 * unsaved changes.
	 */
	private HashSet<UUID> savedCategoryIds = new HashSet<>();
	private HashSet<UUID> savedRiskIds = new HashSet<>();
	private AppMessageStackView messageStackView;
	private LoadingView loadingView;
	private UpdateFiltersTask updateTask;

	/**
	 * Wraps each model in its item type and keeps its checked flag, preserving order; an empty
	 * input gives an empty list.
	 */
	private static List<CheckableItem<FeedCategoryItem>> toCategoryItems(List<CheckableItem<FeedCategory>> items) {
		List<CheckableItem<FeedCategoryItem>> output = new ArrayList<>();
		for(CheckableItem<FeedCategory> item : items)
			output.add(new CheckableItem<>(new FeedCategoryItem(item.first), item.second));
		return output;
	}

	private static List<CheckableItem<RiskItem>> toRiskItems(List<CheckableItem<Risk>> items) {
		List<CheckableItem<RiskItem>> output = new ArrayList<>();
		for(CheckableItem<Risk> item : items)
			output.add(new CheckableItem<>(new RiskItem(item.first), item.second));
		return output;
	}

	@Override
	public List<CheckableItem<FeedCategoryItem>> getCategoryItems() {
		return categoryItems;
	}

	@Override
	public List<CheckableItem<RiskItem>> getRiskItems() {
		return riskItems;
	}

	@Override
	public void onAsyncTaskFinished(CallbackTask task, Exception error) {
		// The fetch is matched by type and the save by identity with updateTask; any other task
		// only refreshes the menu.
		if(task instanceof FiltersApi.AlertFiltersApi) {
			if(error == null) {
				FiltersApi.AlertFiltersApi fetchTask = (FiltersApi.AlertFiltersApi) task;
				categoryItems = toCategoryItems(fetchTask.getCheckedCategories());
				riskItems = toRiskItems(fetchTask.getCheckedRisks());
				// Snapshot taken right after loading, so the loaded state counts as saved and
				// hasUnsavedChanges is false until a check changes.
				savedCategoryIds = getCheckedCategoryIds();
				savedRiskIds = getCheckedRiskIds();
				AlertsFragment fragment = new AlertsFragment(this, true);
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
				loadingView.setVisibility(View.INVISIBLE);
			} else {
				error.printStackTrace();
				// On error the loading view stays with its spinner hidden and its text replaced,
				// and no fragment is added, so the save menu stays hidden.
				loadingView.getProgressBar().setVisibility(View.INVISIBLE);
				loadingView.getTextView().setText("Error loading intelligence filters");
			}
		} else if(task == updateTask) {
			if(error == null) {
				// The ids that were sent become the saved state, not a re-read of the current
				// checks, so a check changed while the update ran still counts as unsaved.
				savedCategoryIds = updateTask.getCategoryIds();
				savedRiskIds = updateTask.getRiskIds();
				// Each count is built from the list size and the number of ids sent: 12 categories
				// with 4 checked give FiltersCount(12, 4).
				FiltersCount categoryFiltersCount = new FiltersCount(categoryItems.size(), updateTask.getCategoryIds().size());
				FiltersCount riskFiltersCount = new FiltersCount(riskItems.size(), updateTask.getRiskIds().size());

				// Report the filter counts to the calling activity.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("categoryFilters", categoryFiltersCount);
				resultIntent.putExtra("riskFilters", riskFiltersCount);
				setResult(android.app.Activity.RESULT_OK, resultIntent);
			}
			// Cleared on success and failure alike so another save can start;
			// invalidateOptionsMenu below brings the save button back.
			updateTask.setCallback(null);
			updateTask = null;
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		// Only asks when checks differ from the saved sets; otherwise leaves with the same exit
		// animation as onDiscardConfirmed.
		if(hasUnsavedChanges()) {
			MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder()
				.setTitle("Unsaved changes")
				.setMessage("Would you like to discard your changes? You will lose unsaved changes.")
				.setNegativeButton("Return")
				.setPositiveButton("Discard")
				.setOnPositiveClick(this::onDiscardConfirmed))
				.show(this);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.hold, R.anim.top_down);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // Saved state is not restored.
		setContentView(R.layout.activity_notification_filters);
		initToolbar();

		if(actionBar != null) {
			actionBar.setTitle("Intelligence filters");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		taskRunner = new TaskManager(this);
		messageStackView = findViewById(R.id.messageStackView);
		loadingView = findViewById(R.id.loadingView);

		taskRunner.setCallback(this);
		taskRunner.startTask(new FiltersApi.AlertFiltersApi(this, true));

		applyThemeColors();

		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save menu is hidden while an update runs or before both lists have loaded; each
		// change to those states calls invalidateOptionsMenu to rebuild it.
		if(updateTask != null || (categoryItems == null) || (riskItems == null))
			return super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.save, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the callback stops the running update from calling back into this destroyed
		// activity; the task's own result display goes through weak references.
		if(updateTask != null) {
			updateTask.setCallback(null);
			updateTask = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.saveButton) {
			saveFilters();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void onDiscardConfirmed(MessageDialog dialog) {
		// Calls the superclass directly, skipping this class's onBackPressed so the
		// unsaved-changes check doesn't open the dialog again.
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.top_down);
	}

	private void saveFilters() {
		// Checks run in this order: an update already running, nothing changed, then no
		// connectivity; only when all pass is a task started, and the menu is rebuilt so the save
		// button hides.
		if(updateTask != null)
			Toast.makeText(this, "Filters are already updating", Toast.LENGTH_SHORT).show();
		else if(!hasUnsavedChanges())
			Toast.makeText(this, "These filters are saved", Toast.LENGTH_SHORT).show();
		else if(!NetworkUtils.isConnected(this))
			Toast.makeText(this, "Not connected to internet", Toast.LENGTH_SHORT).show();
		else {
			updateTask = new UpdateFiltersTask(this, getCheckedCategoryIds(), getCheckedRiskIds(), true);
			updateTask.setCallback(this);
			updateTask.execute();
			invalidateOptionsMenu();
		}
	}

	/**
	 * Returns null before loading, which hasUnsavedChanges avoids by checking the lists first;
	 * UUID.fromString throws IllegalArgumentException if an id isn't in UUID form.
	 */
	private HashSet<UUID> getCheckedCategoryIds() {
		if(categoryItems == null)
			return null;

		HashSet<UUID> ids = new HashSet<>();
		for(CheckableItem<FeedCategoryItem> item : categoryItems) {
			if(item.second)
				ids.add(UUID.fromString(item.first.category.getCategoryId()));
		}
		return ids;
	}

	private HashSet<UUID> getCheckedRiskIds() {
		if(riskItems == null)
			return null;

		HashSet<UUID> ids = new HashSet<>();
		for(CheckableItem<RiskItem> item : riskItems) {
			if(item.second)
				ids.add(UUID.fromString(item.first.risk.getRiskId()));
		}
		return ids;
	}

	private boolean hasUnsavedChanges() {
		// Nothing can have changed before both lists have loaded.
		if(categoryItems == null || riskItems == null)
			return false;
		// HashSet equality ignores order, so checking and then unchecking an item returns to no
		// unsaved changes.
		return !savedCategoryIds.equals(getCheckedCategoryIds()) || !savedRiskIds.equals(getCheckedRiskIds());
	}

	/**
	 * Updates the alert filters and shows the progress in the message stack view.
	 */
	private static class UpdateFiltersTask extends FiltersApi.UpdateAlertFiltersTask {
		/**
		 * Weak references keep this task from holding the activity or its status view alive while
		 * the update runs.
		 */
		private WeakReference<ActivityNotificationFilters> filtersRef;
		private WeakReference<TextView> statusViewRef;

		UpdateFiltersTask(ActivityNotificationFilters filters, HashSet<UUID> categoryIds, HashSet<UUID> riskIds, boolean notification) {
			super(filters, categoryIds, riskIds, notification);
			filtersRef = new WeakReference<>(filters);
		}

		/**
		 * Shows whether the update succeeded, styled as a success or an error,
		 * and removes the status message after a delay.
		 * @see AppMessageStackView
		 * @param error the failure, or null on success
		 */
		private void showResult(Exception error) {
			TextView statusView = statusViewRef.get();
			if (statusView != null) {
				statusView.setText(error == null ? "Intelligence filters updated" : "Failed to update intelligence filters");
				if(error == null)
					AppMessageStackView.applySuccessStyle(statusView);
				else
					AppMessageStackView.applyErrorStyle(statusView);
				// The status message is scheduled for removal, with 3000 as the delay, only while
				// the activity isn't finishing.
				ActivityNotificationFilters filters = filtersRef.get();
				if(filters != null && !filters.isFinishing())
					filters.messageStackView.removeMessage(statusView, 3000);
			}
			// Both references are dropped once the result has been shown.
			statusViewRef = null;
			filtersRef = null;
		}

		@Override
		protected void onCancelled(Exception error) {
			super.onCancelled(error);
			showResult(error);
		}

		@Override
		protected void onPostExecute(Exception error) {
			super.onPostExecute(error);
			showResult(error);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The status message is only shown while the activity isn't finishing; its view is
			// kept so showResult can restyle the same message.
			ActivityNotificationFilters filters = filtersRef.get();
			if(filters != null && !filters.isFinishing())
				statusViewRef = new WeakReference<>(filters.messageStackView.showMessage("Updating intelligence filters"));
		}
	}
}
