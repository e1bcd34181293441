/*
 * Provides the server calls behind the alert and country filter screens. Two GET tasks fetch the
 * offered filters with the user's current choices, write the returned categories, risks, countries
 * and colours into the local Realm database in one transaction, and then publish lists of items
 * marked checked or unchecked. Two PUT tasks send the user's chosen ids back as JSON. Every task
 * builds its query string when it is constructed, from the first LoginSessionSettings row in
 * Realm, so a session must be stored before any of them is created.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import items.CheckableItem;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.CategoryIdRecord;
import app.model.CategoryRecord;
import app.model.Colour2;
import app.model.Country2;
import app.model.LoginSessionSettings;
import app.model.Risk2;
import app.model.RiskLevelRecord;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Risk;

public final class FiltersApi {

    // Text for filter query string
    private static String filtersQuery() {
        // The null start value is never returned: either a query is assigned or an exception
        // leaves the method.
        String query = null;
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Only the first row is read; if several rows exist, whichever Realm returns first
            // decides the query.
            LoginSessionSettings settings = realm.where(LoginSessionSettings.class).findFirst();
            if(settings == null) {
                throw new RuntimeException("LoginSession is empty.");
            } else {
                // The userId parameter is filled from the stored session id.
                query = String.format("userId=%s", settings.getSessionId());
            }
        }
        return query;

    }

    /**
     * Example: userId=42 with notification true gives "userId=42&notification=true".
     */
    private static String filtersQuery(boolean notification) {
        // %b prints the boolean as "true" or "false". Because this runs in each task constructor,
        // the Realm read happens on the thread that creates the task.
        return String.format("%s&notification=%b", filtersQuery(), notification);
    }

    // Build a JSONArray for HTTP body from a set of UUIDs
    private static JSONArray jsonArrayFromUUIDs(HashSet<UUID> ids) {
        // A null set gives null rather than an empty array. In UpdateAlertFiltersTask,
        // JSONObject.put with a null value removes the key, so the body then omits that member.
        if (ids == null)
            return null;
        JSONArray jsonArray = new JSONArray();
        // HashSet order is undefined, so the ids in the array have no fixed order.
        for(UUID id : ids) {
            jsonArray.put(id.toString());
        }
        return jsonArray;
    }

    /**
     * Retrieve a list of filters from the server, identifying which ones have been
     * set by the user.
     */
    public static class AlertFiltersApi extends JsonApiAsyncTask {
        /**
         * Both lists are replaced as whole objects rather than changed in place, so a list a
         * caller got earlier keeps its old contents.
         */
        private List<CheckableItem<FeedCategory>> checkedCategories = new ArrayList<>();
        private List<CheckableItem<Risk>> checkedRisks = new ArrayList<>();

        public List<CheckableItem<FeedCategory>> getCheckedCategories() {
            return checkedCategories;
        }

        public List<CheckableItem<Risk>> getCheckedRisks() {
            return checkedRisks;
        }

        public AlertFiltersApi(Context context, boolean notification) {
            super(context, "internal/selectAlertFilters", filtersQuery(notification));
            setHttpMethod(HttpMethod.GET);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before each run means a read during the request sees empty lists, not
            // results from an earlier run.
            checkedCategories = new ArrayList<>();
            checkedRisks = new ArrayList<>();
        }

        @Override
        protected void readJson(JSONObject json) throws JSONException {
            // These locals shadow the fields; they are filled completely and assigned only at the
            // end, so the fields never hold a half-built result.
            ArrayList<CheckableItem<FeedCategory>> checkedCategories = new ArrayList<>();
            ArrayList<CheckableItem<Risk>> checkedRisks = new ArrayList<>();
            ArrayList<FeedCategory> filterCategories = new ArrayList<>();
            ArrayList<String> userCategories = new ArrayList<>();
            ArrayList<Risk> filterRisks = new ArrayList<>();
            ArrayList<String> userRisks = new ArrayList<>();

            // Collect JSON objects
            JSONObject categoriesObj = json.getJSONObject("categoryFilters");
            JSONArray categoryFilters = categoriesObj.getJSONArray("items");
            JSONArray userCategoryFilters = categoriesObj.getJSONArray("userItems");
            JSONObject risksObj = json.getJSONObject("riskFilters");
            JSONArray riskFilters = risksObj.getJSONArray("items");
            JSONArray userRiskFilters = risksObj.getJSONArray("userItems");
            JSONArray colourRecords = json.getJSONArray("colours");

            // Write Realm objects
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                // A JSONException inside this callback cancels the transaction and is rethrown
                // from readJson, so no partial entries are kept.
                realm.executeTransaction(rxRealm -> {
                    try {
                        // ids of all categories offered as filters
                        ArrayList<String> slugs = new ArrayList<>();
                        for(int i = 0; i < categoryFilters.length(); i++) {
                            JSONObject obj = categoryFilters.getJSONObject(i);
                            CategoryRecord r = new CategoryRecord(obj);
                            rxRealm.copyToRealmOrUpdate(r);
                            FeedCategory category = new FeedCategory(r);
                            filterCategories.add(category);
                            slugs.add(r.getCategoryId());
                        }
                        for(int i = 0; i < userCategoryFilters.length(); i++) {
                            String slug = userCategoryFilters.getString(i);
                            // User choices that are not among the offered categories are neither
                            // stored nor marked. For example, offered ids a and b with user items
                            // [b, c] store and check only b.
                            if (slugs.contains(slug)) {
                                CategoryIdRecord r = new CategoryIdRecord(userCategoryFilters.getString(i));
                                rxRealm.copyToRealmOrUpdate(r);
                                userCategories.add(r.getCategoryId());
                            }
                        }
                        for(int i = 0; i < riskFilters.length(); i++) {
                            RiskLevelRecord r = new RiskLevelRecord(riskFilters.getJSONObject(i));
                            rxRealm.copyToRealmOrUpdate(r);
                            filterRisks.add(new Risk(r));
                        }
                        // Unlike categories, user risk ids are stored without checking them
                        // against the offered risks; an id with no offered risk is saved but
                        // produces no list item.
                        for(int i = 0; i < userRiskFilters.length(); i++) {
                            Risk2 r = new Risk2(userRiskFilters.getString(i));
                            rxRealm.copyToRealmOrUpdate(r);
                            userRisks.add(r.getRiskId());
                        }
                        // Colours are only stored in Realm; nothing from them goes into the
                        // returned lists.
                        for (int i = 0; i < colourRecords.length(); i++) {
                            Colour2 r = new Colour2(colourRecords.getJSONObject(i));
                            rxRealm.copyToRealmOrUpdate(r);
                        }
                    } catch (JSONException e) {
                        // The transaction lambda cannot throw a checked exception, so the
                        // JSONException travels out wrapped.
                        throw new RuntimeException(e);
                    }
                });
            } catch (RuntimeException e) {
                // Unwrapping restores the JSONException that readJson declares; any other
                // RuntimeException, including Realm errors, is rethrown unchanged.
                if (e.getCause() instanceof JSONException) {
                    throw (JSONException) e.getCause();
                }
                throw e;
            }

            // Determine which filters are enabled
            for (FeedCategory category : filterCategories) {
                // An item is checked when its category id is in the filtered user list, compared
                // as strings.
                boolean checked = userCategories.contains(category.getCategoryId());
                checkedCategories.add(new CheckableItem<>(category, checked));
            }
            for (Risk risk : filterRisks) {
                boolean checked = userRisks.contains(risk.getRiskId());
                checkedRisks.add(new CheckableItem<>(risk, checked));
            }
            // Update list of checked categories/risks
            this.checkedCategories = checkedCategories;
            this.checkedRisks = checkedRisks;
        }
        @Override
        protected void onError(Exception e) {
            // After an error both lists are left empty rather than holding results from an earlier
            // run.
            this.checkedCategories = new ArrayList<>();
            this.checkedRisks = new ArrayList<>();
        }
    }

    /**
     * Retrieve a list of Country filters from the server, identifying which ones have been
     * set by the user
     */
    public static class CountryFiltersApi extends JsonApiAsyncTask {
        /**
         * Replaced as a whole list after each run, like the alert filter lists.
         */
        private List<CheckableItem<Country2>> checkedRealmCountries = new ArrayList<>();

        public List<CheckableItem<Country2>> getCheckedCountries() {
            return checkedRealmCountries;
        }

        public CountryFiltersApi(Context context, boolean notification) {
            super(context, "internal/selectCountryFilters", filtersQuery(notification));
            setHttpMethod(HttpMethod.GET);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkedRealmCountries = new ArrayList<>();
        }

        @Override
        protected void readJson(JSONObject json) throws JSONException {
            ArrayList<CheckableItem<Country2>> checkedRealmCountries = new ArrayList<>();
            ArrayList<Country2> countries = new ArrayList<>();
            ArrayList<UUID> userCountries = new ArrayList<>();

            // Collect JSON objects
            JSONObject countriesObj = json.getJSONObject("filters");
            JSONArray countryFilters = countriesObj.getJSONArray("items");
            JSONArray userCountryFilters = countriesObj.getJSONArray("userItems");
            // Risks and colours are stored in Realm only; the result holds countries alone.
            JSONArray riskFilters = json.getJSONArray("risks");
            JSONArray colourRecords = json.getJSONArray("colours");

            // Write Realm objects
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                realm.executeTransaction(rxRealm -> {
                    try {
                        for(int i = 0; i < countryFilters.length(); i++) {
                            Country2 country = new Country2(countryFilters.getJSONObject(i));
                            rxRealm.copyToRealmOrUpdate(country);
                            countries.add(country);
                        }
                        for(int i = 0; i < userCountryFilters.length(); i++) {
                            // UUID.fromString throws IllegalArgumentException for a malformed id.
                            // That exception has no JSONException cause, so the handler below
                            // rethrows it as it is and the transaction is cancelled.
                            UUID id = UUID.fromString(userCountryFilters.getString(i));
                            userCountries.add(id);
                        }
                        for(int i = 0; i < riskFilters.length(); i++) {
                            RiskLevelRecord r = new RiskLevelRecord(riskFilters.getJSONObject(i));
                            rxRealm.copyToRealmOrUpdate(r);
                        }
                        for (int i = 0; i < colourRecords.length(); i++) {
                            Colour2 r = new Colour2(colourRecords.getJSONObject(i));
                            rxRealm.copyToRealmOrUpdate(r);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                });
            } catch (RuntimeException e) {
                if (e.getCause() instanceof JSONException) {
                    throw (JSONException) e.getCause();
                }
                throw e;
            }

            // Determine which filters are enabled
            for (Country2 country : countries) {
                // Both sides are compared as parsed UUIDs, so ids that differ only in hex letter
                // case still match. A malformed country id throws here, after the transaction has
                // already been committed.
                boolean checked = userCountries.contains(UUID.fromString(country.getCountryId()));
                checkedRealmCountries.add(new CheckableItem<>(country, checked));
            }
            // Update list of checked countries
            this.checkedRealmCountries = checkedRealmCountries;
        }
        @Override
        protected void onError(Exception e) {
            // After an error no countries are offered rather than stale ones.
            this.checkedRealmCountries = new ArrayList<>();
        }
    }

    /**
     * Update list of alert and risk filters
     */
    public static class UpdateAlertFiltersTask extends SolaceApiTask {
        /**
         * The sets are kept as passed in, and the getters return those same references.
         */
        private final HashSet<UUID> categoryIds;
        private final HashSet<UUID> riskIds;

        public HashSet<UUID> getCategoryIds() {
            return categoryIds;
        }

        public HashSet<UUID> getRiskIds() {
            return riskIds;
        }

        public UpdateAlertFiltersTask(Context context, HashSet<UUID> categoryIds, HashSet<UUID> riskIds,
                                      boolean notification) {
            super(context, "internal/updateUserAlerts", filtersQuery(notification));
            setHttpMethod(HttpMethod.PUT);
            try {
                JSONObject body = new JSONObject();
                // The body takes the form {"m_Item1": [category ids], "m_Item2": [risk ids]}.
                body.put("m_Item1", jsonArrayFromUUIDs(categoryIds));
                body.put("m_Item2", jsonArrayFromUUIDs(riskIds));
                setHttpBody(new RawBody(jsonAsBytes(body), "application/json"));
                // The fields are set only after the body is built, because a JSONException ends
                // construction with a RuntimeException.
                this.categoryIds = categoryIds;
                this.riskIds = riskIds;
            } catch (JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to create " + getClass().getSimpleName() +
                        " json");
            }
        }
    }

    /**
     * Update list of country filters
     */
    public static class UpdateCountryFiltersTask extends SolaceApiTask {
        private final HashSet<UUID> countryIds;

        public HashSet<UUID> getCountryIds() {
            return countryIds;
        }

        public UpdateCountryFiltersTask(Context context, HashSet<UUID> countryIds, boolean notification) {
            super(context, "internal/updateUserCountries", filtersQuery(notification));
            setHttpMethod(HttpMethod.PUT);
            // Here the body is a bare JSON array of country id strings, with no surrounding
            // object.
            setHttpBody(new RawBody(jsonAsBytes(jsonArrayFromUUIDs(countryIds)), "application/json"));
            this.countryIds = countryIds;
        }
    }
}
