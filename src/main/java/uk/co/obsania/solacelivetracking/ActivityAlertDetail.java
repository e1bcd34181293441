/*
 * Shows one alert, chosen by the id in the launching intent, with its country, category, dates,
 * text, advice, a map marker, the user's distance from it and any attached media to download.
 * onCreate either reads the alert straight from the local Realm database or first refreshes the
 * token and runs AlertSyncTask, whose result comes back through onAsyncTaskFinished. Both paths
 * end in loadAlert, which sets the shared alert field and then calls populateViews. populateViews
 * starts the map, loadMedia and the location request, so onMapReady, matchesLocation, openLink and
 * openHome always find alert set. Media downloads share the downloadInProgress flag, selectedMedia
 * and downloadReceiver with the permission result handler and onDestroy.
 */
package uk.co.obsania.solacelivetracking;

import app.dialog.MessageDialog;
import app.geofence.AppUtils;
import app.geofence.DateFormats;
import app.geofence.NetworkUtils;
import app.geofence.PermissionHelper;
import app.model.Alert2;
import app.model.Country2;
import app.model.CategoryRecord;
import app.model.Media2;
import app.model.UserLocationType2;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import files.FileNameUtils;
import location.LocationTracker;
import location.TrackingCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.Media;
import uk.co.obsania.solacelivetracking.util.ListenerScrollView;

/**
 * Acts as its own map callback (onMapReady), location callback (matchesLocation, onError) and task
 * callback (onAsyncTaskFinished).
 */
public class ActivityAlertDetail extends CustomThemeActivity
        implements OnMapReadyCallback, TrackingCallback, TaskCallback
{
	/**
	 * Requests one alert and its media from the server by alert id, then swaps the stored Realm
	 * rows for that alert with the ones in the response.
	 */
	public static class AlertSyncTask extends JsonApiAsyncTask
	{
		/**
		 * Kept so onAsyncTaskFinished can reload the same alert from the database once the task
		 * ends.
		 */
		private final String alertId;

		public AlertSyncTask(ActivityAlertDetail context, String alertId)
		{
			// The query string is built by plain formatting, so an id of A1 gives alertId=A1 with
			// no escaping.
			super(context, "alert/selectAlertAndMedia",
			        String.format("alertId=%s", alertId));
			this.alertId = alertId;

			Log.i(TAG, "AlertSyncTask: " + alertId);
		}

		/**
		 * The lookup uses the outer realm, while every write goes through realm2, the instance
		 * handed to the executeTransaction callback. Records already stored for this alertId are handled before
		 * the new ones are written.
		 */
		private void replaceAlertData(Realm realm, JSONObject jsonObject, Realm realm2)
		{
			Alert2 oldAlert = realm.where(Alert2.class).equalTo("alertId", alertId).findFirst();
			// When nothing is stored yet for this id, nothing is deleted and the response rows are
			// simply inserted.
			if(oldAlert != null)
			{
				realm2.where(Alert2.class).equalTo("alertId", oldAlert.getAlertId()).findAll()
						.deleteAllFromRealm();

				realm2.where(Media2.class).equalTo("alertId", oldAlert.getAlertId()).findAll()
						.deleteAllFromRealm();
			}

			// A JSONException cancels the whole transaction, so the deletes above and any records already
			// passed to copyToRealmOrUpdate are undone, and "medias" is never read if "alerts" fails.
			try
			{
				JSONArray array = jsonObject.getJSONArray("alerts");

				// An empty alerts array writes no alert; since the old one was deleted, loadAlert
				// will then show its fail message.
				for(int i = 0; i < array.length(); i++)
				{
					Alert2 alert = new Alert2(array.getJSONObject(i));
					// A server alert, flagged as the app sync flags it.
					alert.setIntelligenceAlertFlag(true);
					realm2.copyToRealmOrUpdate(alert);
				}

				array = jsonObject.getJSONArray("medias");

				for(int i = 0; i < array.length(); i++)
				{
					Media2 media = new Media2(array.getJSONObject(i));
					realm2.copyToRealmOrUpdate(media);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				// Throwing a RealmException makes executeTransaction abort, and it is the type
				// readJson catches, so a bad response is only printed.
				throw new RealmException("Invalid alert data", e);
			}
		}

		@Override
		protected void readJson(JSONObject jsonObject)
		{
			// Try-with-resources closes this Realm instance once the transaction has committed or
			// rolled back.
			try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
			{
				realm.executeTransaction(realm2 -> replaceAlertData(realm, jsonObject, realm2));
			}
			catch(RealmException | RealmFileException e)
			{
				e.printStackTrace();
			}
		}
	}

	private final static String TAG = ActivityAlertDetail.class.getSimpleName();

	/**
	 * Null until loadAlert finds the record; it is a plain copy, so it stays usable after the
	 * Realm instance that read it is closed.
	 */
	private Alert alert;

	private TextView countryTextView;
	private TextView detailsTextView;
	private ImageView categoryIconImageView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private TextView solaceAdviceTextView;
	private TextView locationTextView;
	private TextView mediaTextView;

	private FloatingActionButton fab;
	private View countryContainerView;
	private View detailsContainerView;
	private ConstraintLayout categoryIconImageViewContainer;
	private ConstraintLayout solaceAdviceContainer;
	private ConstraintLayout locationContainer;
	private ConstraintLayout parentLayout;
	private ConstraintLayout constraintLayout;
	private LinearLayout linearLayout;
	private LoadingView loadingView;

	private ListenerScrollView scrollView;

	/**
	 * Filled in ascending media name order; showMediaDialog builds its name list in the same
	 * order, so a dialog index is also an index here.
	 */
	private List<Media> mediaList = new ArrayList<>();

	private GoogleMap map;
	private LocationTracker locationHelper;
	private TaskManager taskRunner;
	/**
	 * True from the moment a download is queued until its completion broadcast arrives; while
	 * true, downloadMedia refuses new downloads.
	 */
	private boolean downloadInProgress = false;
	/**
	 * Kept so the storage permission result, request code 2, can restart the download of the same
	 * item.
	 */
	private Media selectedMedia;

	/**
	 * Non-null only while a queued download waits for its completion broadcast; onDestroy uses
	 * this to know whether to unregister.
	 */
	private BroadcastReceiver downloadReceiver = null;
	private AlertSyncTask alertSyncTask = null;


	/**
	 * The state the fab is heading to, flipped before its animation starts, so repeated scroll
	 * events in the same direction do not restart the animation.
	 */
	private boolean fabVisible = true;
	private ValueAnimator fabAnimator = null;

	/**
	 * A running animation is cancelled first so two animators never write translationY at once.
	 * Showing runs from the current translation back to 0, so a half-hidden fab returns from where
	 * it is. Hiding runs from 0 to fab top minus layout bottom, for example 1500 - 1800 = -300
	 * pixels, over 250 ms.
	 */
	private void animateFab(boolean show)
	{
		if(fabAnimator != null) fabAnimator.cancel();

		fabAnimator = show ? ValueAnimator.ofFloat(fab.getTranslationY(), 0) : ValueAnimator.ofFloat(0, fab.getTop() - constraintLayout.getBottom());

		fabAnimator.setDuration(250);
		fabAnimator.setInterpolator(new LinearInterpolator());
		fabAnimator.addUpdateListener(this::onFabAnimationUpdate);
		fabAnimator.start();
	}

	/**
	 * Must run after setContentView and before any other method touches these fields.
	 */
	private void bindViews()
	{
		parentLayout = findViewById(R.id.parent);
		constraintLayout = findViewById(R.id.constraintLayout);
		scrollView = findViewById(R.id.scrollView);
		linearLayout = findViewById(R.id.linearLayout);
		countryContainerView = findViewById(R.id.countryContainerView);
		countryTextView = findViewById(R.id.countryTextView);
		detailsContainerView = findViewById(R.id.detailsContainerView);
		detailsTextView = findViewById(R.id.detailsTextView);
		categoryIconImageViewContainer = findViewById(R.id.categoryIconImageViewContainer);
		categoryIconImageView = findViewById(R.id.categoryIconImageView);
		titleTextView = findViewById(R.id.titleTextView);
		descriptionTextView = findViewById(R.id.descriptionTextView);
		solaceAdviceContainer = findViewById(R.id.solaceAdviceConstraintLayout);
		solaceAdviceTextView = findViewById(R.id.solaceAdviceTextView);
		locationContainer = findViewById(R.id.locationConstraintLayout);
		locationTextView = findViewById(R.id.locationTextView);
		mediaTextView = findViewById(R.id.mediaTextView);
		fab = findViewById(R.id.fab);
		loadingView = findViewById(R.id.loadingView);
	}

	/**
	 * The checks run in order, and each failure only shows a toast and returns, leaving every
	 * field unchanged. Once past them, the fab is disabled, a one-shot receiver is registered and
	 * the request is handed to DownloadManager.
	 */
	private void downloadMedia(Media media)
	{
		if(media.getMediaId() == null)
		{
			Toast.makeText(this, "Sorry, that media can not be downloaded", Toast.LENGTH_SHORT).show();
			return;
		}

		if(!NetworkUtils.isConnected(this))
		{
			Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
			return;
		}

		if(downloadInProgress)
		{
		    Toast.makeText(this, "Please wait for the current media to finish downloading", Toast.LENGTH_SHORT).show();
			return;
		}

		if(!isExternalStorageWritable())
		{
			Toast.makeText(this, "External storage is not writable", Toast.LENGTH_SHORT).show();
			return;
		}

		// Stored before the permission request so that, if the user is asked,
		// onRequestPermissionsResult can call this method again with the same item.
		selectedMedia = media;

		// Storage permission is only requested below Android 11
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			if(!PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.app_name) + " needs to write the media to your external storage", scrollView, 2))
				return;


		Toast.makeText(this, "Downloading media, please wait...", Toast.LENGTH_SHORT).show();

		// Set only after every check has passed, so a rejected request never blocks later
		// downloads.
		downloadInProgress = true;

		// The extension comes from the MIME type, so a media named Report 1 with type
		// application/pdf is saved as its sanitized name plus .pdf.
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(media.getMimeType());
		String fileName = FileNameUtils.sanitize(media.getMediaName()) + "." + extension;

		// The same File is the download destination and, in the receiver, the source of the
		// content URI, so both point at one path in the public Downloads folder.
		final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

		fab.setEnabled(false);

		downloadReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				fab.setEnabled(true);
				downloadInProgress = false;

				Intent mediastorage = new Intent(Intent.ACTION_VIEW);

				// A FileProvider content URI, together with the read grant flag below, lets the
				// chosen viewer app open the file.
				mediastorage.setDataAndType(FileProvider.getUriForFile(context, GenericFileProvider.getAuthority(context), file), media.getMimeType());
				mediastorage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				mediastorage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Intent chooser = Intent.createChooser(mediastorage, "Open File");

				try
				{
					startActivity(chooser);
				}
				catch(ActivityNotFoundException e)
				{
					e.printStackTrace();
					// The cast holds because the receiver was registered from this activity, which
					// is the context it receives.
					app.dialog.MessageDialog.newInstance(new app.dialog.MessageDialog.MessageDialogBuilder()
							.setTitle("Can not open media")
							.setMessage("Failed to open the media. Do you have an application to view " + extension + " files?")
							.setPositiveButton("OK"))
							.show((AppCompatActivity)context);
				}

				// The receiver removes itself after one use. The field is cleared so onDestroy does
				// not unregister it a second time, which would throw.
				unregisterReceiver(downloadReceiver);
				downloadReceiver = null;
			}
		};

		// The download URL is the server's file download base followed by the media id, which was
		// checked for null above.
		String mediaUrl = ServerConfig.fileDownloadUrl + media.getMediaId();
		DownloadManager.Request dmRequest = new DownloadManager.Request(Uri.parse(mediaUrl));

		dmRequest.setTitle(file.getName());
		dmRequest.setDescription(media.getMediaName());
		dmRequest.setMimeType(media.getMimeType());
		dmRequest.allowScanningByMediaScanner();
		// The system notification stays visible while downloading and after completion.
		dmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		dmRequest.setDestinationUri(Uri.fromFile(file));

		// Registered before enqueue so a download that finishes quickly still reaches the
		// receiver.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(dmRequest);
	}

	/**
	 * Returns the question mark drawable when the icon name is null or AppUtils finds no resource
	 * for it, that is, when it returns 0.
	 */
	private int getCategoryIconResId(String categoryIcon, Context context)
	{
		int categoryIconRes = 0;

		if(categoryIcon != null)
		{
			categoryIconRes = AppUtils.getCategoryIconRes(context, categoryIcon);
		}

		if(categoryIconRes == 0)
		{
			categoryIconRes = R.drawable.ic_question_mark;
		}

		return categoryIconRes;
	}

	/**
	 * Builds a drawable name from the normalized category id and the risk id, both lowercased with
	 * hyphens removed: category Civil-Unrest with risk High gives marker_civilunrest_high.
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private BitmapDescriptor createMarkerIcon()
	{
		// 1. lookup alert risk-category drawable
		int id = 0;
		if(alert.getCategoryId() != null && alert.getRiskId() != null)
		{
			String name = "marker_" +
					AppUtils.normalizeLegacyId(alert.getCategoryId()).toLowerCase().replaceAll("-", "") +
					"_" +
					alert.getRiskId().toLowerCase().replaceAll("-", "");

			id = getResources().getIdentifier(name, "drawable", getPackageName());
		}

		// 2. Use default alert icon if not found
		if(id == 0) id = R.drawable.blue_pin;

		return BitmapDescriptorFactory.fromResource(id);
	}

	/**
	 * Realm results are copied into plain Media objects while the instance is still open, because
	 * managed objects cannot be read after it closes. The fab, its click handler and the scroll
	 * listener are set only when at least one item exists; otherwise the fab and the media label
	 * are hidden.
	 */
	private void loadMedia()
	{
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// Load media
			List<Media2> medias = realm.where(Media2.class).equalTo("alertId", alert.getAlertId()).sort("mediaName", Sort.ASCENDING).findAll();

			for(Media2 mediaRealm : medias)
			{
				mediaList.add(new Media(mediaRealm));
			}
		}
		catch(RealmException | RealmFileException e)
		{
			e.printStackTrace();
		}

		if(mediaList.size() > 0)
		{
			fab.setVisibility(View.VISIBLE);
			fab.setOnClickListener(this::onFabClick);

			scrollView.setOverScrollMode(ListenerScrollView.OVER_SCROLL_NEVER);
			scrollView.setScrollViewListener(this::onScrollChanged);
		}
		else
		{
			fab.setVisibility(View.GONE);
			mediaTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing if the fab is already hidden or hiding, so each scroll event does not restart
	 * the animation.
	 */
	private void hideFab()
	{
		if(!fabVisible) return;

		Log.d("fab", "Should hide");

		fabVisible = false;
		animateFab(false);
	}

	/**
	 * Runs when the token refresh queued in onCreate completes; with no error it starts the sync,
	 * whose end reaches onAsyncTaskFinished through the callback set in onCreate. On error only a
	 * toast is shown and the loading view stays in place.
	 */
	private void onAlertTokenRefreshed(String alertId, Exception e)
	{
		if(e == null)
		{
			taskRunner.startTask(new AlertSyncTask(this, alertId));
		}
		else
		{
			Toast.makeText(this, "Failed to load alert.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void onFabAnimationUpdate(ValueAnimator animation)
	{
		float value = (float)animation.getAnimatedValue();
		fab.setTranslationY(value);
	}

	private void onFabClick(View view)
	{
		showMediaDialog();
	}

	/**
	 * A distance of 0 changes nothing; otherwise an angle above PI hides the fab and any other
	 * angle shows it.
	 */
	private void onScrollChanged(double distance, double angle)
	{
		if(distance > 0)
		{
			if(angle > Math.PI)
				hideFab();
			else
				showFab();
		}
	}

	private static void onLoadingClick(View v)
	{
		// A no-op click handler to consume clicks. The clicks need to be
		// consumed so that they don't end up at any views underneath.
	}

	/**
	 * Passes the alert id so the home screen can zoom to it; CLEAR_TOP with SINGLE_TOP brings an
	 * existing home screen forward instead of stacking a new one, and finish closes this screen.
	 */
	private void openHome(LatLng latLng)
	{
		Intent intent = new Intent(this, ActivityHome.class);
		intent.putExtra("com.solaceglobal.activityHome.zoomAlert", alert.getAlertId());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		finish();
	}

	private void openLink(View view)
	{
		if(alert.getLink() != null)
		{
		    try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alert.getLink().startsWith("http") ? alert.getLink() : String.format("http://%s", alert.getLink())));
				startActivity(intent);
			}
			catch(ActivityNotFoundException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "No browser app!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The selected index is applied to mediaList directly, which works because the dialog's names
	 * were built from mediaList in the same order.
	 */
	private void onMediaChosen(MessageDialog dialog)
	{
		int selectedIndex = dialog.getSelectedIndex();
		Media media = mediaList.get(selectedIndex);

		downloadIfConnected(media);
	}

	private void onSingleMediaChosen(Media media, MessageDialog dialog)
	{
		downloadIfConnected(media);
	}

	/**
	 * On a missing record or a database error the spinner is hidden and failMessage is shown,
	 * leaving the overlay in place to keep swallowing clicks, and populateViews is not reached. On
	 * success the overlay is removed, faded over 250 ms when animate is true, and the views are
	 * filled.
	 */
	private void loadAlert(String alertId, String failMessage, boolean animate)
	{
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			Alert2 localAlert = realm.where(Alert2.class).equalTo("alertId", alertId).findFirst();

			if(localAlert != null)
				alert = new Alert(localAlert);
			else
			{
				loadingView.getProgressBar().setVisibility(View.INVISIBLE);
				loadingView.getTextView().setText(failMessage);

				return;
			}
		}
		catch(IllegalStateException | RealmException | RealmFileException e)
		{
			loadingView.getProgressBar().setVisibility(View.INVISIBLE);
			loadingView.getTextView().setText(failMessage);
			e.printStackTrace();

			return;
		}

		if(animate)
		{
			Animation a = new AlphaAnimation(1, 0);
			a.setDuration(250);
			a.setInterpolator(new LinearInterpolator());

			a.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationStart(Animation animation) { }
			});

			loadingView.setAnimation(a);
			// AlphaAnimation only changes how the overlay is drawn, so the listener above sets it
			// to GONE when the fade ends.
			loadingView.startAnimation(a);
		}
		else
		{
			loadingView.setVisibility(View.GONE);
		}

		populateViews();
	}

	/**
	 * The alert's category id is matched first against the stored user location type ids; on a
	 * match the name and icon come from that UserLocationType2, otherwise from CategoryRecord. If
	 * neither record is found, the name stays N/A and the icon falls back to the question mark.
	 */
	private void populateViews()
	{
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			Country2 country = realm.where(Country2.class).equalTo("countryId", alert.getCountryId()).findFirst();
			String countryName = country != null ? country.getCountryName() : "N/A";

			String secondaryCategoryName = "N/A";
			String categoryIcon = null;
			CategoryRecord category = null;
			UserLocationType2 userLocationType = null;

			ArrayList<String> userLocationTypeIds = new ArrayList<>();
			List<UserLocationType2> userLocationTypes = realm.where(UserLocationType2.class).findAll();

			if(userLocationTypes == null)
				throw new RuntimeException("No UserLocationType stored.");

			for(UserLocationType2 mUserLocationType : userLocationTypes)
			{
				userLocationTypeIds.add(mUserLocationType.getUserLocationTypeId());
			}

			if(!userLocationTypeIds.contains(alert.getCategoryId()))
			{
				category = realm.where(CategoryRecord.class).equalTo("categoryId", alert.getCategoryId()).findFirst();
				if(category != null) secondaryCategoryName = category.getCategoryName();
			}
			else
			{
				userLocationType = realm.where(UserLocationType2.class).equalTo("userLocationTypeId", alert.getCategoryId()).findFirst();
				if(userLocationType != null) secondaryCategoryName = userLocationType.getName();
			}

			// Gray is the fallback colour passed to AppUtils; the chosen colour tints the country
			// bar, the icon background and the fab.
			int colour = AppUtils.getAlertColour(this, alert, Color.GRAY);

			String dateString = "N/A";
			if(alert.getStartDate() != null)
			{
				dateString = DateFormats.shortDateFormat().format(alert.getStartDate());
			}

			String alertTitle = (alert.getTitle() != null) ? alert.getTitle() : "";
			String alertDescription = (alert.getDescription() != null) ? alert.getDescription() : "";
			String alertNotes = (alert.getNotes() != null) ? alert.getNotes() : "";

			countryTextView.setText(countryName);
			countryContainerView.setBackgroundColor(colour);

			// The separator is a bullet operator, so a missing start date and category show as N/A
			// ∙ N/A.
			detailsTextView.setText(dateString + " \u2219 " + secondaryCategoryName);

			// The same membership test is repeated to pick the icon name, which is the id of
			// whichever record was found above, or null if none.
			if(!userLocationTypeIds.contains(alert.getCategoryId()))
			{
				if(category != null) categoryIcon = category.getCategoryId();
			}
			else
			{
				if(userLocationType != null) categoryIcon = userLocationType.getUserLocationTypeId();
			}

			int categoryIconRes = getCategoryIconResId(categoryIcon, categoryIconImageView.getContext());

			categoryIconImageView.setImageDrawable(ContextCompat.getDrawable(categoryIconImageView.getContext(), categoryIconRes));

			// Requires the container background to be a LayerDrawable whose R.id.main layer is a
			// GradientDrawable; any other background fails the casts.
			LayerDrawable layerDrawable = (LayerDrawable)categoryIconImageViewContainer.getBackground();
			GradientDrawable gradientDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.main);
			gradientDrawable.setColor(colour);

			titleTextView.setText(Html.fromHtml(alertTitle));
			descriptionTextView.setText(Html.fromHtml(alertDescription));

			solaceAdviceTextView.setText(getString(R.string.solace_advice, Html.fromHtml(alertNotes)));
			// Null notes were turned into an empty string above, so a missing note also hides the
			// advice container.
			if(alertNotes.equals("")) solaceAdviceContainer.setVisibility(View.GONE);

			titleTextView.setOnClickListener(this::openLink);

			fab.setBackgroundTintList(ColorStateList.valueOf(colour));

			// getMapAsync runs only after alert is set, so onMapReady can read its coordinates.
			SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			if(mapFragment != null)
			{
			    mapFragment.getMapAsync(this);
			}

			loadMedia();

			// With permission granted, the result arrives later in matchesLocation or onError.
			// Without it, a rationale is shown under request code 1, which
			// onRequestPermissionsResult uses to start the location request once granted.
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationHelper.request(this);
			else
			{
				locationTextView.setText("Require location permission to calculate distance from alert");

				PermissionHelper.showRationaleForPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION,
						"Can not calculate distance from alert " + "without location permission",
						parentLayout,
						1);
			}
		}
		catch(RealmException | RealmFileException e)
		{
			e.printStackTrace();
		}
	}

	private void showFab()
	{
		if(fabVisible) return;

		Log.d("fab", "Should show");

		fabVisible = true;
		animateFab(true);
	}

	/**
	 * downloadMedia checks connectivity again itself; this check only gives a more specific
	 * message first.
	 */
	private void downloadIfConnected(Media media)
	{
		if(NetworkUtils.isConnected(this))
			downloadMedia(media);
		else
			Toast.makeText(this, "No internet connection, can not download " + "media", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reached only through the fab, which loadMedia enables only when at least one item exists, so
	 * mediaList.get(0) always has an element. Several items give a single-choice list with the
	 * first preselected; one item gives a yes-or-no prompt.
	 */
	private void showMediaDialog()
	{
		app.dialog.MessageDialog.MessageDialogBuilder builder;

		if(mediaList.size() > 1)
		{
			String[] names = new String[mediaList.size()];
			for(int i = 0; i < mediaList.size(); ++i)
			{
				names[i] = mediaList.get(i).getMediaName();
			}

			builder = new app.dialog.MessageDialog.MessageDialogBuilder()
                .setTitle("Please choose one the following " + mediaList.size() + " media items to download")
                .setSingleChoiceItems(0, names)
                .setPositiveButton("Download")
                .setOnPositiveClick(this :: onMediaChosen);
		}
		else
		{
			Media media = mediaList.get(0);

			builder = new app.dialog.MessageDialog.MessageDialogBuilder()
                    .setTitle("Show media")
                    .setMessage("Would you like to download the following media item:\n\n" + media.getMediaName())
                    .setPositiveButton("Download")
                    .setOnPositiveClick(dialog -> onSingleMediaChosen(media, dialog));
		}

		app.dialog.MessageDialog.newInstance(builder.setNegativeButton("Cancel")).show(this);
	}

	/* Called when the alert sync task finishes. */
	@Override
	public void onAsyncTaskFinished(CallbackTask task, Exception e)
	{
		AlertSyncTask syncTask = (AlertSyncTask)task;
		String alertId = syncTask.alertId;

		String failMessage;
		if(e == null)
			failMessage = "Failed to find alert";
		else
		{
			e.printStackTrace();
			failMessage = "Failed to sync alert";
		}

		loadAlert(alertId, failMessage, true);
	}

	@Override
	public void onError(Exception e)
	{
		locationTextView.setText("Failed to get location, settings not satisfied.");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView must come before bindViews, and taskRunner must exist before the sync
		// branch below uses it. Without the alert id extra the activity throws. A sync request
		// with no connection falls back to the stored copy.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alertdetail);

		bindViews();

		initToolbar();

		if(actionBar != null)
		{
			actionBar.setTitle("Alert detail");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		applyThemeColors();

		locationHelper = new LocationTracker(this);
		loadingView.setOnClickListener(ActivityAlertDetail::onLoadingClick);
		taskRunner = new TaskManager(this);

		Intent intent = getIntent();
		final String alertId = intent.getStringExtra("com.solaceglobal.alertId");
		boolean sync = intent.getBooleanExtra("com.solaceglobal.sync", false);

		if(alertId == null)
			throw new IllegalStateException("Require intent arg com.solaceglobal.alertId");

		if(sync)
			if(!NetworkUtils.isConnected(this))
				loadAlert(alertId, "Failed to sync alert: not connected to the internet", true);
			else
			{
				taskRunner.setCallback(this); // called when the task finishes
				// The callback is queued before runTokenRefresh so it is already in place when the
				// refresh completes.
				TokenManager.getInstance(this).addToQueue(f -> onAlertTokenRefreshed(alertId, f));
				TokenManager.getInstance(this).runTokenRefresh();
			}
		else
			loadAlert(alertId, "Failed to find alert", false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Unregistering here keeps the receiver from outliving the screen.
		if(downloadReceiver != null)
		{
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		// Disabling the map toolbar leaves a tap on the map to openHome as its only action.
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		map = googleMap;

		map.setOnMapClickListener(this::openHome);

		// Zoom level 15 centres the camera closely on the alert's coordinates, where the marker is
		// placed.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(alert.getLatitude(), alert.getLongitude()), 15));

		map.addMarker(new MarkerOptions().position(
				new LatLng(alert.getLatitude(), alert.getLongitude()))
				.icon(createMarkerIcon()));
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount or removed storage returns false.
	 */
	public boolean isExternalStorageWritable()
	{
		/* Checks if external storage is available for read and write */
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) return true;
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Codes 1 and 2 match the location rationale in populateViews and the storage request in
		// downloadMedia; every other code goes to the superclass.
		switch(requestCode)
		{
			case 1:
				if(PermissionHelper.isGranted(grantResults))
				{
					locationTextView.setText("Calculating distance of alert from " + "your location...");
					locationHelper.request(this);
				}

				break;
			case 2:
				if(PermissionHelper.isGranted(grantResults))
					downloadMedia(selectedMedia);
				else
					Toast.makeText(this, "Media can not be downloaded without storage permission", Toast.LENGTH_SHORT).show();

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Cancelling the animator and clearing the location tracker stops fab and location updates
	 * after the screen is no longer visible.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if(fabAnimator != null) fabAnimator.cancel();

		if(alertSyncTask != null)
		{
			alertSyncTask.setCallback(null);
			alertSyncTask = null;
		}

		locationHelper.clearAll();
	}

	@Override
	protected void applyThemeColors() { super.applyThemeColors(); }

	/**
	 * The distance is rounded to whole metres below 1000 m and to whole kilometres from 1000 m on:
	 * 742.6 m shows 743m, 1000 m shows 1km, and 2500 m shows 3km because Math.round rounds halves
	 * up. The number is shown in blue between text kept in the view's current colour.
	 */
	@Override
	public boolean matchesLocation(Location location)
	{
		Location alertLocation = new Location("");
		alertLocation.setLatitude(alert.getLatitude());
		alertLocation.setLongitude(alert.getLongitude());

		double metresAway = location.distanceTo(alertLocation);
		String distanceAwayText;

		if(metresAway < 1000)
			distanceAwayText = Math.round(metresAway) + "m";
		else
			distanceAwayText = Math.round(metresAway / 1000.0) + "km";

		SpannableStringBuilder builder = new SpannableStringBuilder();
		int textColour = locationTextView.getCurrentTextColor();

		SpannableString str1 = new SpannableString("This alert is ");
		str1.setSpan(new ForegroundColorSpan(textColour), 0, str1.length(), 0);
		builder.append(str1);

		SpannableString str2 = new SpannableString(distanceAwayText);
		str2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, str2.length(), 0);
		builder.append(str2);

		SpannableString str3 = new SpannableString(" from your location");
		str3.setSpan(new ForegroundColorSpan(textColour), 0, str3.length(), 0);
		builder.append(str3);

		locationTextView.setText(builder, TextView.BufferType.SPANNABLE);
		return true;
	}
}
