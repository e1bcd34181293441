/*
 * Shows one received message, fetched by the id in the launching intent, and lets the user reply
 * by tapping one of its preset response options. onCreate calls loadMessage, which queues a
 * callback on TokenManager and runs a token refresh. That callback starts a MessageApiSyncTask on
 * taskRunner, whose result returns through onAsyncTaskFinished to bind the text and build one
 * tappable view per option. Picking an option swaps the options for a sent bubble and status
 * label, posts the choice after another token refresh, and adds a change-reply view that restores
 * the options.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.NetworkUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;

import app.model.LoginSessionSettings;
import app.model.User2;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import security.task.CheckInLocator;

import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.task.MessageApiSyncTask;
import uk.co.obsania.solacelivetracking.api.task.MessageResponseApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.model.messaging.ReceivedMessage;
import uk.co.obsania.solacelivetracking.model.messaging.ReceivedMessageResponseOption;

public class ActivityMessageDetail extends CustomThemeActivity implements TaskCallback {

	private static final String TAG = ActivityMessageDetail.class.getSimpleName();
	private static final String EXTRA_MESSAGE_ID = "com.solaceglobal.messageId";

	private BroadcastReceiver responseReceiver = null;
	private TaskManager taskRunner;
	private MessageApiSyncTask syncTask = null;
	private ReceivedMessage message = null;
	private LinearLayout responseContainer;
	private TextView messageTextView;
	private TextView customerNameView;
	private TextView customerProfileView;
	private TextView messageCustomerNameView;
	private TextView messageCustomerProfileView;
	private LoadingView loadingView;
	/**
	 * Number of children responseContainer has from the layout itself, recorded in onCreate; every
	 * view this class adds is appended after them, so each removal starts at this index.
	 */
	private int baseChildCount = 0;

	/**
	 * The error check comes before the type check, so an error from any task on taskRunner is
	 * reported as a failed message load; only a successful MessageApiSyncTask goes on to
	 * onMessageSynced.
	 */
	@Override
	public void onAsyncTaskFinished(CallbackTask task, Exception error) {
		// Failures hide the loading view and show a short message.
		if(error != null) {
			error.printStackTrace();
			loadingView.setVisibility(View.GONE);
			Toast.makeText(this, "Failed to load message.", Toast.LENGTH_SHORT).show();
			return;
		}
		if(task instanceof MessageApiSyncTask)
			onMessageSynced((MessageApiSyncTask) task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);

		bindViews();
		initToolbar();
		applyThemeColors();

		// Must run after setContentView and bindViews, and before any option views exist, so the
		// count covers only the children inflated from the layout.
		baseChildCount = responseContainer.getChildCount();
		taskRunner = new TaskManager(this);

		if (actionBar != null) {
			actionBar.setTitle("Message");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The empty listener makes the loading view clickable, so taps on it are consumed rather
		// than passed to the views beneath it.
		loadingView.setOnClickListener(ActivityMessageDetail::onLoadingClick);

		// 0 is the default when the extra is missing, so both a missing id and an id of 0 throw
		// IllegalStateException.
		int messageId = getIntent().getIntExtra(EXTRA_MESSAGE_ID, 0);
		if(messageId == 0)
			throw new IllegalStateException("Invalid message ID: " + EXTRA_MESSAGE_ID);
		loadMessage(messageId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(syncTask != null) {
			syncTask.setCallback(null);
			syncTask = null;
		}
	}

	private void bindViews() {
		responseContainer = (LinearLayout) findViewById(R.id.linearLayout);
		messageTextView = (TextView) findViewById(R.id.receivedMessageTextView);
		customerNameView = (TextView) findViewById(R.id.customerNameTextView);
		customerProfileView = (TextView) findViewById(R.id.customerNameProfileTextView);
		messageCustomerNameView = (TextView) findViewById(R.id.receivedMessageCustomerNameTextView);
		messageCustomerProfileView = (TextView) findViewById(R.id.receivedMessageCustomerNameProfileTextView);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
	}

	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adds 0.5 before the int cast to round to the nearest pixel: with density 2.75, 10 dp
		// gives 27.5 + 0.5 = 28.0, so 28 px.
		return (int)(dp * density + 0.5f);
	}

	/**
	 * Removes everything after the layout's own children, whether earlier option views or a sent
	 * reply with its label, status and change-reply view, then appends one view per response. Each
	 * option view receives the total response count as removeCount, which is how many views
	 * selectResponseOption removes when that option is tapped. Requires message to be non-null.
	 */
	private void refreshResponseOptions() {
		int removeCount = responseContainer.getChildCount() - baseChildCount;
		responseContainer.removeViews(baseChildCount, removeCount);

		for(int i = 0;i < message.getResponses().size();i++)
			responseContainer.addView(createResponseOptionView(this, message.getResponses().size(), message.getResponses().get(i)));
	}

	private TextView createChangeReplyView() {
		TextView view = new TextView(this);
		view.setText(R.string.message_options_changereply);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(70), 0, 0, dpToPx(10));
		view.setLayoutParams(params);
		view.setBackground(ContextCompat.getDrawable(this, R.drawable.receivedmessage_responseoption));
		view.setPadding(dpToPx(30), dpToPx(15), dpToPx(30), dpToPx(15));
		view.setClickable(true);
		view.setOnClickListener(v -> onChangeReplyClicked(v));
		return view;
	}

	/**
	 * The activity and removeCount are captured by the click listener and passed on to
	 * selectResponseOption; the view itself is built with this, and the activity is only
	 * forwarded.
	 */
	private TextView createResponseOptionView(Activity activity, int removeCount, ReceivedMessageResponseOption option) {
		TextView view = new TextView(this);
		view.setText(option.getResponse());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(70), 0, 0, dpToPx(10));
		view.setLayoutParams(params);
		view.setBackground(ContextCompat.getDrawable(this, R.drawable.receivedmessage_responseoption));
		view.setPadding(dpToPx(30), dpToPx(15), dpToPx(30), dpToPx(15));
		view.setClickable(true);
		view.setOnClickListener(v -> onResponseOptionClicked(activity, removeCount, option, v));
		return view;
	}

	/**
	 * The lint suppression covers Gravity.RIGHT being used instead of END, so this view and the
	 * two below stay on the right even in right-to-left layouts.
	 */
	@SuppressLint("RtlHardcoded")
	private TextView createSentMessageView(String text) {
		TextView view = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(70), 0, dpToPx(5), dpToPx(5));
		params.weight = 1;
		params.gravity = Gravity.RIGHT;
		view.setLayoutParams(params);
		view.setBackground(ContextCompat.getDrawable(this, R.drawable.sentmessage));
		view.setPadding(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));
		view.setTextColor(Color.WHITE);
		view.setText(text);
		return view;
	}

	@SuppressLint("RtlHardcoded")
	private TextView createSenderLabel() {
		TextView view = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(80), 0, dpToPx(80), dpToPx(5));
		params.weight = 1;
		params.gravity = Gravity.RIGHT;
		view.setLayoutParams(params);
		view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		view.setTextColor(Color.GRAY);
		view.setText(R.string.message_sender_currentuser);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		return view;
	}

	@SuppressLint("RtlHardcoded")
	private TextView createStatusView() {
		TextView view = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dpToPx(80), 0, dpToPx(20), dpToPx(5));
		params.weight = 1;
		params.gravity = Gravity.RIGHT;
		view.setLayoutParams(params);
		view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		view.setTextColor(Color.GRAY);
		view.setText(R.string.message_status_sending);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		return view;
	}

	private LinearLayout createAvatarLayout() {
		LinearLayout avatar = new LinearLayout(this);
		LinearLayout.LayoutParams avatarParms = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
		avatarParms.setMargins(0, 0, dpToPx(20), dpToPx(5));
		avatar.setLayoutParams(avatarParms);
		avatar.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow));
		return avatar;
	}

	/**
	 * The regex keeps the first letter of the first word and the first letter of the last word:
	 * "Main Office" becomes "MO". A name that doesn't match, such as a single word or a last word
	 * of one letter, is left unchanged by replaceAll and shown in full. A null person leaves the
	 * text empty.
	 */
	private TextView createInitialsView(Person person) {
		TextView view = new TextView(this);
		if(person != null)
			view.setText(person.getNameOrDefault("").replaceAll("^\\s*([a-zA-Z]).*\\s+([a-zA-Z])\\S+$", "$1$2"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}

	private void loadMessage(int messageId) {
		// Without connectivity only a toast is shown and the loading view stays on screen;
		// loadMessage is only called from onCreate, so the load is not attempted again.
		if(!NetworkUtils.isConnected(this)) {
			Toast.makeText(this, "Failed to load message, no Internet connectivity.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Set before the token refresh so the sync task started from onMessageTokenRefreshed
		// reports back to onAsyncTaskFinished.
		taskRunner.setCallback(this);

		TokenManager tokenManager = TokenManager.getInstance(this);
		// The queued lambda receives the refresh error or null, which onMessageTokenRefreshed uses
		// to decide whether to start the sync.
		tokenManager.addToQueue(error -> onMessageTokenRefreshed(messageId, error));
		tokenManager.runTokenRefresh();
	}

	private void onChangeReplyClicked(View view) {
		try {
			refreshResponseOptions();
		} catch (Exception ex) {
			Log.e(TAG, "Unable to add response options: " + ex.getMessage());
		}
	}

	private static void onLoadingClick(View view) {
		// Does nothing.
	}

	private void onMessageSynced(MessageApiSyncTask task) {
		// A null message returns early, so the loading view stays visible and no options are
		// built.
		message = task.GetMessage();
		if(message == null)
			return;

		bindMessage(message);
		refreshResponseOptions();
		loadingView.setVisibility(View.GONE);
	}

	private void bindMessage(ReceivedMessage message) {
		messageTextView.setText(String.format("%s\n\n%s", message.getTitle(), message.getBody()));
		customerNameView.setText(message.getCustomerName());
		// Same initials regex as createInitialsView; a null customer name would throw
		// NullPointerException here.
		customerProfileView.setText(message.getCustomerName().replaceAll("^\\s*([a-zA-Z]).*\\s+([a-zA-Z])\\S+$", "$1$2"));
		messageCustomerNameView.setText(message.getCustomerName());
		messageCustomerProfileView.setText(message.getCustomerName().replaceAll("^\\s*([a-zA-Z]).*\\s+([a-zA-Z])\\S+$", "$1$2"));
	}

	private void onMessageTokenRefreshed(int messageId, Exception error) {
		if(error == null) {
			// On a token error only a toast is shown; the loading view remains.
			taskRunner.startTask(new MessageApiSyncTask(this, messageId));
		} else
			Toast.makeText(this, "Failed to load message.", Toast.LENGTH_SHORT).show();
	}

	private void onResponseOptionClicked(Activity activity, int removeCount, ReceivedMessageResponseOption option, View view) {
		try {
			selectResponseOption(activity, removeCount, option);
		} catch (Exception ex) {
			Log.e(TAG, "Unable to select response: " + ex.getMessage());
		}
	}

	private void selectResponseOption(Activity activity, int removeCount, ReceivedMessageResponseOption option) {
		Log.d(TAG, "Option selected");
		// Removes exactly the removeCount option views that refreshResponseOptions appended after
		// the layout's children.
		responseContainer.removeViews(baseChildCount, removeCount);

		/**
		 * Set up the response bubble, initials of the sender, and status label.
		 * 3 elements: layout, avatar, and status.
		 */
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout avatar = createAvatarLayout();
		TextView status = createStatusView();
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(createSentMessageView(option.getResponse()));
		// loadCurrentPerson reads the first User2 from the local Realm; with no stored user the
		// avatar gets no initials.
		avatar.addView(createInitialsView(loadCurrentPerson()));
		layout.addView(avatar);
		/**
		 * Add the response to the response container.
		 */
		responseContainer.addView(createSenderLabel());
		responseContainer.addView(layout);
		responseContainer.addView(status);

		/**
		 * Skip this if no connectivity.
		 */
		if(NetworkUtils.isConnected(activity)) {
			/**
			 * Post the response.
			 */
			TokenManager tokenManager = TokenManager.getInstance(activity);
			// The status view is passed along so the callback can change it once the token refresh
			// finishes; the change-reply view below is added right away, before that.
			tokenManager.addToQueue(error -> onCheckInTokenRefreshed(option, activity, status, error));
			tokenManager.runTokenRefresh();
		} else {
			// Without connectivity nothing is posted and the status goes straight to failed;
			// change reply restores the options so one can be picked again.
			status.setText(R.string.message_status_failed);
		}
		responseContainer.addView(createChangeReplyView());
	}

	private void onCheckInTokenRefreshed(ReceivedMessageResponseOption option, Activity activity, TextView status, Exception error) {
		if(error == null) {
			if(option.getShareLocation()) {
				/**
				 * Check the current location.
				 */
				new CheckInLocator(this, responseContainer).run();
			}
			// Reads message, which is set by onMessageSynced before any option view exists, so it
			// is non-null by the time an option can be tapped.
			String sessionId = LoginSessionSettings.getSessionUuid().toString();
			int messageId = message.getMessageId();
			int communicationId = option.getMessageResponseOptionsId();
			new MessageResponseApiAsyncTask(activity, sessionId, messageId, communicationId).execute();
			// Set to delivered as soon as the post task is started; this method does not wait for
			// the task's result.
			status.setText(R.string.message_status_delivered);
		} else {
			status.setText(R.string.message_status_failed);
			Toast.makeText(this, "Check in failed. Please sync and try it again.", Toast.LENGTH_SHORT).show();
		}
	}

	private Person loadCurrentPerson() {
		Realm realm = Realm.getInstance(SolaceDB.getConfig());
		try {
			User2 user = realm.where(User2.class).findFirst();

			// The Person is built before the finally block closes the Realm, as managed Realm
			// objects can't be read after close; null when no user is stored.
			return user != null ? new Person(user) : null;
		} finally {
			realm.close();
		}
	}

	@Override
	protected void applyThemeColors() {
		super.applyThemeColors();
	}
}
