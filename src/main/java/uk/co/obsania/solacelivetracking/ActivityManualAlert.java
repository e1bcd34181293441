/*
 * Lets the user fill in a manual alert (title, description, category, risk level), tags it with
 * the device location and posts it to the server, keeping a local copy when the post succeeds.
 * onCreate reads categories and risk levels from Realm and builds the category spinner and a row
 * of coloured risk buttons. sendManualAlertClicked checks the form and asks LocationTracker for a
 * fix; matchesLocation or onError receives the outcome, and a fix starts SendAlertTask, whose
 * SendAlertCallback resets the form. The static currentAlert is filled in step by step by the
 * listeners, and the sending flag drives setFormBusy. The permission and location-settings flows
 * both call sendManualAlertClicked(null) again.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.DialogTask;
import app.geofence.NetworkUtils;
import app.geofence.PermissionHelper;
import app.geofence.TaskCallback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.snackbar.Snackbar;
import com.jalverex.android.task.HttpTask.HttpMethod;
import com.jalverex.android.task.HttpTask.RawBody;
import com.jalverex.android.task.HttpTask.TaskStatus;

import app.ticks.LabelAdapter;

import com.jalverex.android.util.UTCFormatter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import location.LocationTracker;
import location.TrackingCallback;
import location.TrackingException;

import org.json.JSONObject;

import app.model.Alert2;
import app.model.CategoryRecord;
import app.model.Colour2;
import app.model.Country2;
import app.model.LoginSessionSettings;
import app.model.RiskLevelRecord;

import android.text.TextUtils;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.Country;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Risk;

public class ActivityManualAlert extends CustomThemeActivity implements TrackingCallback {
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell the
     * location-settings dialog apart from the permission prompt.
     */
    private static final int REQ_ENABLE_LOCATION = 5;
    private static final int REQ_LOCATION_PERM = 4;
    /**
     * Static, so it is shared by every instance of this activity; onCreate and a successful send
     * replace it, and SendAlertTask is handed this same object.
     */
    private static Alert currentAlert;
    private EditText titleInput;
    private EditText descriptionInput;
    private Spinner categorySpinner;
    private ViewGroup riskContainer;
    private TextView riskNameText;
    private TextView alertText;
    private TextView riskText;
    private Button sendButton;
    private PopupWindow successPopup;
    private TextView raisedAlertText;
    private TextView hasBeenSentText;
    private RelativeLayout container;
    /**
     * True from the moment a send starts until it fails, succeeds or is abandoned; every change is
     * followed by setFormBusy(sending).
     */
    private boolean sending;
    private LocationTracker locationHelper;
    /**
     * busy true disables every input and false enables them, and callers
     * pass the sending flag. Only direct children of the risk container whose class is exactly
     * ImageButton are toggled.
     */
    private void setFormBusy(boolean busy) {
        titleInput.setEnabled(!busy);
        descriptionInput.setEnabled(!busy);
        categorySpinner.setEnabled(!busy);
        sendButton.setEnabled(!busy);

        for (int i = 0; i < riskContainer.getChildCount(); i++) {
            View v = riskContainer.getChildAt(i);
            if (v.getClass().equals(ImageButton.class)) {
                v.setEnabled(!busy);
            }
        }
    }

    /**
     * Walks the tree depth-first, detaching each background drawable's callback, and empties each
     * ViewGroup only after its children have been visited, since removeAllViews first would leave
     * nothing to recurse into.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onError(Exception e) {
        sending = false;
        setFormBusy(sending);
        if (e instanceof TrackingException) {
            Toast.makeText(this, "Could not raise alert, location request timed out",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException rae = (ResolvableApiException) e;
                    rae.startResolutionForResult(this, REQ_ENABLE_LOCATION);
                    return;
                } catch (IntentSender.SendIntentException sie) {
                    sie.printStackTrace();
                }
            }
            Toast.makeText(this, "Can not get location", Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void applyThemeColors() {
        super.applyThemeColors();
    }

    @Override
    public boolean matchesLocation(Location location) {
        if (NetworkUtils.isConnected(this)) {
            // A fresh UUID on every attempt, so a retry after a failure gets a different alert id.
            currentAlert.setAlertId(UUID.randomUUID().toString());
            currentAlert.setLatitude(location.getLatitude());
            currentAlert.setLongitude(location.getLongitude());

            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                LoginSessionSettings session = realm.where(LoginSessionSettings.class).findFirst();
                // A missing login session throws, instead of sending an alert with no createdBy
                // value.
                if (session == null) {
                    throw new RuntimeException("LoginSession is empty.");
                }
                // The session id and auth code are read before the Realm is closed at the end of
                // the try block.
                SendAlertTask sat = new SendAlertTask(
                        new SendAlertCallback(),
                        "Sending manual alert...",
                        currentAlert,
                        new SecurePreferencesManager(this).getAuthCode(),
                        session.getSessionId()
                );
                sat.execute();
            }
        } else {
            sending = false;
            setFormBusy(sending);
            Toast.makeText(this, "Can not raise alert without an internet connection", Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ENABLE_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    sendManualAlertClicked(null);
                } else {
                    Toast.makeText(this, "Can not get location", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manualalert);
        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Raise alert");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Created here and cleared in onStop; the permission result replaces it after a grant.
        locationHelper = new LocationTracker(ActivityManualAlert.this);
        currentAlert = new Alert();

        titleInput = (EditText) findViewById(R.id.etTitle);
        descriptionInput = (EditText) findViewById(R.id.etDescription);
        categorySpinner = (Spinner) findViewById(R.id.spCategory);
        riskContainer = (ViewGroup) findViewById(R.id.llRisk);
        riskNameText = (TextView) findViewById(R.id.tvRiskName);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        alertText = (TextView) findViewById(R.id.tvAlert);
        riskText = (TextView) findViewById(R.id.tvRisk);
        sendButton = (Button) findViewById(R.id.btnSend);

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popup = layoutInflater.inflate(R.layout.popup_success_alert, null);

        // Fills the screen and takes focus; a background drawable is set so that touches outside
        // can dismiss it.
        successPopup = new PopupWindow(popup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        successPopup.setOutsideTouchable(true);
        successPopup.setBackgroundDrawable(new ShapeDrawable());

        raisedAlertText = (TextView) popup.findViewById(R.id.tvRaisedAlert);
        hasBeenSentText = (TextView) popup.findViewById(R.id.tvHasBeenSent);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");
        titleInput.setTypeface(face);
        descriptionInput.setTypeface(face);

        riskNameText.setTypeface(face);
        alertText.setTypeface(face);
        riskText.setTypeface(face);
        sendButton.setTypeface(face);

        raisedAlertText.setTypeface(face);
        hasBeenSentText.setTypeface(face);

        List<FeedCategory> categoryList = new ArrayList<>();
        List<Risk> risks = new ArrayList<>();
        List<Country> countries = new ArrayList<>();

        // One Realm instance is used for all reads. Each record is copied into a plain model
        // object, so the lists stay usable after the Realm closes.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<CategoryRecord> realmCategories = realm.where(CategoryRecord.class).findAll();
            if (realmCategories != null) {
                for (CategoryRecord record : realmCategories) {
                    categoryList.add(new FeedCategory(record));
                }
            }

            RealmResults<Country2> realmCountries = realm.where(Country2.class).findAll();
            if (realmCountries != null) {
                for (Country2 record : realmCountries) {
                    countries.add(new Country(record));
                }
            }

            // Unlike the other two queries, this one is not null-checked.
            RealmResults<RiskLevelRecord> levels = realm.where(RiskLevelRecord.class).findAll();
            for (RiskLevelRecord record : levels) {
                risks.add(new Risk(record));
            }
        }

        // Placeholder at index 0 with a null id. Leaving it selected gives a null category, which
        // sendManualAlertClicked rejects.
        FeedCategory defaultCategory = new FeedCategory();
        defaultCategory.setCategoryId(null);
        defaultCategory.setCategoryName("Category");
        categoryList.add(0, defaultCategory);

        LabelAdapter labelAdapter = new LabelAdapter(this, categoryList);

        categorySpinner.setAdapter(labelAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the item from the spinner, not from the position argument, and copies its
                // id, null for the placeholder, into the current alert.
                currentAlert.setCategoryId(((FeedCategory) categorySpinner.getSelectedItem()).getCategoryId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // One button per risk level, in query order. The tag holds the risk id that the click
        // handler copies into the alert.
        for (final Risk risk : risks) {
            ImageButton btnRisk = new ImageButton(this);
            btnRisk.setTag(risk.getRiskId());
            btnRisk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the tick from every risk button before ticking the tapped one, so at
                    // most one shows as selected.
                    for (int i = 0; i < riskContainer.getChildCount(); i++) {
                        View v1 = riskContainer.getChildAt(i);
                        if (v1.getClass().equals(ImageButton.class)) {
                            ((ImageButton) v1).setImageResource(0);
                        }
                    }

                    ((ImageButton) v).setImageResource(R.drawable.tick);
                    currentAlert.setRiskId((String) v.getTag());
                    riskNameText.setText(risk.getRiskName());
                }
            });

            // A separate Realm is opened per risk to look up its colour by colourId. With no match
            // the button falls back to a fixed dark colour.
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                Colour2 colour = realm.where(Colour2.class).equalTo("colourId", risk.getColourId()).findFirst();

                if (colour != null) {
                    btnRisk.setBackgroundColor(Color.rgb(colour.getRed(), colour.getGreen(), colour.getBlue()));
                } else {
                    btnRisk.setBackgroundColor(Color.rgb(49, 58, 73));
                }

                // The dimension is converted to pixels and truncated to int. The 2-pixel margins
                // are raw pixels, not dp.
                int width = (int) getResources().getDimension(R.dimen.risk_button_size);
                int height = (int) getResources().getDimension(R.dimen.risk_button_size);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(2, 2, 2, 2);

                btnRisk.setLayoutParams(params);
                riskContainer.addView(btnRisk);
            }
        }

        Country defaultCountry = new Country();
        defaultCountry.setCountryId(null);
        defaultCountry.setCountryName("Country");

        applyThemeColors();
    }

    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    /**
     * After a grant the tracker is rebuilt and the send retried. After a denial only a snackbar is
     * shown. super is called in every case.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_LOCATION_PERM:
                if (PermissionHelper.isGranted(grantResults)) {
                    this.locationHelper = new LocationTracker(this);
                    sendManualAlertClicked(null);
                } else {
                    Snackbar.make(container, "Permission denied. You will not be able to create a manual alert", Snackbar.LENGTH_SHORT).show();
                }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onResume() {
        // Clears any busy state left from before the pause, for example while the
        // location-settings dialog was open.
        super.onResume();
        this.sending = false;
        this.setFormBusy(sending);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending location request once the activity is no longer visible.
        this.locationHelper.clearAll();
    }

    /**
     * Called from the layout with the Send button and with null from the permission and settings
     * results. Title and description must be non-empty, and a category and a risk must be chosen.
     * Otherwise only a toast is shown.
     */
    public void sendManualAlertClicked(View view) {
        currentAlert.setTitle(titleInput.getText().toString());
        currentAlert.setDescription(descriptionInput.getText().toString());

        if (TextUtils.isEmpty(currentAlert.getTitle())
                || TextUtils.isEmpty(currentAlert.getDescription())
                || currentAlert.getCategoryId() == null
                || currentAlert.getRiskId() == null) {
            Toast.makeText(this, "Invalid alert, please complete all fields.", Toast.LENGTH_LONG).show();
        } else {
            sending = true;
            this.setFormBusy(sending);

            if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Waits up to 10000 ms; the result arrives later in matchesLocation or onError, so
                // the form stays busy until then.
                this.locationHelper.requestWithTimeout(this, 10000);
            } else {
                // Without permission the rationale is shown and the form re-enabled at once; the
                // user's answer comes back in onRequestPermissionsResult.
                PermissionHelper.showRationaleForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                        this.getString(R.string.app_name) + " requires your permission to access your location to raise an alert",
                        container, REQ_LOCATION_PERM);

                sending = false;
                this.setFormBusy(sending);
            }
        }
    }

    /**
     * A non-SUCCESS status re-enables the form and keeps the inputs so the user can retry. Success
     * shows the popup and clears the form.
     */
    private class SendAlertCallback implements TaskCallback {
        @Override
        public void onTaskFinished(DialogTask task, boolean cancelled) {
            if (task.getTaskStatus() != TaskStatus.SUCCESS) {
                sending = false;
                setFormBusy(sending);
                Toast.makeText(ActivityManualAlert.this, "Could not raise alert, please try again",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            successPopup.showAtLocation(container, Gravity.TOP | Gravity.LEFT, 0, 0);
            // A new Alert so the next submission does not carry the sent id, coordinates or
            // selections; the finished task keeps its reference to the old one.
            currentAlert = new Alert();
            titleInput.setText("");
            descriptionInput.setText("");
            // Puts the spinner back on the placeholder category.
            categorySpinner.setSelection(0);
            riskNameText.setText("");

            for (int i = 0; i < riskContainer.getChildCount(); i++) {
                View v = riskContainer.getChildAt(i);
                if (v.getClass().equals(ImageButton.class)) {
                    ((ImageButton) v).setImageResource(0);
                }
            }

            sending = false;
            setFormBusy(sending);
        }

        @Override
        public Activity getActivity() {
            return ActivityManualAlert.this;
        }
    }

    /**
     * Static, so it holds no reference to the activity; results reach the UI only through the
     * callback. It passes the "pendingAlert/insert" path and a createdBy string built from the
     * session id to DialogTask, and sends the alert as a JSON POST.
     */
    private static class SendAlertTask extends DialogTask {
        private Alert alert;
        private String lastFormattedDate;

        public SendAlertTask(
                TaskCallback callback,
                String dialogMessage,
                Alert alert,
                String authCode,
                String sessionId) {
            super(authCode, "pendingAlert/insert",
                    String.format("createdBy=%s", sessionId),
                    callback, dialogMessage);

            this.alert = alert;
            // This start date goes into the local Alert2 copy. The JSON body takes its own
            // timestamps in toJson.
            this.alert.setStartDate(currentDate());

            this.setHttpMethod(HttpMethod.POST);
            JSONObject json = toJson(this.alert);

            // If toJson fails, no body is attached and the POST goes out empty.
            if (json != null) {
                this.setHttpBody(new RawBody(SolaceApiTask.jsonAsBytes(json), "application/json"));
            }
        }

        /**
         * Formats the current time in UTC, then parses the text back in UTC.
         * The stored start date therefore loses its milliseconds. For example, 14:30:05.250 UTC
         * becomes "02:30:05 PM", which parses to 14:30:05 UTC. Returns null if parsing fails.
         */
        private Date currentDate() {
            String formatted = formatNow();
            return parseDate(formatted);
        }

        private String formatNow() {
            // A 12-hour clock with an AM/PM marker, so the marker is needed to tell 02:00 from
            // 14:00. The default locale is used for both formatting and parsing.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Also kept in lastFormattedDate, the text from which the start date was parsed.
            lastFormattedDate = format.format(new Date());
            return lastFormattedDate;
        }

        private Date parseDate(String date) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = null;
            try {
                // Any parse failure is printed and null returned; the caller stores that null as
                // the start date.
                d = format.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }

        private void saveAlert(Realm realm) {
            // Stores a copy as an Alert2 with insert-or-update semantics, inside the transaction
            // opened by onPostExecute.
            realm.copyToRealmOrUpdate(new Alert2(alert));
        }

        /**
         * Builds the request body from the alert fields. Any exception while building makes it
         * return null.
         */
        protected JSONObject toJson(Alert alert) {
            JSONObject json = new JSONObject();

            try {
                Calendar cal = Calendar.getInstance();
                json.put("riskId", alert.getRiskId());
                json.put("title", alert.getTitle());
                json.put("description", alert.getDescription());
                json.put("categoryId", alert.getCategoryId());
                json.put("latitude", alert.getLatitude());
                json.put("longitude", alert.getLongitude());

                // startDate and endDate come from the same Calendar instant, so the alert always
                // spans exactly five days; for example, a start at 10:00 on the 1st gives an end
                // at 10:00 on the 6th.
                json.put("startDate", UTCFormatter.dateToString(new Date(cal.getTimeInMillis())));
                cal.add(Calendar.DATE, 5);
                json.put("endDate", UTCFormatter.dateToString(new Date(cal.getTimeInMillis())));
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);

            if (result == null) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    realm.executeTransaction(this::saveAlert);
                }
            }
        }
    }
}
