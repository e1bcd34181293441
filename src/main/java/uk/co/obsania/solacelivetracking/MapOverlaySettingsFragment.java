/*
 * Settings screen for the map overlay: a switch that turns the overlay on or off, and a list of
 * overlay types fetched from the API. onCreateView restores the switch from AppSettings, registers
 * this fragment on a shared static AsyncTaskManager and starts a MapOverlaySettingsAsyncTask, and
 * onStop clears that callback again. When the task finishes, the fetched country detail types are
 * saved into Realm, a default type id is stored if none is set, and a MapOverlayTypeAdapter is
 * attached with the saved type preselected. Each change of the switch is written back to
 * AppSettings.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;
import com.jalverex.android.task.AsyncTaskManager;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.CountryDetail;
import uk.co.obsania.solacelivetracking.realm.RealmCountryDetail;
import uk.co.obsania.solacelivetracking.util.AnimatedFragment;
import uk.co.obsania.solacelivetracking.util.settings.AppSettings;
import uk.co.obsania.solacelivetracking.widget.MapOverlayTypeAdapter;

public class MapOverlaySettingsFragment extends AnimatedFragment implements AsyncTaskCallback {
    public static final String TAG = "uk.co.obsania.solacelivetracking.MapOverlaySettingsFragment";
    /**
     * Static, so one manager and its callback are shared by every instance; results go to
     * whichever fragment last ran onCreateView and has not yet stopped.
     */
    private static final AsyncTaskManager taskManager = new AsyncTaskManager();

    private Context mContext;
    private AppSettings appSettings;

    private ConstraintLayout overlayFrame;
    private ImageView overlayImageView;
    private Switch overlaySwitch;

    private RecyclerView recyclerView;
    /**
     * Created only after the task succeeds with a non-empty list; otherwise it stays null.
     */
    private MapOverlayTypeAdapter adapter;

    public MapOverlaySettingsFragment() {}

    /**
     * Context and settings are held in fields; onCreateView fills them in when they are unset.
     */
    public static MapOverlaySettingsFragment newInstance(Context context){
        MapOverlaySettingsFragment fragment = new MapOverlaySettingsFragment();
        fragment.setContext(context);
        fragment.setAppSettings(new AppSettings(context));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // When the framework recreates the fragment through the empty constructor, newInstance
        // never ran, so both fields are filled here.
        if (mContext == null) mContext = getContext();
        if (appSettings == null) appSettings = new AppSettings(mContext);
        View v =  inflater.inflate(R.layout.fragment_map_overlay, container, false);
        connectIds(v);

        // The switch is set before its listener is attached, so restoring the saved value does not
        // write it back.
        overlaySwitch.setChecked(appSettings.getOverlay());

        overlayFrame.setOnClickListener(this::onFrameTapped);
        overlaySwitch.setOnCheckedChangeListener(this::onSwitchToggled);

        taskManager.setCallback(this);
        // A new task starts each time the view is created, so the type list is fetched again on
        // each visit.
        taskManager.execute(new MapOverlaySettingsAsyncTask(mContext));

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the callback means a task that finishes after the fragment has stopped does not
        // reach its views.
        taskManager.setCallback(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboardIfShowing();
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception ex) {
        // A failed request is ignored, which leaves the list without an adapter while the switch
        // still works.
        if (ex != null) return;
        if (task instanceof MapOverlaySettingsAsyncTask) {
            MapOverlaySettingsAsyncTask mapOverlaySettingsAsyncTask = (MapOverlaySettingsAsyncTask) task;
            ArrayList<CountryDetail> countryDetails = mapOverlaySettingsAsyncTask.getCountryDetails();

            // create/update the realm record of country detail types
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                // copyToRealmOrUpdate replaces rows that have the same primary key, so repeated
                // loads do not duplicate types.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (CountryDetail countryDetail: countryDetails) {
                            realm.copyToRealmOrUpdate(new RealmCountryDetail(countryDetail));
                        }
                    }
                });
            }

            // set the initial app settings if overlay id is null
            if (countryDetails.isEmpty()) return;
            if (appSettings.getMapOverlayTypeId() == null) {
                // countryDetails is non-empty here, so get(0) here and below is safe.
                appSettings.putMapOverlayTypeId(countryDetails.get(0).getCountryDetailTypeId().toString());
            }

            // The stored id may name a type that is not found; in that case the first fetched type
            // is preselected.
            CountryDetail countryDetail = RealmCountryDetail.getCountryDetail(appSettings.getMapOverlayTypeId());
            if (countryDetail == null) {
                adapter = new MapOverlayTypeAdapter(mContext, countryDetails, countryDetails.get(0));
            } else {
                adapter = new MapOverlayTypeAdapter(mContext, countryDetails, countryDetail);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Negating the current state always changes it, so setChecked fires onSwitchToggled and the
     * setting is saved through the same path as a direct tap.
     */
    private void onFrameTapped(View v) {
        // click the switch instead
        overlaySwitch.setChecked(!overlaySwitch.isChecked());
    }

    private void onSwitchToggled(View buttonView, boolean isChecked) {
        // save the selected app settings
        appSettings.putRiskOverlay(isChecked);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    private void connectIds(View v) {
        overlayFrame = v.findViewById(R.id.overlaySwitchFrame);
        overlayImageView = v.findViewById(R.id.overlayIcon);
        overlaySwitch = v.findViewById(R.id.overlaySwitch);
        recyclerView = v.findViewById(R.id.recyclerView);
    }

    /**
     * Hiding the soft keyboard needs only the focused view's window token; with no focused view
     * there is nothing to hide.
     */
    private void hideKeyboardIfShowing() {
        if (getActivity() == null) return;
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests countryDetails/typesWithRisks with the saved auth code and builds one CountryDetail
     * from each element of the returned array.
     */
    public static class MapOverlaySettingsAsyncTask extends JsonArrayApiAsyncTask {
        private final ArrayList<CountryDetail> countryDetails = new ArrayList<>();

        public MapOverlaySettingsAsyncTask(Context context) {
            super(new SharedPreferencesManager(context).loadAuthCode(), "countryDetails/typesWithRisks", null);
        }

        @Override
        protected void readJson(JSONArray jsonArray) throws JSONException {
            // Results are appended to the list, which the fragment reads through getCountryDetails
            // once the task reports completion.
            for (int x = 0; x < jsonArray.length(); x++) {
                countryDetails.add(new CountryDetail(jsonArray.getJSONObject(x)));
            }
        }

        public ArrayList<CountryDetail> getCountryDetails() {
            return countryDetails;
        }
    }
}
