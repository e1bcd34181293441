/*
 * Stores the feature flags of the current user's subscription as a Realm row and turns them into
 * the UserSubscription model. Flags come in from a JSON object, where twelve keys are required and
 * tripcheck is optional. getUserSubscription reads back the first stored row and falls back to
 * UserSubscription.noSubscription when there is none. isFullSubscription reports whether every
 * flag is on, and noSubscription builds an unmanaged instance with every flag off.
 */
package uk.co.obsania.solacelivetracking.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.UserSubscription;

public class RealmUserSubscription extends RealmObject {

    /**
     * The JSON constructor never sets this, so a subscription built from JSON keeps 0 unless
     * setSubscriptionId is called before it is stored.
     */
    @PrimaryKey
    private int subscriptionId;

    private boolean checkin;
    private boolean SOS;
    /**
     * Filled from the JSON key overlays.
     */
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

    public RealmUserSubscription() {}

    /**
     * getBoolean throws JSONException for any of the twelve required keys that is missing or not a
     * boolean. Only tripcheck, which is spelled in lower case unlike the field, defaults to false
     * when absent.
     */
    public RealmUserSubscription(JSONObject obj) throws JSONException {
        setCheckin(obj.getBoolean("checkin"));
        setSOS(obj.getBoolean("SOS"));
        setOlays(obj.getBoolean("overlays"));
        setAlerts(obj.getBoolean("alerts"));
        setVessels(obj.getBoolean("vessels"));
        setUsers(obj.getBoolean("users"));
        setTracking(obj.getBoolean("tracking"));
        setItinerary(obj.getBoolean("itinerary"));
        setRaiseAlert(obj.getBoolean("raiseAlert"));
        setCountryReports(obj.getBoolean("countryReports"));
        setRiskMapOverlay(obj.getBoolean("riskMapOverlay"));
        setEnhancedLocations(obj.getBoolean("enhancedLocations"));
        setTripCheck(obj.optBoolean("tripcheck", false));
    }

    /**
     * Opens the default Realm and closes it on return through try-with-resources, so the
     * UserSubscription is built while the row can still be read; a managed object cannot be read
     * after its Realm closes.
     */
    public static UserSubscription getUserSubscription() {
        try(Realm realm = Realm.getDefaultInstance()) {
            // findFirst applies no sort, so if several rows were stored, no field decides which
            // one comes back; with no rows it returns null.
            RealmUserSubscription realmUserSubscription = realm.where(RealmUserSubscription.class).findFirst();
            if (realmUserSubscription != null) {
                return new UserSubscription(realmUserSubscription);
            } else {
                return UserSubscription.noSubscription();
            }
        }
    }

    /**
     * The setters repeat the false default a new instance already has, which makes the all-off
     * state explicit; the result is not stored in any Realm.
     */
    public static RealmUserSubscription noSubscription() {
        RealmUserSubscription sub = new RealmUserSubscription();
        sub.setCheckin(false);
        sub.setSOS(false);
        sub.setOlays(false);
        sub.setAlerts(false);
        sub.setVessels(false);
        sub.setUsers(false);
        sub.setTracking(false);
        sub.setItinerary(false);
        sub.setRaiseAlert(false);
        sub.setCountryReports(false);
        sub.setRiskMapOverlay(false);
        sub.setEnhancedLocations(false);
        sub.setTripCheck(false);

        return sub;
    }

    /**
     * True only when all thirteen flags are set, so a JSON subscription without tripcheck never
     * counts as full, even when the other twelve are true.
     */
    public boolean isFullSubscription() {
        return checkin && SOS && olays && alerts && vessels && users && tracking &&
                itinerary && raiseAlert && countryReports && riskMapOverlay &&
                enhancedLocations && tripCheck;
    }

    public int getSubscriptionId() { return subscriptionId; }

    public void setSubscriptionId(int subscriptionId) { this.subscriptionId = subscriptionId; }

    public boolean isCheckin() {
        return checkin;
    }

    public void setCheckin(boolean checkin) {
        this.checkin = checkin;
    }

    public boolean isSOS() {
        return SOS;
    }

    public void setSOS(boolean SOS) {
        this.SOS = SOS;
    }

    public boolean isOlays() {
        return olays;
    }

    public void setOlays(boolean olays) {
        this.olays = olays;
    }

    public boolean isAlerts() {
        return alerts;
    }

    public void setAlerts(boolean alerts) {
        this.alerts = alerts;
    }

    public boolean isVessels() {
        return vessels;
    }

    public void setVessels(boolean vessels) {
        this.vessels = vessels;
    }

    public boolean isUsers() {
        return users;
    }

    public void setUsers(boolean users) {
        this.users = users;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isItinerary() {
        return itinerary;
    }

    public void setItinerary(boolean itinerary) {
        this.itinerary = itinerary;
    }

    public boolean isRaiseAlert() {
        return raiseAlert;
    }

    public void setRaiseAlert(boolean raiseAlert) {
        this.raiseAlert = raiseAlert;
    }

    public boolean isCountryReports() {
        return countryReports;
    }

    public void setCountryReports(boolean countryReports) {
        this.countryReports = countryReports;
    }

    public boolean isRiskMapOverlay() {
        return riskMapOverlay;
    }

    public void setRiskMapOverlay(boolean riskMapOverlay) {
        this.riskMapOverlay = riskMapOverlay;
    }

    public boolean isEnhancedLocations() {
        return enhancedLocations;
    }

    public void setEnhancedLocations(boolean enhancedLocations) {
        this.enhancedLocations = enhancedLocations;
    }

    public boolean isTripCheck() {
        return tripCheck;
    }

    public void setTripCheck(boolean tripCheck) {
        this.tripCheck = tripCheck;
    }
}
