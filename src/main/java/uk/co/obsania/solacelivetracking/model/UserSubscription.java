/*
 * Records which of fourteen app features the current subscription enables, with one boolean each.
 * Values come from the stored SubscriptionSettings row, from a RealmUserSubscription row, from
 * setters, or from noSubscription for the all-off case. getCurrentSubscription reads the settings
 * row from the default Realm and falls back to all-off when none is stored. isFullSubscription
 * reports whether every flag is on.
 */
package uk.co.obsania.solacelivetracking.model;

import io.realm.Realm;

import app.model.SubscriptionSettings;
import uk.co.obsania.solacelivetracking.realm.RealmUserSubscription;

public class UserSubscription{
    private boolean checkin;
    private boolean SOS;
    private boolean olays;
    private boolean alerts;
    private boolean vessels;
    private boolean users;
    private boolean tracking;
    private boolean itinerary;
    private boolean raiseAlert;
    private boolean countryReports;
    private boolean riskMapOverlay;
    private boolean enhancedLocations;
    private boolean tripCheck;
    private boolean geofencing;

    /**
     * Java defaults leave all fourteen flags false, the same state noSubscription builds.
     */
    public UserSubscription(){
    }

    /**
     * Copies every flag, geofencing included. This is the only constructor that can give a full
     * subscription without a later setter call.
     */
    public UserSubscription(SubscriptionSettings subscriptionSettings){
        checkin = subscriptionSettings.getCheckin();
        SOS = subscriptionSettings.getSos();
        olays = subscriptionSettings.getOverlays();
        alerts = subscriptionSettings.getAlerts();
        vessels = subscriptionSettings.getVessels();
        users = subscriptionSettings.getUsers();
        tracking = subscriptionSettings.getTracking();
        itinerary = subscriptionSettings.getItinerary();
        raiseAlert = subscriptionSettings.getRaiseAlert();
        countryReports = subscriptionSettings.getCountryReports();
        riskMapOverlay = subscriptionSettings.getRiskMapOverlay();
        enhancedLocations = subscriptionSettings.getEnhancedLocations();
        tripCheck = subscriptionSettings.getTripcheck();
        geofencing = subscriptionSettings.getGeofencing();
    }

    /**
     * The older stored row, which has no geofencing flag: geofencing stays false.
     */
    public UserSubscription(RealmUserSubscription realmUserSubscription){
        checkin = realmUserSubscription.isCheckin();
        SOS = realmUserSubscription.isSOS();
        olays = realmUserSubscription.isOlays();
        alerts = realmUserSubscription.isAlerts();
        vessels = realmUserSubscription.isVessels();
        users = realmUserSubscription.isUsers();
        tracking = realmUserSubscription.isTracking();
        itinerary = realmUserSubscription.isItinerary();
        raiseAlert = realmUserSubscription.isRaiseAlert();
        countryReports = realmUserSubscription.isCountryReports();
        riskMapOverlay = realmUserSubscription.isRiskMapOverlay();
        enhancedLocations = realmUserSubscription.isEnhancedLocations();
        tripCheck = realmUserSubscription.isTripCheck();
    }

    public boolean isAlerts() {
        return alerts;
    }

    public boolean isCheckin() {
        return checkin;
    }

    public boolean isCountryReports() {
        return countryReports;
    }

    public boolean isEnhancedLocations() {
        return enhancedLocations;
    }

    /**
     * ANDs all fourteen flags, so a single false flag makes the result false. For example, an
     * object from the RealmUserSubscription constructor stays false here even when its thirteen
     * copied flags are all true, until setGeofencing(true) is called.
     */
    public boolean isFullSubscription(){
       return checkin && SOS && olays && alerts && vessels && users && tracking && itinerary && raiseAlert && countryReports && riskMapOverlay && enhancedLocations && tripCheck && geofencing;
    }

    public boolean isGeofencing() {
        return geofencing;
    }

    public boolean isItinerary() {
        return itinerary;
    }

    public boolean isOlays() {
        return olays;
    }

    public boolean isRaiseAlert() {
        return raiseAlert;
    }

    public boolean isRiskMapOverlay() {
        return riskMapOverlay;
    }

    public boolean isSOS() {
        return SOS;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isTripCheck() {
        return tripCheck;
    }

    public boolean isUsers() {
        return users;
    }

    public boolean isVessels() {
        return vessels;
    }

    public void setAlerts(boolean alerts) {
        this.alerts = alerts;
    }

    public void setCheckin(boolean checkin) {
        this.checkin = checkin;
    }

    public void setCountryReports(boolean countryReports) {
        this.countryReports = countryReports;
    }

    public void setEnhancedLocations(boolean enhancedLocations) {
        this.enhancedLocations = enhancedLocations;
    }

    public void setGeofencing(boolean geofencing) {
        this.geofencing = geofencing;
    }

    public void setItinerary(boolean itinerary) {
        this.itinerary = itinerary;
    }

    public void setOlays(boolean olays) {
        this.olays = olays;
    }

    public void setRaiseAlert(boolean raiseAlert) {
        this.raiseAlert = raiseAlert;
    }

    public void setRiskMapOverlay(boolean riskMapOverlay) {
        this.riskMapOverlay = riskMapOverlay;
    }

    public void setSOS(boolean SOS) {
        this.SOS = SOS;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void setTripCheck(boolean tripcheck) {
        this.tripCheck = tripcheck;
    }

    public void setUsers(boolean users) {
        this.users = users;
    }

    public void setVessels(boolean vessels) {
        this.vessels = vessels;
    }

    /**
     * Sets each flag to false explicitly. These match the no-argument constructor's defaults, so
     * the result is equivalent to new UserSubscription().
     */
    public static UserSubscription noSubscription(){
        UserSubscription subscription = new UserSubscription();
        subscription.checkin = false ;
        subscription.SOS = false;
        subscription.olays = false;
        subscription.alerts = false;
        subscription.vessels = false;
        subscription.users = false;
        subscription.tracking = false;
        subscription.itinerary = false;
        subscription.raiseAlert = false;
        subscription.countryReports = false;
        subscription.riskMapOverlay = false;
        subscription.enhancedLocations = false;
        subscription.tripCheck = false;
        subscription.geofencing = false;
        return subscription;
    }

    /**
     * Opens the default Realm in try-with-resources, which closes it on every path. The
     * UserSubscription constructor reads the managed row's flags before the close, so the returned
     * object stays usable afterwards. With no stored row it returns noSubscription(), an all-false
     * object. If several rows exist, findFirst picks the first one.
     */
    public static UserSubscription getCurrentSubscription(){
        try(Realm realm = Realm.getDefaultInstance()){
            SubscriptionSettings subscriptionSettings = realm.where(SubscriptionSettings.class).findFirst();
            if(subscriptionSettings != null){
                return new UserSubscription(subscriptionSettings);
            }
        }
        return noSubscription();
    }
}
