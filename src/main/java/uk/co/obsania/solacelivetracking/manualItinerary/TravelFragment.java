/*
 * Edits one travel leg, meaning its departure and arrival place and date-time, on a Travel object
 * supplied by the host through TravelDelegate, and previews the route on a map. Location searches
 * are handed to the host, which sends results back through onAirportDetermined or onPlaceSelected.
 * Date picks return through onDateInputConfirmed. mStageFlag is set by whichever row was tapped
 * last and decides which end of the leg each result fills. Work that touches the map is queued
 * until onMapReady and then run in order, and the done button only appears once all four values
 * are set.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.jalverex.android.dialog.DateInputDialogFragment;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.manualItinerary.model.GPlace;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Travel;
import uk.co.obsania.solacelivetracking.map.OnMapAndViewReadyListenerV2;
import uk.co.obsania.solacelivetracking.model.Airport;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryType;
import uk.co.obsania.solacelivetracking.util.ItineraryMapManager;
import uk.co.obsania.solacelivetracking.util.ItineraryUtil;

public class TravelFragment extends Fragment implements
        OnMapAndViewReadyListenerV2.OnGlobalLayoutAndMapReadyListener,
        DateInputDialogFragment.DateInputCallback,
        PlaceSelectionListener,
        ItineraryMapManager.ItineraryMapManagerListener
{
    private static final String TAG = TravelFragment.class.getSimpleName();
    
    /**
     * Itinerary type id for which location search goes to the host's airport search; every other
     * type uses Google Places.
     */
    private static final String FLIGHT_ID = "4e958e0f-eef4-4d94-bb87-0335afe279ac";
    private static final String DATE_INPUT_DIALOG_ID = "dateInputDialog";
    
    //<editor-fold desc="UI Variables">
    private MapView mMapView;
    private TextView mMapTextView;
    
    private ImageView mImageView;
    private TextView mItineraryTypeTextView;
    
    private LinearLayout mDepartureLocationLinearLayout;
    private TextView mDepartureLocationTextView;
    private LinearLayout mDepartureDateTimeLinearLayout;
    private TextView mDepartureDateTimeTextView;
    
    private LinearLayout mArrivalLocationLinearLayout;
    private TextView mArrivalLocationTextView;
    private LinearLayout mArrivalDateTimeLinearLayout;
    private TextView mArrivalDateTimeTextView;
    
    private Button mButton;
    //</editor-fold>
    
    private StageFlag mStageFlag;
    
    /**
     * Holds map updates posted before the map is ready, in first-in-first-out order. It is cleared
     * in onDestroyView so queued work never targets a destroyed map.
     */
    private ArrayDeque<Runnable> mMapDependencies = new ArrayDeque<>();
    private GoogleMap mGoogleMap;
    private ItineraryMapManager mMapManager;
    
    private Travel mTravel;
    
    private TravelDelegate mDelegate;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host must implement TravelDelegate; a failed cast is rethrown as
            // IllegalStateException with an explanatory message.
            mDelegate = (TravelDelegate)context;
        }
        catch (ClassCastException e)
        {
            throw new IllegalStateException(Context.class.getSimpleName() + " must implement " + TravelDelegate.class.getSimpleName() + " to use " + getClass().getSimpleName());
        }
        // The travel is fetched once per attach. A null travel or a missing type is rejected here
        // because the type drives the icon, the label, the search kind and the map manager.
        mTravel = mDelegate.getTravelToEdit();
        if (mTravel == null || mTravel.getItineraryTypeId() == null) throw new IllegalStateException(Travel.class.getSimpleName() + " provided by " + TravelDelegate.class.getSimpleName() + " was null or null travel type");
    }
    
    @Override
    public void onDetach()
    {
        mDelegate = null;
        super.onDetach();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_travel, container, false);
        connectIds(v);
        
        mDepartureLocationLinearLayout.setOnClickListener((View view) -> departureLocationClicked(view));
        mDepartureDateTimeLinearLayout.setOnClickListener((View view) -> departureDateTimeClicked(view));
        mArrivalLocationLinearLayout.setOnClickListener((View view) -> arrivalLocationClicked(view));
        mArrivalDateTimeLinearLayout.setOnClickListener((View view) -> arrivalDateTimeClicked(view));
        mButton.setOnClickListener((View view) -> travelCompleteButtonClicked(view));
        
        // MapView needs its lifecycle forwarded, starting with onCreate here; the lifecycle
        // methods below pass on start, resume, pause, stop, destroy and low memory.
        mMapView.onCreate(savedInstanceState);
        // The object is built only for the listener registration it performs, which ends in
        // onMapReady; the instance itself is not kept.
        new OnMapAndViewReadyListenerV2(mMapView, this);
        
        mImageView.setImageDrawable(ItineraryUtil.getItineraryTypeDrawable(getContext(), mTravel.getItineraryTypeId()));
        
        String itineraryTypeName;
        // try-with-resources closes the Realm instance after the lookup, so the type name is
        // copied into a plain String before the instance closes.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            RealmItineraryType realmItineraryType = null;
            if (mTravel.getItineraryTypeId() != null)
            {
                realmItineraryType = realm.where(RealmItineraryType.class).equalTo("itineraryTypeId", mTravel.getItineraryTypeId()).findFirst();
            }
            // Falls back to a fixed label when no stored itinerary type matches the id.
            itineraryTypeName = realmItineraryType != null ? realmItineraryType.getItineraryTypeName() : "Unknown travel type";
        }
        mItineraryTypeTextView.setText("Travelling by " + itineraryTypeName);
        
        // Starting state: the done button is hidden and the map message shows until a location is
        // set.
        mButton.setVisibility(View.INVISIBLE);
        mMapTextView.setVisibility(View.VISIBLE);
        
        // Replays values the travel already holds. Map updates posted by this replay are queued,
        // because the map is never ready this early.
        if (mTravel.getDeparturePlace() != null) onDepartureLocationUpdated();
        if (mTravel.getDepartureDateTime() != null) onDepartureDateTimeUpdated();
        if (mTravel.getArrivalPlace() != null) onArrivalLocationUpdated();
        if (mTravel.getArrivalDateTime() != null) onArrivalDateTimeUpdated();
        
        return v;
    }
    
    private void connectIds(View v)
    {
        mMapView = (MapView)v.findViewById(R.id.map);
        mMapTextView = (TextView)v.findViewById(R.id.mapTextView);
        mImageView = (ImageView)v.findViewById(R.id.imageView);
        mItineraryTypeTextView = (TextView)v.findViewById(R.id.itineraryTypeTextView);
        mDepartureLocationLinearLayout = (LinearLayout)v.findViewById(R.id.departureLocationLinearLayout);
        mDepartureLocationTextView = (TextView)v.findViewById(R.id.departureLocationTextView);
        mDepartureDateTimeLinearLayout = (LinearLayout)v.findViewById(R.id.departureDateTimeLinearLayout);
        mDepartureDateTimeTextView = (TextView)v.findViewById(R.id.departureDateTimeTextView);
        mArrivalLocationLinearLayout = (LinearLayout)v.findViewById(R.id.arrivalLocationLinearLayout);
        mArrivalLocationTextView = (TextView)v.findViewById(R.id.arrivalLocationTextView);
        mArrivalDateTimeLinearLayout = (LinearLayout)v.findViewById(R.id.arrivalDateTimeLinearLayout);
        mArrivalDateTimeTextView = (TextView)v.findViewById(R.id.arrivalDateTimeTextView);
        mButton = (Button)v.findViewById(R.id.button);
    }
    
    @Override
    public void onDestroy()
    {
        // The manager is created only once the map is ready and is released with the view, so it
        // can still be null here.
        if (mMapManager != null) mMapManager.invalidate();
        super.onDestroy();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        mMapView.onStart();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }
    
    @Override
    public void onPause()
    {
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onStop()
    {
        mMapView.onStop();
        super.onStop();
    }
    
    @Override
    public void onDestroyView()
    {
        mMapView.onDestroy();
        // The manager is invalidated and dropped together with the map view, so onMapReady on a
        // rebuilt view creates a fresh one.
        if (mMapManager != null) mMapManager.invalidate();
        mMapManager = null;
        mGoogleMap = null;
        mMapDependencies.clear();
        super.onDestroyView();
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
    
    private void departureLocationClicked(View v)
    {
        mStageFlag = StageFlag.DEPARTURE;
        searchLocation();
    }
    
    private void departureDateTimeClicked(View v)
    {
        mStageFlag = StageFlag.DEPARTURE;
        // The picker opens at the stored time converted back to local wall-clock digits, or at the
        // current time if no time is set yet.
        showDateFragment(mTravel.getDepartureDateTime() != null ? localFromUTC(mTravel.getDepartureDateTime()) : new Date());
    }
    
    private void arrivalLocationClicked(View v)
    {
        mStageFlag = StageFlag.ARRIVAL;
        searchLocation();
    }
    
    private void arrivalDateTimeClicked(View v)
    {
        mStageFlag = StageFlag.ARRIVAL;
        showDateFragment(mTravel.getArrivalDateTime() != null ? localFromUTC(mTravel.getArrivalDateTime()) : new Date());
    }
    
    private void travelCompleteButtonClicked(View v)
    {
        mDelegate.onTravelEditComplete();
    }
    
    private void searchLocation()
    {
        if (FLIGHT_ID.equals(mTravel.getItineraryTypeId()))
        {
            mDelegate.searchAirports();
        }
        else
        {
            mDelegate.searchGooglePlaces();
        }
    }
    
    private void showDateFragment(Date date)
    {
        DateInputDialogFragment fragment = DateInputDialogFragment.newInstance(date);
        fragment.setCallback(this);
        fragment.show(getActivity().getSupportFragmentManager(), DATE_INPUT_DIALOG_ID);
    }
    
    /**
     * The host calls this after an airport search. Only the airport's name and coordinates go into
     * the place; the id, address and locale are null and the type list is empty. The country id
     * comes from the airport.
     */
    public void onAirportDetermined(Airport airport)
    {
        GPlace gPlace = new GPlace();
        gPlace.setId(null);
        gPlace.setName(airport.getName());
        gPlace.setLatLng(new LatLng(airport.getLatitudeDeg(), airport.getLongitudeDeg()));
        gPlace.setAddress(null);
        gPlace.setPlaceTypes(new ArrayList<>());
        gPlace.setLocale(null);
        
        addPlace(gPlace, airport.getCountryId().toString());
    }
    
    private void addPlace(GPlace place, String countryId)
    {
        // If no row has been tapped yet, mStageFlag is null, neither branch runs and the result is
        // dropped.
        if (mStageFlag == StageFlag.DEPARTURE)
        {
            // A departure within 10 m of the current arrival is rejected with a toast, and the
            // previous departure is kept; the arrival branch below applies the same rule the other
            // way round.
            if (mTravel.getArrivalPlace() != null && isWithinDistanceM(place, mTravel.getArrivalPlace(), 10))
            {
                Toast.makeText(getContext(), place.getName() + " is in the same location as " + mTravel.getArrivalPlace().getName(), Toast.LENGTH_SHORT).show();
                return;
            }
            
            mTravel.setDeparturePlace(place);
            mTravel.setDepartureCountryId(countryId);
            onDepartureLocationUpdated();
        }
        else if (mStageFlag == StageFlag.ARRIVAL)
        {
            if (mTravel.getDeparturePlace() != null && isWithinDistanceM(place, mTravel.getDeparturePlace(), 10))
            {
                Toast.makeText(getContext(), place.getName() + " is in the same location as " + mTravel.getDeparturePlace().getName(), Toast.LENGTH_SHORT).show();
                return;
            }
            
            mTravel.setArrivalPlace(place);
            mTravel.setArrivalCountryId(countryId);
            onArrivalLocationUpdated();
        }
    }
    
    /**
     * Location.distanceTo returns metres. The comparison is inclusive, so places exactly 10.0 m
     * apart count as the same. Both places must have coordinates.
     */
    private boolean isWithinDistanceM(GPlace one, GPlace two, long distanceM)
    {
        Location locOne = new Location("");
        locOne.setLatitude(one.getLatLng().latitude);
        locOne.setLongitude(one.getLatLng().longitude);
        
        Location locTwo = new Location("");
        locTwo.setLatitude(two.getLatLng().latitude);
        locTwo.setLongitude(two.getLatLng().longitude);
    
        float distance = locOne.distanceTo(locTwo);
        
        return distance <= distanceM;
    }
    
    @Override
    public void onPlaceSelected(Place place)
    {
        GPlace gPlace = GPlace.from(place);
        // A Places result carries no country id here, so null is stored as the country.
        addPlace(gPlace, null);
    }
    
    @Override
    public void onError(Status status)
    {
        String message = PlaceSelectionListener.class.getSimpleName() + " error: " + status;
        Log.d(TAG, message);
    }
    
    /**
     * Formats the date's wall-clock digits in the default zone and parses those digits as GMT,
     * which keeps the digits but moves the instant. For example, in a UTC+1 zone a local 10:00
     * becomes 10:00 GMT, one hour later than the input. The pattern keeps seconds and drops
     * milliseconds.
     */
    private static Date UTCFromLocal(Date dateToConvert)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = simpleDateFormat.format(dateToConvert);
        
        try
        {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }
    
    /**
     * The reverse of UTCFromLocal: the GMT digits are reparsed in the default zone, so a stored
     * 10:00 GMT shows in the picker as 10:00 local.
     */
    private static Date localFromUTC(Date dateToConvert)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = simpleDateFormat.format(dateToConvert);
        
        
        try
        {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return simpleDateFormat.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }
    
    @Override
    public void onDateInputConfirmed(Date date)
    {
        // Dates are stored in the converted form, and the date-time views display that stored
        // value.
        Date utcDate = UTCFromLocal(date);
        if (mStageFlag == StageFlag.DEPARTURE)
        {
            mTravel.setDepartureDateTime(utcDate);
            onDepartureDateTimeUpdated();
        }
        else if (mStageFlag == StageFlag.ARRIVAL)
        {
            mTravel.setArrivalDateTime(utcDate);
            onArrivalDateTimeUpdated();
        }
    }
    
    private void postMapDependency(Runnable runnable)
    {
        // Runs at once when the map is ready; otherwise the work waits in the queue for
        // onMapReady.
        if (mGoogleMap != null)
        {
            runnable.run();
        }
        else
        {
            mMapDependencies.add(runnable);
        }
    }
    
    @Override
    public void onMapReady(GoogleMap map)
    {
        mGoogleMap = map;
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        
        mGoogleMap.setOnMapClickListener((LatLng latLng) ->
                {
            
                }
        );
        
        // The manager has to exist before the queued work runs, because every queued runnable
        // calls mMapManager.
        mMapManager = new ItineraryMapManager(getContext(), map, mTravel.getItineraryTypeId());
        mMapManager.setItineraryMapManagerListener(this);
        mMapManager.setCameraUpdateType(ItineraryMapManager.CameraUpdateType.ALWAYS);
        
        // Queued work runs in posting order, so the departure replayed in onCreateView is applied
        // before the arrival.
        for (Runnable runnable : mMapDependencies)
        {
            runnable.run();
        }
        mMapDependencies.clear();
    }
    
    private void updateUI()
    {
        boolean hasDeparturePlace = mTravel.getDeparturePlace() != null;
        boolean hasDepartureDateTime = mTravel.getDepartureDateTime() != null;
        boolean hasArrivalPlace = mTravel.getArrivalPlace() != null;
        boolean hasArrivalDateTime = mTravel.getArrivalDateTime() != null;
        
        // All four values are required. Their order is not checked, so an arrival earlier than the
        // departure still shows the button.
        boolean canEnable = hasDeparturePlace && hasDepartureDateTime && hasArrivalPlace && hasArrivalDateTime;
        
        mButton.setVisibility(canEnable ? View.VISIBLE : View.INVISIBLE);
    }
    
    private void onDepartureLocationUpdated()
    {
        mMapTextView.setVisibility(View.INVISIBLE);
        
        mDepartureLocationTextView.setText(mTravel.getDeparturePlace().getName());
        mDepartureLocationTextView.setTextColor(Color.BLUE);
        // The lambda reads mTravel when it runs rather than when it is posted, so queued work
        // applies the latest departure place.
        postMapDependency(() -> mMapManager.setDepartureLatLng(mTravel.getDeparturePlace().getLatLng()));
        
        updateUI();
    }
    
    private void onArrivalLocationUpdated()
    {
        mMapTextView.setVisibility(View.INVISIBLE);
        
        mArrivalLocationTextView.setText(mTravel.getArrivalPlace().getName());
        mArrivalLocationTextView.setTextColor(Color.BLUE);
        postMapDependency(() -> mMapManager.setArrivalLatLng(mTravel.getArrivalPlace().getLatLng()));
        
        updateUI();
    }
    
    private void onDepartureDateTimeUpdated()
    {
        mDepartureDateTimeTextView.setText(ItineraryUtil.formatDateString(mTravel.getDepartureDateTime()));
        mDepartureDateTimeTextView.setTextColor(Color.BLUE);
        
        updateUI();
    }
    
    private void onArrivalDateTimeUpdated()
    {
        mArrivalDateTimeTextView.setText(ItineraryUtil.formatDateString(mTravel.getArrivalDateTime()));
        mArrivalDateTimeTextView.setTextColor(Color.BLUE);
        
        updateUI();
    }
    
    @Override
    public void onFailedToLoadRoute()
    {
        // The message stays until the next location update hides the map text again.
        mMapTextView.setVisibility(View.VISIBLE);
        mMapTextView.setText("Failed to load route");
    }
    
    @Override
    public void onCancelled() { }
    
    /**
     * Marks which end of the leg the next search or date result is written to.
     */
    public enum StageFlag
    {
        DEPARTURE(0),
        ARRIVAL(1),
        ;
        
        private final int val;
        
        StageFlag(int val)
        {
            this.val = val;
        }
    }
    
    /**
     * Contract for the host: it supplies the travel, runs both kinds of search and passes the
     * results back through the public methods, and is told when the user finishes.
     */
    public interface TravelDelegate
    {
        Travel getTravelToEdit();
        void searchAirports();
        void searchGooglePlaces();
        void onTravelEditComplete();
    }
}
