/*
 * Maps function-name strings to a permission check, a default icon identifier and a default
 * display title. Each static method takes the same description string and switches on it. isExist
 * checks the string against the Functions constants. isPermitted reads the current
 * UserSubscription from SubscriptionModel on every call. The icon and title lookups are pure
 * tables with no shared state.
 */
package uk.co.obsania.solacelivetracking;

import uk.co.obsania.solacelivetracking.model.UserSubscription;

public class FunctionList {

    /**
     * The constant names are the exact strings the methods below compare against. The switch
     * labels are separate literals, so renaming a constant changes isExist but not the other three
     * lookups.
     */
    public enum Functions {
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

    /**
     * Scans every constant in declaration order and stops at the first match. The comparison is
     * case-sensitive, so "CheckIn" returns false. A null description also returns false, because
     * equals(null) is false.
     */
    static boolean isExist(String description) {
        Functions[] functions = FunctionList.Functions.values();
        for (Functions function : functions) {
            // Functions does not override toString, so this is the constant's declared name.
            if (function.toString().equals(description)) return true;
        }
        return false;
    }

    /**
     * Returns true only if the current subscription allows the function. Functions with no
     * subscription flag are always allowed, and "nothing" is never allowed.
     */
    static boolean isPermitted(String description) {
        // Switching on a null String throws NullPointerException, so null must be rejected here.
        // Empty is rejected here as well, which keeps it from reaching the default branch and
        // returning true.
        if (description == null || description.isEmpty()) return false;
        // The subscription is fetched before the switch, so it is fetched even for descriptions
        // that never use it, such as "menu".
        UserSubscription userSubscription = SubscriptionModel.getUserSubscription();
        switch (description) {
            case "checkIn":
            case "checkInWithPrompt":
            case "discoveryCheckIn":
                return userSubscription.isCheckin();
            case "startLocationTrackingPrompt":
            case "tracking":
                return userSubscription.isTracking();
            case "itinerary":
                return userSubscription.isItinerary();
            case "countryReports":
            case "countries":
                return userSubscription.isCountryReports();
            case "sos":
            case "sosCountdown":
                return userSubscription.isSOS();
            case "alerts":
                return userSubscription.isAlerts();
            case "raiseAlert":
                return userSubscription.isRaiseAlert();
            case "nothing":
                return false;
            // This branch also catches any string that is not a Functions name, so "foo" returns
            // true. isPermitted does not check that a function exists; isExist does.
            default: // return true for other types
                return true;
        }
    }

    /**
     * Returns a fixed identifier string shared by a group of related functions, for example all
     * call and assistance variants. Returns null for null, empty, "nothing" and any unmatched
     * string.
     */
    public static String getDefaultIcon(String description) {
        // This guard avoids the NullPointerException that a null switch selector would throw.
        if (description == null || description.isEmpty()) return null;

        switch (description) {
            case "checkIn":
            case "checkInWithPrompt":
            case "discoveryCheckIn":
                return "817F4FA1-F40B-4CE3-99A4-B86871F62117"; //check in
            case "callOptionsPrompt":
            case "assistance":
            case "assistanceWithoutLocation":
            case "discoveryCallSouthKoreaEmergencyServicesActionSheet":
            case "medicalCallOptionsPrompt":
            case "medical":
            case "discoveryMedical":
            case "callWithLocationWithPrompt":
            case "severeCallWithLocationWithPrompt":
            case "discoverySevereCallWithLocation":
            case "discoverySecurity":
            case "callWithPrompt":
            case "emergencyWithAutoSelect":
                return "5463D8B9-4625-40A1-932B-3610FD0F1BC8"; //call
            case "startLocationTrackingPrompt":
            case "tracking":
                return "65E56443-347B-42D5-80AB-E1E48079D356"; //start location tracking
            // sosCountdown and sos get different identifiers here, although getDefaultTitle gives
            // both the same title.
            case "sosCountdown":
                return "33EB6CFF-DECA-4335-B2C6-0F5D8461FC73"; //sos
            case "menu":
                return "ACAFB559-5EF6-4F5E-AC93-702FD1491DEE"; //menu
            case "alerts":
            case "raiseAlert":
                return "D03AB65B-1139-4ECF-A853-A2557FBF37AA"; //raise alert
            case "itinerary":
                return "0DDA094B-F2AF-49EF-85A2-A160AFAF3AE5"; //itinerary
            case "support":
            case "about":
                return "64BD31D2-4D42-43AB-9A12-7F5275A85419"; //support
            case "settings":
                return "B0614E1C-3B44-4192-BCD7-D818494F35EB"; //settings
            case "notification":
                return "70D90FD4-A19E-11EA-BB37-0242AC130002"; //notifications
            case "countryReports":
            case "countries":
            case "newsAndReports":
            case "documents":
            case "translations":
                return "8B668C25-4954-4F24-BDC7-5117EC0CC934"; // Countries
            case "contacts":
            case "discoveryImportantContacts":
                return "0D714A92-27D6-465E-858D-ECB350F0D176"; // Contacts
            case "nothing":
                return null;
            case "sos":
                return "7E38DEDD-1641-44AF-B3E3-42B886AA02E3"; //sos Immediate
            // "emergency" has no case in this switch, so it falls through to here and gets null.
            default:
                return null;
        }
    }

    /**
     * Returns the English display title for a function, grouping variants under one label. For
     * example, discoveryMedical and medicalCallOptionsPrompt both return "Medical". Returns null
     * for null, empty, "nothing" and any unmatched string.
     */
    public static String getDefaultTitle(String description) {
        if (description == null || description.isEmpty()) return null;

        switch (description) {
            case "checkIn":
            case "checkInWithPrompt":
            case "discoveryCheckIn":
                return "Check In";
            case "callOptionsPrompt":
            case "callWithLocationWithPrompt":
            case "severeCallWithLocationWithPrompt":
            case "discoverySevereCallWithLocation":
            case "discoverySecurity":
            case "callWithPrompt":
            case "emergencyWithAutoSelect":
                // Unlike the icon table, the assistance and medical variants are split out of this
                // group and get their own titles.
                return "Call";
            case "assistance":
            case "discoveryCallSouthKoreaEmergencyServicesActionSheet":
            case "assistanceWithoutLocation":
                return "Assistance";
            case "medicalCallOptionsPrompt":
            case "medical":
            case "discoveryMedical":
                return "Medical";
            case "startLocationTrackingPrompt":
            case "tracking":
                return "Tracking";
            case "menu":
                return "Menu";
            case "alerts":
                return "Alerts";
            case "itinerary":
                return "Itinerary";
            case "support":
                return "Support";
            case "countryReports":
            case "countries":
                return "Countries";
            case "raiseAlert":
                return "RaiseAlert";
            case "settings":
                return "Settings";
            // about shares its icon with support but has its own title.
            case "about":
                return "About";
            case "notification":
                return "Notifications";
            case "documents":
                return "Documents";
            case "translations":
                return "Translations";
            case "newsAndReports":
                return "News And Reports";
            case "contacts":
            case "discoveryImportantContacts":
                return "Contacts";
            case "nothing":
                return null;
            case "sosCountdown":
            case "sos":
                return "SOS";
            // As in getDefaultIcon, "emergency" has no case and reaches this default, returning
            // null.
            default:
                return null;
        }
    }
}
