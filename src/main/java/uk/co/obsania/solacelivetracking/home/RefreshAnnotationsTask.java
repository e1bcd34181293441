/*
 * Builds the list of map cluster items on a background thread from the local Realm database and
 * hands it to a callback on the main thread. doInBackground reads the user's stored filter
 * selections and uses them to query alerts, vessel data, premises and premise-group icons in one
 * Realm session. It then collects itinerary items through selectItineraries, whose helpers each
 * open their own session. The add methods turn each model into an AbstractClusterItem through
 * AnnotationManager. The showItineraryInfo flag switches between the full map and an
 * itinerary-only view limited to the item passed to the second constructor.
 */
package uk.co.obsania.solacelivetracking.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.file.bitmap.IconManager;
import uk.co.obsania.solacelivetracking.map.clusterItem.AbstractClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.VesselData;
import uk.co.obsania.solacelivetracking.realm.RealmAlert;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryItem;
import uk.co.obsania.solacelivetracking.realm.RealmPremise;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmUserCategory;
import uk.co.obsania.solacelivetracking.realm.RealmUserCountry;
import uk.co.obsania.solacelivetracking.realm.RealmUserLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmUserPremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmUserRisk;
import uk.co.obsania.solacelivetracking.realm.RealmUserVessel;
import uk.co.obsania.solacelivetracking.realm.RealmVesselData;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class RefreshAnnotationsTask extends AsyncTask<Void, Void, List<AbstractClusterItem>> {
    /**
     * Receiver of the result; it is cleared after delivery in onPostExecute, so it is called at
     * most once per task.
     */
    private RefreshAnnotationsTaskCallback mCallback = null;
    private final IconManager mIconManager;
    private final Resources mResources;
    private final String mPackageName;
    /**
     * Target edge length in pixels for premise icons, 30dp converted by Utilities.dpToPx with the
     * constructing context.
     */
    private final int mPremiseIconSize;
    /**
     * When true, alerts, vessels and premises are skipped and every itinerary query is restricted
     * to the itinerary item held in item.
     */
    private boolean showItineraryInfo;
    /**
     * Selected itinerary entry; only the second constructor sets it, and it is read whenever
     * showItineraryInfo is true, so that constructor is the one to use in that mode.
     */
    private ItineraryClusterItem item;

    public RefreshAnnotationsTask(Context context, RefreshAnnotationsTaskCallback callback, boolean showItineraryInfo) {
        super();
        mCallback = callback;
        mIconManager = new IconManager(context);
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        mPremiseIconSize = (int) Utilities.dpToPx(context, 30f);
        this.showItineraryInfo = showItineraryInfo;
    }

    /**
     * Constructor for the itinerary-only view; item must be an ItineraryClusterItem because it is
     * cast on assignment.
     */
    public RefreshAnnotationsTask(Context context, RefreshAnnotationsTaskCallback callback, boolean showItineraryInfo, AbstractClusterItem item) {
        super();
        mCallback = callback;
        mIconManager = new IconManager(context);
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        mPremiseIconSize = (int) Utilities.dpToPx(context, 30f);
        this.showItineraryInfo = showItineraryInfo;
        this.item = (ItineraryClusterItem) item;
    }

    protected List<AbstractClusterItem> doInBackground(Void... params) {
        // Checked before any Realm work. A task cancelled this early returns null, and AsyncTask
        // then calls onCancelled instead of onPostExecute, so the callback receives nothing.
        if(isCancelled()) {
            return null;
        }
        ArrayList<Alert> alertsCollection = new ArrayList<>();
        ArrayList<VesselData> vesselDataCollection = new ArrayList<>();
        List<Premise> premiseCollection = new ArrayList<>();
        HashMap<String, Bitmap> premiseIconMap = new HashMap<>();
        // Realm objects are copied into plain model objects and bitmaps before this block ends,
        // because try-with-resources closes the Realm here and its managed results can no longer
        // be read after that.
        try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            //Alerts
            RealmResults<RealmUserCategory> userCategories = r.where(RealmUserCategory.class).findAll();
            // Each filter array is sized to the result count; a null row leaves its slot null
            // rather than shrinking the array.
            String[] categories = new String[userCategories.size()];
            for(int i = 0; i < userCategories.size(); i++) {
                RealmUserCategory obj = userCategories.get(i);
                if(obj != null) {
                    categories[i] = obj.getCategoryId();
                }
            }

            RealmResults<RealmUserLocationType> userLocationTypes = r.where(RealmUserLocationType.class).findAll();
            String[] locationTypes = new String[userLocationTypes.size()];
            for(int i = 0; i < userLocationTypes.size(); i++) {
                RealmUserLocationType obj = userLocationTypes.get(i);
                if(obj != null) {
                    locationTypes[i] = obj.getUserLocationTypeId();
                }
            }

            RealmResults<RealmUserRisk> userRisks = r.where(RealmUserRisk.class).findAll();
            String[] risks = new String[userRisks.size()];
            for(int i = 0; i < userRisks.size(); i++) {
                RealmUserRisk obj = userRisks.get(i);
                if(obj != null) {
                    risks[i] = obj.getRiskId();
                }
            }

            RealmResults<RealmUserCountry> userCountries = r.where(RealmUserCountry.class).findAll();
            String[] countries;
            // With no country chosen, every stored country id is used, so an empty selection means
            // no country filter for alerts and premises rather than matching nothing.
            if (userCountries.size() == 0) {
                //If the user country array is empty, get all countries
                RealmResults<RealmCountry> realmCountries = r.where(RealmCountry.class).findAll();
                countries = new String[realmCountries.size()];
                for(int i = 0; i < realmCountries.size(); i++) {
                    RealmCountry obj = realmCountries.get(i);
                    if(obj != null) {
                        countries[i] = obj.getCountryId();
                    }
                }
            }
            else {
                countries = new String[userCountries.size()];
                for(int i = 0; i < userCountries.size(); i++) {
                    RealmUserCountry obj = userCountries.get(i);
                    if(obj != null) {
                        countries[i] = obj.getCountryId();
                    }
                }
            }

            // An alert matches when its category, risk and country are all among the user's
            // selections, or when its category is one of the selected location type ids and its
            // country is selected. Results come back with the newest startDate first.
            RealmResults<RealmAlert> alerts = r.where(RealmAlert.class)
                    .beginGroup()
                    .in("categoryId", categories)
                    .and()
                    .in("riskId", risks)
                    .and()
                    .in("countryId", countries)
                    .endGroup()
                    .or()
                    .beginGroup()
                    .in("categoryId", locationTypes)
                    .and()
                    .in("countryId", countries)
                    .endGroup()
                    .sort("startDate", Sort.DESCENDING)
                    .findAll();

            for(RealmAlert alert : alerts) {
                alertsCollection.add(new Alert(alert));
            }

            //Vessel Data
            List<RealmUserVessel> userVessels = r.where(RealmUserVessel.class).findAll();
            String[] vesselIds = new String[userVessels.size()];
            for(int i = 0; i < userVessels.size(); i++) {
                vesselIds[i] = userVessels.get(i).getVesselId();
            }
            // Only vessel data whose vesselId the user has selected is loaded.
            RealmResults<RealmVesselData> vessels = r.where(RealmVesselData.class)
                    .in("vesselId", vesselIds)
                    .findAll();
            for(RealmVesselData vessel : vessels) {
                vesselDataCollection.add(new VesselData(vessel));
            }

            //Premises
            List<RealmUserPremiseGroup> userPremiseGroups = r.where(RealmUserPremiseGroup.class).findAll();
            String[] premiseGroupIds = new String[userPremiseGroups.size()];
            for(int i = 0; i < userPremiseGroups.size(); i++) {
                premiseGroupIds[i] = userPremiseGroups.get(i).getPremiseGroupId();
            }
            // Premises must belong to a selected premise group and lie in one of the countries
            // chosen above, which includes the all-countries fallback.
            RealmResults<RealmPremise> premises = r.where(RealmPremise.class)
                    .in("premiseGroupId", premiseGroupIds)
                    .and()
                    .in("countryId", countries)
                    .findAll();
            for(RealmPremise premise : premises) {
                premiseCollection.add(new Premise(premise));
            }

            //Premise Icons
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Icons are loaded for every premise group, not just the selected ones, keyed by group
            // id. Groups with no icon id or no locally available bitmap get no entry in the map.
            RealmResults<RealmPremiseGroup> premiseGroups = r.where(RealmPremiseGroup.class).findAll();
            for(RealmPremiseGroup group : premiseGroups) {
                if(group.getIconId() == null) {
                    continue;
                }
                Bitmap bitmap = mIconManager.getIconLocal(group.getIconId());
                if(bitmap != null) {
                    premiseIconMap.put(group.getPremiseGroupId(), bitmap);
                }
            }
        }
        catch (RealmException | RealmFileException e) {
            return null;
        }

        // Itinerary Items
        ArrayList<ItineraryItem> itineraryItemCollection = new ArrayList<>();
        // Runs after the first Realm has been closed; selectItineraries and its helpers open their
        // own instances.
        selectItineraries(itineraryItemCollection);

        //Build Cluster Annotations
        ArrayList<AbstractClusterItem> annotations = new ArrayList<>();

        // In the itinerary view only the itinerary annotations are built.
        if (!showItineraryInfo) {
            addAlertAnnotations(annotations, alertsCollection);
            addVesselDataAnnotations(annotations, vesselDataCollection);
            addPremiseAnnotations(annotations, premiseCollection, premiseIconMap);
        }

        addAdditionalLocationTypeAnnotations(annotations, itineraryItemCollection, showItineraryInfo);

        return annotations;
    }

    /**
     * Runs on the main thread and passes the callback the mode flag this task ran with alongside
     * the list.
     */
    protected void onPostExecute(List<AbstractClusterItem> result) {
        super.onPostExecute(result);
        if(mCallback != null) {
            mCallback.refreshAnnotationsTaskFinished(result, showItineraryInfo);
            // Dropping the reference means the task no longer holds the receiver after delivering
            // to it.
            mCallback = null;
        }
    }

    /**
     * Only calls the superclass, so a cancelled task never reaches the callback.
     */
    protected void onCancelled(List<AbstractClusterItem> result) {
        super.onCancelled(result);
    }


    public void addAlertAnnotations(ArrayList<AbstractClusterItem> annotations, ArrayList<Alert> alertsCollection) {
        for(Alert alert : alertsCollection) {
            // Adds one item per alert, keeping the newest-first order from the query.
            annotations.add(AnnotationManager.getAlertsClusterItem(alert, mResources, mPackageName));
        }
    }

    /**
     * In itinerary-info mode each item yields two markers: a hotel marker or one at its departure
     * point, then one at its arrival point. For example, two non-hotel items and one hotel give
     * six cluster items. Otherwise each item yields a single hotel or itinerary marker.
     */
    public void addAdditionalLocationTypeAnnotations(ArrayList<AbstractClusterItem> annotations, ArrayList<ItineraryItem> itineraryItemCollection, boolean showItineraryInfo) {
        if (showItineraryInfo) {
            for (ItineraryItem itineraryItem : itineraryItemCollection) {
                if (itineraryItem.isHotel()) {
                    annotations.add((AnnotationManager.getHotelClusterItem(itineraryItem, mResources, mPackageName)));
                } else {
                    LatLng departure = new LatLng(itineraryItem.getDepartureLatitude(), itineraryItem.getDepartureLongitude());
                    annotations.add(AnnotationManager.getItineraryClusterItem(itineraryItem, departure, mResources, mPackageName));
                }

                // The arrival marker is added for hotel items as well.
                LatLng arrival = new LatLng(itineraryItem.getArrivalLatitude(), itineraryItem.getArrivalLongitude());
                annotations.add(AnnotationManager.getItineraryClusterItem(itineraryItem, arrival, mResources, mPackageName));
            }
        }
        else {
            for (ItineraryItem itineraryItem : itineraryItemCollection) {
                if (itineraryItem.isHotel()) {
                    annotations.add(AnnotationManager.getHotelClusterItem(itineraryItem, mResources, mPackageName));
                } else {
                    annotations.add(AnnotationManager.getItineraryClusterItem(itineraryItem, mResources, mPackageName));
                }
            }
        }
    }

    public void addVesselDataAnnotations(ArrayList<AbstractClusterItem> annotations, List<VesselData> vesselDataCollection) {
        for(VesselData vesselData : vesselDataCollection) {
            annotations.add(AnnotationManager.getVesselClusterItem(vesselData, mResources));
        }
    }

    public void addPremiseAnnotations(ArrayList<AbstractClusterItem> annotations, List<Premise> premiseCollection, HashMap<String, Bitmap> premiseIconMap) {
        for(Premise premise : premiseCollection) {
            // Every premise gets an item; AnnotationManager receives the icon map and pixel size
            // to pick its icon.
            annotations.add(AnnotationManager.getPremiseClusterItem(premise, premiseIconMap, mPremiseIconSize));
        }

    }

    /**
     * Fills the list in order: past items, then upcoming items, each only if its fixed location
     * type id is among the user's selections, then hotel items regardless of those ids. With no
     * stored location types at all it returns before adding anything, hotels included.
     */
    private void selectItineraries(final ArrayList<ItineraryItem> itineraryItemCollection) {
        try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            List<RealmUserLocationType> locationTypes = r.where(RealmUserLocationType.class).findAll();
            if(locationTypes == null || locationTypes.size() < 1) {
                return;
            }

            ArrayList<String> locationTypeIds = new ArrayList<>();
            for(RealmUserLocationType locationType : locationTypes) {
                locationTypeIds.add(locationType.getUserLocationTypeId());
            }

            if(locationTypeIds.contains("7b44da94-deB5-42d9-a781-12a100e74be8")) {
                selectInCountryItineraries(itineraryItemCollection);
            }

            if(locationTypeIds.contains("c3454266-171c-45ca-82f7-c1e7bf63966e")) {
                selectScheduledItineraries(itineraryItemCollection);
            }

            selectHotelItineraries(itineraryItemCollection);
        }
    }

    /**
     * Adds itinerary items whose local arrival time is before now, latest arrival first, limited
     * to the selected item in itinerary-info mode. Items are copied into ItineraryItem objects
     * while the Realm is still open.
     */
    private void selectInCountryItineraries(final ArrayList<ItineraryItem> itineraryItemCollection) {
        //Query Realm
        List<RealmItineraryItem> results = new ArrayList<>();
        List<ItineraryItem> filteredItineraryItemCollection = new ArrayList<>();
        try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            Date now = new Date();
            RealmResults<RealmItineraryItem> data;
            if (showItineraryInfo) {
               data = r.where(RealmItineraryItem.class)
                        .equalTo("itineraryItemId", item.getItineraryItem().getItineraryItemId())
                        .and()
                        .lessThan("arrivalDateTime_local", now)
                        .sort("arrivalDateTime_local", Sort.DESCENDING)
                        .findAll();
            }
            else {
                data = r.where(RealmItineraryItem.class)
                        .lessThan("arrivalDateTime_local", now)
                        .sort("arrivalDateTime_local", Sort.DESCENDING)
                        .findAll();
            }

            //In Country - Departing and Arriving
            for(RealmItineraryItem itinItem : data) {
                filteredItineraryItemCollection.add(new ItineraryItem(itinItem));
            }
        }

        //Add Itinerary Items
        if(filteredItineraryItemCollection.size() == 0) {
            return;
        }

        itineraryItemCollection.addAll(filteredItineraryItemCollection);
    }

    /**
     * Counterpart of selectInCountryItineraries for arrivals after now, left in Realm's default
     * order since no sort is applied. An item arriving exactly at now matches neither selection.
     */
    private void selectScheduledItineraries(final ArrayList<ItineraryItem> itineraryItemCollection) {
        //Query Realm
        List<RealmItineraryItem> results = new ArrayList<>();
        List<ItineraryItem> filteredItineraryItemCollection = new ArrayList<>();
        try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            Date now = new Date();
            RealmResults<RealmItineraryItem> data;
            if (showItineraryInfo) {
                data = r.where(RealmItineraryItem.class)
                        .equalTo("itineraryItemId", item.getItineraryItem().getItineraryItemId())
                        .and()
                        .greaterThan("arrivalDateTime_local", now)
                        .findAll();
            }
            else {
                data = r.where(RealmItineraryItem.class)
                        .greaterThan("arrivalDateTime_local", now)
                        .findAll();
            }

            for(RealmItineraryItem itinItem : data) {
                filteredItineraryItemCollection.add(new ItineraryItem(itinItem));
            }
        }

        //Add Itinerary Items
        if(filteredItineraryItemCollection.size() == 0) {
            return;
        }

        itineraryItemCollection.addAll(filteredItineraryItemCollection);
    }

    /**
     * Adds items whose itineraryTypeId equals a fixed type id, whatever their arrival time, again
     * limited to the selected item in itinerary-info mode.
     */
    private void selectHotelItineraries(final ArrayList<ItineraryItem> itineraryItemCollection) {
        //Query Realm
        List<RealmItineraryItem> results = new ArrayList<>();
        List<ItineraryItem> filteredItineraryItemCollection = new ArrayList<>();
        try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<RealmItineraryItem> data;
            if (showItineraryInfo) {
                data = r.where(RealmItineraryItem.class)
                        .equalTo("itineraryItemId", item.getItineraryItem().getItineraryItemId())
                        .and()
                        .equalTo("itineraryTypeId", "6dc4e5e2-5ff2-4405-gdf0-b1e01db2268d")
                        .findAll();
            }
            else {
                data = r.where(RealmItineraryItem.class)
                        .equalTo("itineraryTypeId", "6dc4e5e2-5ff2-4405-gdf0-b1e01db2268d")
                        .findAll();
            }

            for(RealmItineraryItem itinItem : data) {
                filteredItineraryItemCollection.add(new ItineraryItem(itinItem));
            }
        }

        //Add Itinerary Items
        if(filteredItineraryItemCollection.size() == 0) {
            return;
        }

        itineraryItemCollection.addAll(filteredItineraryItemCollection);
    }

    /**
     * Returns null once the result has been delivered.
     */
    public RefreshAnnotationsTaskCallback getCallback() {
        return mCallback;
    }

    /**
     * Replaces the receiver; one set before the task completes gets the result, while one set
     * afterwards is never called.
     */
    public void setCallback(RefreshAnnotationsTaskCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Receives the built list on the main thread; result is null when the database could not be
     * read.
     */
    public interface RefreshAnnotationsTaskCallback {
        void refreshAnnotationsTaskFinished(List<AbstractClusterItem> result, boolean showItineraryInfo);
    }
}
