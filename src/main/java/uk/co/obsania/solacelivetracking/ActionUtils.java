/*
 * Translates action name strings into what the app needs for each action: a fixed identifier
 * string, a display title, whether the name is a known ActionType, and whether the current
 * subscription allows it. Each lookup works on the same raw string and matches it exactly and
 * case-sensitively, so callers can use them in any order. Only isActionEnabled reads shared state,
 * the subscription held by SubscriptionCache. Several names are aliases that share one identifier
 * and title, so a new action name has to be added to each switch and to ActionType separately.
 */
package uk.co.obsania.solacelivetracking;

import uk.co.obsania.solacelivetracking.model.UserSubscription;

public class ActionUtils {

    /**
     * Returns the identifier for an action, with related names (such as the check-in variants or
     * the many call and medical variants) grouped onto one shared value. Null, empty, "nothing"
     * and any name without a case all return null; ActionType.emergency has no case here, so it
     * also yields null.
     */
    public static String getActionId(String action) {

        if (action == null || action.isEmpty()) {
            return null;
        }

        // Stays null unless a case assigns it, which is how unmatched names end up returning null.
        String identifier = null;

        switch (action) {

            case "notification":

                identifier = "70D90FD4-A19E-11EA-BB37-0242AC130002";
                break;

            case "alerts":
            case "raiseAlert":
                identifier = "D03AB65B-1139-4ECF-A853-A2557FBF37AA";
                break;
            case "countries":
            case "countryReports":
            case "newsAndReports":
            case "documents":
            case "translations":
                identifier = "8B668C25-4954-4F24-BDC7-5117EC0CC934";
                break;
            case "discoveryMedical":
            case "medical":
            case "medicalCallOptionsPrompt":
            case "emergencyWithAutoSelect":
            case "assistance":
            case "callWithPrompt":
            case "callWithLocationWithPrompt":
            case "severeCallWithLocationWithPrompt":
            case "discoverySecurity":
            case "discoverySevereCallWithLocation":
            case "assistanceWithoutLocation":
            case "discoveryCallSouthKoreaEmergencyServicesActionSheet":
            case "callOptionsPrompt":
                identifier = "5463D8B9-4625-40A1-932B-3610FD0F1BC8";
                break;
            case "sosCountdown":
                identifier = "33EB6CFF-DECA-4335-B2C6-0F5D8461FC73";
                break;
            case "sos":
                identifier = "7E38DEDD-1641-44AF-B3E3-42B886AA02E3";
                break;
            case "contacts":
            case "discoveryImportantContacts":
                identifier = "0D714A92-27D6-465E-858D-ECB350F0D176";
                break;
            case "tracking":
            case "startLocationTrackingPrompt":
                identifier = "65E56443-347B-42D5-80AB-E1E48079D356";
                break;
            case "checkIn":
            case "checkInWithPrompt":
            case "discoveryCheckIn":
                identifier = "817F4FA1-F40B-4CE3-99A4-B86871F62117";
                break;
            case "itinerary":
                identifier = "0DDA094B-F2AF-49EF-85A2-A160AFAF3AE5";
                break;
            case "support":
            case "about":
                identifier = "64BD31D2-4D42-43AB-9A12-7F5275A85419";
                break;
            case "menu":
                identifier = "ACAFB559-5EF6-4F5E-AC93-702FD1491DEE";
                break;
            case "settings":
                identifier = "B0614E1C-3B44-4192-BCD7-D818494F35EB";
                break;
            // Matches "nothing" only to leave identifier null, giving the same result as an
            // unknown name.
            case "nothing":

                break;
        }

        return identifier;

    }


    /**
     * Returns the user-facing title. Its grouping differs from getActionId: "alerts" and
     * "raiseAlert" share an identifier but get "Alerts" and "RaiseAlert", and "support" and
     * "about" share an identifier but get separate titles. "nothing", "emergency" and unknown
     * names get null.
     */
    public static String getActionTitle(String action) {

        if (action == null || action.isEmpty()) {
            return null;
        }

        String title = null;

        switch (action) {
            case "discoveryMedical":
            case "medical":
            case "medicalCallOptionsPrompt":
                title = "Medical";
                break;
            case "discoveryCheckIn":
            case "checkIn":
            case "checkInWithPrompt":
                title = "Check In";
                break;
            case "sosCountdown":
            case "sos":
                title = "SOS";
                break;
            case "contacts":
            case "discoveryImportantContacts":
                title = "Contacts";
                break;
            case "tracking":
            case "startLocationTrackingPrompt":
                title = "Tracking";
                break;
            case "assistance":
            case "assistanceWithoutLocation":
            case "discoveryCallSouthKoreaEmergencyServicesActionSheet":
                title = "Assistance";
                break;

            case "emergencyWithAutoSelect":
            case "callWithPrompt":
            case "discoverySevereCallWithLocation":
            case "discoverySecurity":
            case "severeCallWithLocationWithPrompt":
            case "callWithLocationWithPrompt":
            case "callOptionsPrompt":
                title = "Call";
                break;
            case "itinerary":
                title = "Itinerary";
                break;
            case "alerts":
                title = "Alerts";
                break;
            case "raiseAlert":
                title = "RaiseAlert";
                break;
            case "support":
                title = "Support";
                break;
            case "menu":
                title = "Menu";
                break;
            case "settings":
                title = "Settings";
                break;
            case "about":
                title = "About";
                break;
            case "notification":
                title = "Notifications";
                break;
            case "countries":
            case "countryReports":
                title = "Countries";
                break;
            case "documents":
                title = "Documents";
                break;
            case "newsAndReports":
                title = "News And Reports";
                break;

            case "translations":
                title = "Translations";
                break;


        }

        return title;
    }

    /**
     * Checks the string against ActionType's constant names by a linear scan. The enum does not
     * override toString, so each comparison is against the exact constant name. A null action
     * never equals a name and returns false, as does a differently cased name such as "CheckIn".
     */
    static boolean isValidAction(String action) {

        ActionType[] types = ActionType.values();

        for (ActionType type : types) {
            if (type.toString().equals(action)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports whether the action may be used under the current subscription. Only the raise-alert,
     * alerts, country report, tracking, check-in, itinerary and SOS names are gated by a
     * subscription flag. Null, empty and "nothing" return false, and every other name, including
     * unknown ones, returns true. For example "medical" is true whatever the subscription, while
     * "countries" returns isCountryReports().
     */
    static boolean isActionEnabled(String action) {

        if (action == null || action.isEmpty()) {
            return false;
        }

        // Fetched before the switch, so the subscription is read even for names that return true
        // without using it.
        UserSubscription userSubscription = SubscriptionCache.getSubscription();

        switch (action) {

            case "raiseAlert":
                return userSubscription.isRaiseAlert();

            case "alerts":
                return userSubscription.isAlerts();

            case "countries":
            case "countryReports":
                return userSubscription.isCountryReports();

            case "startLocationTrackingPrompt":
            case "tracking":
                return userSubscription.isTracking();

            case "discoveryCheckIn":
            case "checkIn":
            case "checkInWithPrompt":
                return userSubscription.isCheckin();

            case "itinerary":
                return userSubscription.isItinerary();

            case "sosCountdown":
            case "sos":
                return userSubscription.isSOS();

            case "nothing":
                return false;
        }

        return true;
    }


    /**
     * Known action names. A constant's spelling is the exact string isValidAction accepts, so it
     * has to match the string cases in the switches above.
     */
    public enum ActionType {

        checkIn,
        checkInWithPrompt,
        sosCountdown,
        callOptionsPrompt,
        assistance,
        medicalCallOptionsPrompt,
        medical,
        callWithLocationWithPrompt,
        severeCallWithLocationWithPrompt,
        callWithPrompt,
        startLocationTrackingPrompt,
        tracking,
        menu,
        alerts,
        itinerary,
        support,
        countryReports,
        countries,
        raiseAlert,
        settings,
        about,
        notification,
        documents,
        translations,
        newsAndReports,
        nothing,
        discoveryCheckIn,
        discoverySevereCallWithLocation,
        assistanceWithoutLocation,
        emergency,
        emergencyWithAutoSelect,
        sos,
        discoveryMedical,
        discoverySecurity,
        contacts,
        discoveryImportantContacts,
        discoveryCallSouthKoreaEmergencyServicesActionSheet
    }
}
