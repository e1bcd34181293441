/*
 * Stores which subscription features a user has, as boolean flags plus an alert level, in a Realm
 * object. The JSON constructor fills the flags from a payload; twelve keys are required and two
 * are optional with defaults. getSubscription loads the first stored row from the default Realm
 * and wraps it in a UserSubscription, or returns the empty subscription when no row is stored.
 * Each get-prefixed getter delegates to the plain accessor of the same name without the prefix.
 */
package app.model;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.UserSubscription;

public class SubscriptionSettings extends RealmObject {
    /**
     * Neither the JSON constructor nor any setter in this class writes this field, so a parsed
     * object keeps 0.
     */
    private int alertLevel;
    private boolean alerts;
    private boolean checkin;
    private boolean countryReports;
    private boolean enhancedLocations;
    private boolean geofencing;
    private boolean itinerary;
    private boolean overlays;
    private boolean raiseAlert;
    private boolean riskMapOverlay;
    private boolean sos;
    private boolean tracking;
    private boolean tripcheck;
    private boolean users;
    private boolean vessels;

    public SubscriptionSettings() {
    }

    /**
     * getBoolean throws JSONException when a required key is missing or cannot be read as a
     * boolean, so a single absent flag rejects the whole payload.
     */
    public SubscriptionSettings(JSONObject object) throws JSONException {
        setCheckin(object.getBoolean("checkin"));
        // The payload key here is upper-case SOS, unlike the field name.
        setSos(object.getBoolean("SOS"));
        setOverlays(object.getBoolean("overlays"));
        setAlerts(object.getBoolean("alerts"));
        setVessels(object.getBoolean("vessels"));
        setUsers(object.getBoolean("users"));
        setTracking(object.getBoolean("tracking"));
        setItinerary(object.getBoolean("itinerary"));
        setRaiseAlert(object.getBoolean("raiseAlert"));
        setCountryReports(object.getBoolean("countryReports"));
        setRiskMapOverlay(object.getBoolean("riskMapOverlay"));
        setEnhancedLocations(object.getBoolean("enhancedLocations"));
        // Optional keys: a missing tripcheck reads as false, but a missing geofencing reads as
        // true, so geofencing stays enabled unless the payload says otherwise.
        setTripcheck(object.optBoolean("tripcheck", false));
        setGeofencing(object.optBoolean("geofencing", true));
    }

    public static UserSubscription getSubscription() {
        // Try-with-resources closes the default Realm on both return paths, before the result
        // reaches the caller.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Reads only the first stored row; no sort is applied.
            SubscriptionSettings settings = realm.where(SubscriptionSettings.class).findFirst();
            UserSubscription subscription;
            if (settings != null) {
                // The settings object is still attached to the open Realm while the
                // UserSubscription is built from it.
                subscription = new UserSubscription(settings);
                return subscription;
            }
            // With no stored settings the caller receives UserSubscription.noSubscription() rather
            // than null.
            subscription = UserSubscription.noSubscription();
            return subscription;
        }
    }

    /**
     * These getters use the get prefix even for booleans and add no logic over the accessors
     * below.
     */
    public boolean getAlerts() {
        return alerts();
    }

    public boolean getCheckin() {
        return checkin();
    }

    public boolean getCountryReports() {
        return countryReports();
    }

    public boolean getUsers() {
        return users();
    }

    public boolean getGeofencing() {
        return geofencing();
    }

    public boolean getItinerary() {
        return itinerary();
    }

    public boolean getRaiseAlert() {
        return raiseAlert();
    }

    public boolean getRiskMapOverlay() {
        return riskMapOverlay();
    }

    public boolean getTracking() {
        return tracking();
    }

    public boolean getVessels() {
        return vessels();
    }

    public boolean getSos() {
        return sos();
    }

    public boolean getEnhancedLocations() {
        return enhancedLocations();
    }

    public boolean getTripcheck() {
        return tripcheck();
    }

    public boolean getOverlays() {
        return overlays();
    }

    /**
     * Setters write the fields directly and are what the JSON constructor calls; alertLevel has no
     * setter.
     */
    public void setAlerts(boolean alerts) {
        this.alerts = alerts;
    }

    public void setCheckin(boolean checkin) {
        this.checkin = checkin;
    }

    public void setCountryReports(boolean countryReports) {
        this.countryReports = countryReports;
    }

    public void setUsers(boolean users) {
        this.users = users;
    }

    public void setGeofencing(boolean geofencing) {
        this.geofencing = geofencing;
    }

    public void setItinerary(boolean itinerary) {
        this.itinerary = itinerary;
    }

    public void setRaiseAlert(boolean raiseAlert) {
        this.raiseAlert = raiseAlert;
    }

    public void setRiskMapOverlay(boolean riskMapOverlay) {
        this.riskMapOverlay = riskMapOverlay;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void setVessels(boolean vessels) {
        this.vessels = vessels;
    }

    public void setSos(boolean sos) {
        this.sos = sos;
    }

    public void setEnhancedLocations(boolean enhancedLocations) {
        this.enhancedLocations = enhancedLocations;
    }

    public void setTripcheck(boolean tripcheck) {
        this.tripcheck = tripcheck;
    }

    public void setOverlays(boolean overlays) {
        this.overlays = overlays;
    }

    /**
     * Plain accessors return the fields as they are. alertLevel can be read only through its
     * accessor.
     */
    public boolean alerts() {
        return this.alerts;
    }

    public boolean itinerary() {
        return this.itinerary;
    }

    public boolean sos() {
        return this.sos;
    }

    public boolean raiseAlert() {
        return this.raiseAlert;
    }

    public boolean tracking() {
        return this.tracking;
    }

    public boolean users() {
        return this.users;
    }

    public boolean checkin() {
        return this.checkin;
    }

    public int alertLevel() {
        return this.alertLevel;
    }

    public boolean vessels() {
        return this.vessels;
    }

    public boolean overlays() {
        return this.overlays;
    }

    public boolean geofencing() {
        return this.geofencing;
    }

    public boolean riskMapOverlay() {
        return this.riskMapOverlay;
    }

    public boolean tripcheck() {
        return this.tripcheck;
    }

    public boolean enhancedLocations() {
        return this.enhancedLocations;
    }

    public boolean countryReports() {
        return this.countryReports;
    }
}
