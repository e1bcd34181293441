/*
 * Loads map points on a background thread from the local Realm database and passes them to a
 * listener on the main thread. doInBackground reads the stored category, code, risk, country,
 * vessel and premise-group records and uses them to query matching alerts, vessels and premises.
 * It then builds an icon bitmap for each premise group and collects itinerary items through three
 * loaders whose queries depend on the stored codes. The add methods turn each model into a cluster
 * item through MarkerFactory and append it to one shared list. filterByItem, fixed at
 * construction, drops alerts, vessels and premises from the result, narrows the itinerary queries
 * to the selected item and gives each itinerary entry two markers.
 */
package app.data.loader;

import app.geofence.AppUtils;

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
import java.util.Iterator;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import images.ImageLoader;


import app.model.VesselIdentity;
import app.model.Vessel2;
import app.model.Alert2;
import app.model.Premise2;
import app.model.PremiseGroup2;
import app.model.Country2;
import app.model.CategoryIdRecord;
import app.model.TypeRecord;
import app.model.CodeRecord;
import app.model.ItineraryItemRecord;
import app.model.ValueRecord;
import app.model.Risk2;

import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.VesselData;
import uk.co.obsania.solacelivetracking.map.clusterItem.AbstractClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;

public class DataLoadTask extends AsyncTask<Void, Void, List<AbstractClusterItem> > {

    /**
     * Held instead of the Context so the background work can build markers; together with
     * packageName it is handed to every MarkerFactory call except the premise and vessel ones.
     */
    private final Resources resources;
    private final ImageLoader bitmapLoader;
    /**
     * Cleared after the first delivery in onPostExecute, so each task reports to its listener at
     * most once.
     */
    private OnDataLoadedListener listener;
    private final String packageName;
    /**
     * Size in pixels of premise markers, computed once from 30dp through AppUtils.dpToPxScaled and
     * truncated by the int cast.
     */
    private final int markerSizePx;
    /**
     * Controls the output of doInBackground and is also passed to the listener, so the receiver
     * knows which mode produced the list.
     */
    private boolean filterByItem = false;
    /**
     * Set only by the four-argument constructor and stays null with the three-argument one.
     */
    private ItineraryClusterItem selectedItem;

    /* *** BEGIN: Interfaces **** */

    public interface OnDataLoadedListener {
        /**
         * points is null when a Realm exception ended the background load; otherwise it is a list
         * that may be empty.
         */
        void onDataLoaded(List<AbstractClusterItem> points, boolean filterByItem);
    }

    /* *** END: Interfaces **** */

    /* *** BEGIN: Lifecycle Methods **** */

    public DataLoadTask(Context context, OnDataLoadedListener listener, boolean filterByItem) {
        this.listener = listener;
        this.bitmapLoader = new ImageLoader(context);
        resources = context.getResources();
        packageName = context.getPackageName();
        // Computed here on the calling thread because doInBackground keeps no Context.
        markerSizePx = (int) AppUtils.dpToPxScaled(context, 30.0F);
        this.filterByItem = filterByItem;
    }

    public DataLoadTask(Context context, OnDataLoadedListener listener, boolean filterByItem, AbstractClusterItem item) {
        this.listener = listener;
        this.bitmapLoader = new ImageLoader(context);
        resources = context.getResources();
        packageName = context.getPackageName();
        markerSizePx = (int) AppUtils.dpToPxScaled(context, 30.0F);
        this.filterByItem = filterByItem;
        // The item must be an ItineraryClusterItem or this cast throws. Use this constructor
        // whenever filterByItem is true, because the itinerary loaders read selectedItem in that
        // mode.
        this.selectedItem = (ItineraryClusterItem) item;
    }

    /* *** END: Lifecycle Methods **** */


    /* *** BEING: AsyncTask Methods **** */

    @Override
    protected List<AbstractClusterItem> doInBackground(Void... param) {
        // Cancellation is checked only once, before any query; a cancel that arrives later lets
        // the queries finish, and AsyncTask then calls onCancelled instead of onPostExecute.
        if (isCancelled()) {
            return null;
        }

        // These collections are declared outside the try so they survive after the Realm instance
        // closes at the end of the block.
        ArrayList<Alert> alerts = new ArrayList<>();
        ArrayList<VesselData> vessels = new ArrayList<>();
        List<Premise> premises = new ArrayList<>();
        HashMap<String, Bitmap> premiseGroupBitmaps = new HashMap<>();

        // load all alerts for the associated categories and countries and that are of interest to the user
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()) ) {

            // get categories
            RealmResults<CategoryIdRecord> categories = realm.where(CategoryIdRecord.class).findAll();
            // Each array is sized by the result count; a null record leaves a null slot at its
            // index rather than shortening the array.
            String[] allCategories = new String[categories.size()];

            for (int i = 0; i < categories.size(); i++) {
                CategoryIdRecord e = categories.get(i);
                if (e != null) {
                    allCategories[i] = e.getCategoryId();
                }
            }

            // get codes
            RealmResults<CodeRecord> codes = realm.where(CodeRecord.class).findAll();
            String[] allCodes = new String[codes.size()];

            for (int i = 0; i < codes.size(); i++) {
                CodeRecord e = codes.get(i);
                if (e != null) {
                    allCodes[i] = e.getCode();
                }
            }

            // get risks
            RealmResults<Risk2> risks = realm.where(Risk2.class).findAll();
            String[] allRisks = new String[risks.size()];

            for (int i = 0; i < risks.size(); i++) {
                Risk2 e = risks.get(i);
                if (e != null) {
                    allRisks[i] = e.getRiskId();
                }
            }

            // get DOI/Countires
            RealmResults<TypeRecord> typesOfInterest = realm.where(TypeRecord.class).findAll();
            String[] countries;

            // With no TypeRecord rows and three Country2 rows, countries holds all three country
            // ids; with two TypeRecord rows, their type values are used as the country ids
            // instead.
            if (typesOfInterest.size() == 0) {
                // get all countries if no countries have been specifically selected
                RealmResults<Country2> allCountries = realm.where(Country2.class).findAll();
                countries = new String[allCountries.size()];

                for (int i = 0; i < allCountries.size(); i++) {
                    Country2 e = allCountries.get(i);
                    if (e != null) {
                        countries[i] = e.getCountryId();
                    }
                }
            }
            else {
                countries = new String[typesOfInterest.size()];

                for (int i = 0; i < typesOfInterest.size(); i++) {
                    TypeRecord e = typesOfInterest.get(i);
                    if (e != null) {
                        countries[i] = e.getType();
                    }
                }
            }

            // get alerts
            RealmResults<Alert2> alertData = realm.where(Alert2.class).beginGroup()
                    .in("categoryId", allCategories).and()
                    .in("riskId", allRisks).and()
                    .in("countryId", countries).endGroup()
                .or().beginGroup()
                    .in("categoryId", allCodes).and()
                    .in("countryId", countries).endGroup()
                    .sort("startDate", Sort.DESCENDING).findAll();

            // alertData matches either group: category in the category ids, risk in the risk ids
            // and country in countries; or category in the code values and country in countries.
            // It is ordered by newest startDate first, and that order carries into alerts.
            for (Alert2 data : alertData) {
                alerts.add(new Alert(data));
            }

            // get registered vessels
            List<VesselIdentity> vesselIdentities = realm.where(VesselIdentity.class).findAll();
            String[] vesselIDs = new String[vesselIdentities.size()];

            for (int i = 0; i < vesselIdentities.size(); i++) {
                vesselIDs[i] = vesselIdentities.get(i).getVesselId();
            }

            // Only vessels whose id appears in a VesselIdentity row are loaded.
            RealmResults<Vessel2> vesselData = realm.where(Vessel2.class).in("vesselId", vesselIDs).findAll();

            for (Vessel2 data : vesselData) {
                vessels.add(new VesselData(data));
            }

            // get premises of interest
            List<ValueRecord> premiseGroups = realm.where(ValueRecord.class).findAll();
            String[] allPremiseGroups = new String[premiseGroups.size()];

            for (int i = 0; i < premiseGroups.size(); i++) {
                allPremiseGroups[i] = premiseGroups.get(i).getValue();
            }

            // get premises that belong to the desired premiseGroups, filtered by countries
            RealmResults<Premise2> results = realm.where(Premise2.class).in("premiseGroupId", allPremiseGroups).and().in("countryId", countries).findAll();

            // A premise is kept only if both its group is listed in ValueRecord and its country is
            // in the same countries array used for alerts.
            for (Premise2 premise : results) {
                premises.add(new Premise(premise));
            }

            // generate bitmaps for each premise group to use as markers
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Groups with no icon id, or whose bitmap fails to load, get no entry in the map.
            // Their premises reach MarkerFactory.premiseMarker without a matching icon.
            for (PremiseGroup2 premiseGroup : realm.where(PremiseGroup2.class).findAll()) {
                    if (premiseGroup.getIconId() == null) {
                        continue;
                    }

                    // A null bitmap just skips the group, so one missing icon does not stop the
                    // others.
                    Bitmap b =  bitmapLoader.getBitmap(premiseGroup.getIconId());

                    if (b != null) {
                        premiseGroupBitmaps.put(premiseGroup.getPremiseGroupId(), b);
                    }
            }
        } catch (RealmException | RealmFileException e) {
            // Only these two Realm exception types are caught; the listener then receives a null
            // list.
            return null;
        }

        //get itinerary entries
        ArrayList<ItineraryItem> entries = new ArrayList<>();
        // Runs after the Realm above is closed and outside its try, so Realm exceptions thrown
        // while loading itinerary items are not caught here.
        loadItineraryItems(entries);

        // pass data to marker factory helper class
        ArrayList<AbstractClusterItem> points = new ArrayList<>();

        // In filter mode the alerts, vessels and premises are still queried but left out of the
        // result.
        if(!filterByItem) {
            addAlerts(points, alerts);
            addVessels(points, vessels);
            addPremises(points, premises, premiseGroupBitmaps);
        }
        // filterByItem is reused as addLines, so the filtered view gets departure and arrival
        // markers for each entry.
        addItineraryEntries(points, entries, filterByItem);

        return points;
    }

    @Override
    protected void onCancelled(List<AbstractClusterItem> list) {
        super.onCancelled(list);
    }

    @Override
    protected void onPostExecute(List<AbstractClusterItem> points) {
        super.onPostExecute(points);

        // A listener set to null through setListener, or already served, receives nothing.
        if (listener != null) {
            listener.onDataLoaded(points, filterByItem);
            listener = null;
        }
    }

    /* *** END: AsyncTask Methods **** */


    /* *** BEGIN: Methods**** */
    private void loadItineraryItems(ArrayList<ItineraryItem> itineraryItems) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()) ) {
            List<CodeRecord> allCodes = realm.where(CodeRecord.class).findAll();

            // With no CodeRecord rows, no itinerary items are loaded at all, including those from
            // loadHotelItems.
            if (allCodes == null || allCodes.size() < 1) {
                return;
            }

            ArrayList<String> allCodeStrings = new ArrayList<>();

            for (CodeRecord code : allCodes) {
                allCodeStrings.add(code.getCode());
            }

            // Each fixed code turns on one loader independently; both can run, appending to the
            // same list.
            if (allCodeStrings.contains("7b44da94-deB5-42d9-a781-12a100e74be8")) {
                loadItemsFromDate(itineraryItems);
            }

            if (allCodeStrings.contains("c3454266-171c-45ca-82f7-c1e7bf63966e")) {
                loadItemsAfter(itineraryItems);
            }

            // Runs whenever at least one code exists, so an item matching a date loader and this
            // type query is added once per matching query.
            loadHotelItems(itineraryItems);
        }
    }

    private void loadItemsAfter(ArrayList<ItineraryItem> list) {
        ArrayList<ItineraryItem> itineraryItems = new ArrayList<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()) ) {

            RealmResults<ItineraryItemRecord> filteredItems;

            // Filter mode dereferences selectedItem, so it needs the four-argument constructor.
            if(filterByItem) {
                filteredItems = realm.where(ItineraryItemRecord.class)
                        .equalTo("itineraryItemId", selectedItem.getItineraryItem().getItineraryItemId()).and()
                        .greaterThan("arrivalDateTime", new Date()).findAll();
            } else {
                filteredItems = realm.where(ItineraryItemRecord.class)
                        .greaterThan("arrivalDateTime", new Date()).findAll();
            }

            // Records are wrapped while the Realm is still open; the instance closes when the try
            // block ends.
            for (ItineraryItemRecord i : filteredItems) {
                    itineraryItems.add(new ItineraryItem(i));
            }
        }

        // An empty result leaves the caller's list untouched.
        if(itineraryItems.size() != 0) {
            list.addAll(itineraryItems);
        }
    }

    private void loadHotelItems(ArrayList<ItineraryItem> list) {
        ArrayList<ItineraryItem> itineraryItems = new ArrayList<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()) ) {

            RealmResults<ItineraryItemRecord> filteredItems;

            // The same fixed itineraryTypeId is used in both branches; filter mode only adds the
            // item-id condition.
            if(filterByItem) {
                filteredItems = realm.where(ItineraryItemRecord.class)
                        .equalTo("itineraryItemId", selectedItem.getItineraryItem().getItineraryItemId()).and()
                        .equalTo("itineraryTypeId", "6dc4b5e2-5ff2-4405-b210-b1e01db2268d").findAll();
            } else {
                filteredItems = realm.where(ItineraryItemRecord.class)
                        .equalTo("itineraryTypeId", "6dc4b5e2-5ff2-4405-b210-b1e01db2268d").findAll();
            }

            for (ItineraryItemRecord i : filteredItems) {
                itineraryItems.add(new ItineraryItem(i));
            }
        }

        if(itineraryItems.size() != 0) {
            list.addAll(itineraryItems);
        }
    }

    private void loadItemsFromDate(ArrayList<ItineraryItem> list) {
        ArrayList<ItineraryItem> itineraryItems = new ArrayList<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()) ) {

            RealmResults<ItineraryItemRecord> filteredItems;

            // Each loader calls new Date() on its own, so the past and future cut-offs can differ
            // slightly, and an arrival exactly at the cut-off matches neither date loader.
            if(filterByItem) {
                filteredItems = realm.where(ItineraryItemRecord.class)
                        .equalTo("itineraryItemId", selectedItem.getItineraryItem().getItineraryItemId()).and()
                        .lessThan("arrivalDateTime", new Date())
                        .sort("arrivalDateTime", Sort.DESCENDING).findAll();
            } else {
                // Newest arrivals come first; the order is kept when appended to the caller's
                // list.
                filteredItems = realm.where(ItineraryItemRecord.class)
                        .lessThan("arrivalDateTime", new Date())
                        .sort("arrivalDateTime", Sort.DESCENDING).findAll();
            }

            for (ItineraryItemRecord i : filteredItems) {
                itineraryItems.add(new ItineraryItem(i));
            }
        }

        if(itineraryItems.size() != 0) {
            list.addAll(itineraryItems);
        }
    }

    /**
     * For each entry, hotels always get a hotel marker. Other items get a single itinerary marker,
     * or two point markers when addLines is true.
     */
    public void addItineraryEntries(ArrayList<AbstractClusterItem> points, ArrayList<ItineraryItem> entries, boolean addLines) {
        Iterator<ItineraryItem> i;

        if(addLines){
            for (i = entries.iterator(); i.hasNext();) {
                final ItineraryItem item = i.next();

                if (item.isHotel()) {
                    points.add(MarkerFactory.departureMarker(item, resources, packageName));
                } else {
                    points.add(MarkerFactory.itineraryMarkerAt(item, new LatLng(item.getDepartureLatitude(),
                            item.getDepartureLongitude()), resources, packageName));
                }

                 points.add(MarkerFactory.itineraryMarkerAt(item, new LatLng(item.getArrivalLatitude(),
                         item.getArrivalLongitude()), resources, packageName));
            }
        } else {
            // Without lines each entry yields exactly one marker, so the count of points added
            // equals the count of entries.
            for (i = entries.iterator(); i.hasNext();) {
                final ItineraryItem item = i.next();

                if (item.isHotel()) {
                    points.add(MarkerFactory.departureMarker(item, resources, packageName));
                } else {
                    points.add(MarkerFactory.arrivalMarker(item, resources, packageName));
                }
            }
        }
    }

    /**
     * Keeps the order of alerts, so the newest-first order from the query is kept in points.
     */
    public void addAlerts(ArrayList<AbstractClusterItem> points, ArrayList<Alert> alerts) {
        for (Alert alert : alerts) {
            points.add(MarkerFactory.alertMarker(alert, resources, packageName));
        }
    }

    /**
     * Each premise looks up its group icon in premiseIcons inside MarkerFactory and is scaled to
     * markerSizePx.
     */
    public void addPremises(ArrayList<AbstractClusterItem> points, List<Premise> premises, HashMap<String, Bitmap> premiseIcons) {
        for (Premise premise : premises) {
            final AbstractClusterItem premiseMarker = MarkerFactory.premiseMarker(premise, premiseIcons, markerSizePx);

            points.add(premiseMarker);
        }
    }

    /**
     * Vessel markers take only resources, not packageName or markerSizePx.
     */
    public void addVessels(ArrayList<AbstractClusterItem> points, List<VesselData> vessels) {
        for (VesselData vessel : vessels) {
            final AbstractClusterItem vesselMarker = MarkerFactory.vesselMarker(vessel, resources);

            points.add(vesselMarker);
        }
    }

    /**
     * Only useful before onPostExecute runs; a listener set after delivery is never called.
     */
    public void setListener(OnDataLoadedListener listener) {
        this.listener = listener;
    }

    /* *** END: Methods**** */
}
