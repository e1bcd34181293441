/*
 * Shows a switch that turns a map overlay on or off and a list of countries fetched from the
 * server, with the stored overlay type preselected. onCreateView binds views, wires the switch to
 * AppPreferences and starts CountryDetailsTask through a static TaskManager. onAsyncTaskFinished
 * saves the fetched countries to Realm, picks a default selection when none is stored, and fills
 * the RecyclerView. onStop detaches the callback so a late result does not reach a stopped
 * fragment.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.TouchBlockingFragment;
import app.model.CountryDetailRecord;
import app.prefs.AppPreferences;
import app.ticks.CountryAdapter;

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

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.CountryDetail;

public class MapOverlayFragment extends TouchBlockingFragment implements TaskCallback
{
    /**
     * Static and created only once, with the application context, so it is shared by every
     * instance of this fragment and outlives any one of them.
     */
    private static TaskManager taskManager;
    private Context context;

    private AppPreferences overlayPreferences;
    private CountryAdapter countryAdapter;

    /***Top level UI Views***/
    private ConstraintLayout switchFrame;
    private ImageView overlayIcon;
    private Switch overlaySwitch;
    private RecyclerView countryList;

    private void bindViews(View view)
    {
        switchFrame = view.findViewById(R.id.overlaySwitchFrame);
        overlayIcon = view.findViewById(R.id.overlayIcon);
        overlaySwitch = view.findViewById(R.id.overlaySwitch);
        countryList = view.findViewById(R.id.recyclerView);
    }

    /**
     * Writes the switch state straight to preferences; it is called from the checked-change
     * listener, so both direct toggles and toggleSwitch end up here.
     */
    private void onOverlayToggled(View view, boolean isChecked)
    {
        overlayPreferences.setOverlayEnabled(isChecked);
    }

    /**
     * Clicking anywhere on the frame flips the switch, which fires its checked-change listener and
     * so saves the new value.
     */
    private void toggleSwitch(View view)
    {
        overlaySwitch.setChecked(!overlaySwitch.isChecked());
    }

    private void hideKeyboard()
    {
        if(getActivity() != null)
        {
            View view = getActivity().getCurrentFocus();
            if(view != null)
            {
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_map_overlay, container, false);
        bindViews(view);
        context = getContext();
        overlayPreferences = new AppPreferences(context);
        if(taskManager == null)
        {
            taskManager = new TaskManager(context.getApplicationContext());
        }

        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write back to preferences.
        overlaySwitch.setChecked(overlayPreferences.isOverlayEnabled());
        switchFrame.setOnClickListener((view1)->toggleSwitch(view1));
        overlaySwitch.setOnCheckedChangeListener((view1, isChecked) ->
        {
            onOverlayToggled(view1, isChecked);
        });

        // A fresh fetch starts each time the view is created, with this fragment set as the
        // callback before the task starts.
        taskManager.setCallback(this);
        CountryDetailsTask task = new CountryDetailsTask(context);
        taskManager.startTask(task);


        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        taskManager.setCallback(null);
    }

    /**
     * Errors are ignored, leaving the list without an adapter.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e)
    {
        if(e != null)
        {

        }
        else
        {
            if(task instanceof CountryDetailsTask)
            {
                ArrayList<CountryDetail> countries = ((CountryDetailsTask) task).getCountries();

                /***Save all country details to stored data***/
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
                {
                    // The transaction upserts every fetched country, so a record with the same key
                    // is overwritten; it runs before the empty check, so an empty result writes
                    // nothing and leaves the list unset.
                    realm.executeTransaction((transaction)->saveCountries(countries, transaction));
                }

                if(countries.isEmpty())
                {
                    return;
                }

                // if the stored value is null then we load up default item 0
                if(overlayPreferences.getMapOverlayType() == null)
                {
                    // With no stored overlay type, the first fetched country becomes the default.
                    CountryDetail dfltCountry = countries.get(0);
                    overlayPreferences.setMapOverlayType(dfltCountry.getCountryDetailTypeId().toString());
                }

                // Looks up the stored type in Realm; if no saved country matches it, the adapter
                // falls back to selecting the first fetched country.
                CountryDetail selectedCountry = CountryDetailRecord.findCountryDetail(overlayPreferences.getMapOverlayType());
                if(selectedCountry == null)
                {
                    countryAdapter = new CountryAdapter(context, countries, countries.get(0));
                }
                else
                {
                    countryAdapter = new CountryAdapter(context, countries, selectedCountry);
                }

                countryList.setLayoutManager(new LinearLayoutManager(getContext()));
                countryList.setAdapter(countryAdapter);


            }
        }
    }

    /**
     * Wraps each CountryDetail in a CountryDetailRecord and uses copyToRealmOrUpdate, which
     * inserts or replaces by primary key; it must run inside a transaction, which
     * executeTransaction provides.
     */
    private static void saveCountries(ArrayList<CountryDetail> countries, Realm realm)
    {
        for(CountryDetail cd : countries)
        {
            CountryDetailRecord cdr = new CountryDetailRecord(cd);
            realm.copyToRealmOrUpdate(cdr);
        }
    }

    /**
     * Fetches "countryDetails/typesWithRisks" with the stored auth code; the base class calls
     * readJson with the response array, which fills countries for onAsyncTaskFinished to read.
     */
    public static class CountryDetailsTask extends JsonArrayApiAsyncTask
    {
        private final ArrayList<CountryDetail> countries;

        public CountryDetailsTask(Context ctx)
        {
            super(new SecurePreferencesManager(ctx).getAuthCode(), "countryDetails/typesWithRisks", null);
            countries = new ArrayList<>();
        }

        public ArrayList<CountryDetail> getCountries()
        {
            return countries;
        }

        @Override
        protected void readJson(JSONArray jsonArray) throws JSONException
        {
            // One CountryDetail per array element, in response order, so index 0 is the default
            // choice used above; a non-object element throws JSONException.
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CountryDetail cd = new CountryDetail(jsonObject);

                countries.add(cd);
            }
        }
    }
}
