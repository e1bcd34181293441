/*
 * Gathers the endpoint path strings that request tasks pass to their base constructor along with a
 * query string. For example, the geofence search pairs the geofences path with name=text*. Most
 * paths are relative, with no host and no leading slash; the two legal document paths begin with a
 * slash. The values are compile-time constants, so they are copied into the classes that use them,
 * and those classes must be rebuilt after a value changes.
 */
package uk.co.obsania.solacelivetracking.api;

/**
 * Has only public static final String fields and no methods, so it acts as a namespace and is not
 * meant to hold state.
 */
public class SolaceSecureAPI {

    /*********** LOGIN *******/
    public static final String LOGIN_USER = "user/login";
    /**
     * The login path with /refresh added, so any check for whether a path starts with user/login
     * also matches this one.
     */
    public static final String REFRESH_TOKEN = "user/login/refresh";
    public static final String VALIDATE_USER = "user/validate";
    public static final String FORGOTTEN_PASSWORD = "link/password-email";
    public static final String CHANGE_PASSWORD = "user/changePassword";
    public static final String APPLY_TERMCOND = "user/acceptTermsAndConditions";

    /*********** SYNC *******/
    public static final String FULL_SYNC = "sync/appSync";

    /**
     * Sync paths mostly share the sync/ prefix; SYNC_USER_GROUP below is a bare hyphenated
     * resource name instead.
     */
    public static final String SYNC_USER = "sync/user";

    public static final String ADDITIONAL_USER_INFO = "user/selectAdditionalUserDetails";

	public static final String SYNC_COUNTRY = "sync/country";

    public static final String SYNC_USER_GROUP = "user-groups";

    /**
     * Used by the airport search task together with a text query parameter.
     */
    public static final String AIRPORT_SEARCH = "airport/search";

    public static final String COUNTRY_DETAILS_SYNC = "countryDetails/select";

    public static final String UPDATE_USER = "user/update";

    /**
     * Paths under internal/ stand beside userSettings/ and user/ paths with no shared prefix, so
     * each constant has to be used exactly as written.
     */
    public static final String SYNC_PHONE_TYPE = "internal/phone-number-types";

    public static final String SYNC_EMAIL_TYPE = "internal/email-types";

    /**
     * The userSettings/ entries here and those from UPDATE_N_DAYS_PAST to UPDATE_FUTURE_ITEMS form
     * a single group of per-setting paths.
     */
    public static final String NOTIFICATION_RADIUS = "userSettings/notificationRadius";

    public static final String NOTIFICATION_TYPE = "userSettings/userNotificationType";

    public static final String ALERT_SINCE_HOURS = "userSettings/alertSinceTimeHours";

    public static final String UPDATE_LOCATION_TYPES = "internal/updateUserUserLocationTypes";

    public static final String UPDATE_USER_PREMISE = "internal/updateUserPremises";

    public static final String UPDATE_ALERT_FILTERS = "internal/updateUserAlerts";

    public static final String UPDATE_COUNTRY_FILTERS = "internal/updateUserCountries";

    public static final String UPDATE_USER_VESSEL = "internal/updateUserVessels";

    public static final String UPDATE_N_DAYS_PAST = "userSettings/nDaysPastItinerary";

    public static final String UPDATE_N_DAYS_FUTURE = "userSettings/nDaysFutureItinerary";

    public static final String UPDATE_FUTURE_ITEMS = "userSettings/showAllFutureItinerary";

    public static final String WEBINAR_API = "webinar/token";

    /**
     * Has the same value as FULL_SYNC, so both constants point at a single path, and changing one
     * does not change the other.
     */
    public static final String SYNC_USER_GROUP_SYNC = "sync/appSync";

    public static final String SYNC_USER_GROUP_FETCH = "internal/users-for-usergroup";

    /**
     * The versioned internal/v2 path differs from SELECT_ALERT_FILTERS further down, which has no
     * version; they are two separate paths.
     */
    public static final String SYNC_FILTERS = "internal/v2/selectAlertFilters";

    public static final String SYNC_LOCATION_TYPE = "internal/selectUserLocationTypeFilters";

    public static final String SYNC_VESSEL = "internal/selectVesselFilters";

    public static final String SYNC_PREMISE = "internal/selectPremiseFilters";

    public static final String SYNC_PREMISE_GROUP = "internal/premise-groups";

    public static final String SYNC_PREMISE_DETAILS = "internal/premises";

    /**
     * *************** DELETE ***********************
     */

    public static final String PHONE_DELETTION = "userPhoneNumber/delete";

    /**
     * Deletion and activation each come as a phone and an email pair, built from the
     * userPhoneNumber and userEmail prefixes.
     */
    public static final String EMAIL_DELETTION = "userEmail/delete";

    public static final String EMAIL_ACTIVATION = "userEmail/active";

    public static final String PHONE_ACTIVATION = "userPhoneNumber/active";

    /***************** SEARCH ******************************/

    public static final String USER_SEARCH = "user/search";

    /*********************** PUSH DATA *****************************/
    public static final String INSERT_CHECKIN = "userLocation/checkIn";
    /**
     * Sits with INSERT_CHECKIN under the userLocation prefix; the other push paths use their own
     * prefixes.
     */
    public static final String INSERT_CALL = "userLocation/callWithLocation";

    public static final String INSERT_PENDING_ALERT = "pendingAlert/insert";

    public static final String INSERT_ITINERARY = "itinerary/manualItinerary";


    /******************* TRIP CHECK ************************/

    public static final String TRIP_CHECK_LOCAL = "tripcheck/getLocalSummary";
    public static final String TRIP_CHECK_RESTRICTION = "tripcheck/getTravelRestrictions";
    public static final String TRIP_CHECK_AIRLINE = "tripcheck/getAirlineSummary";

    /***************** GEOFENCING *******************/
    public static final String FETCH_GEOFENCES = "geofences";
    /**
     * This value, like FETCH_GEOFENCE_USERS, equals its PUSH_ counterpart below, so the path alone
     * cannot tell a fetch from a push.
     */
    public static final String FETCH_GEOFENCE_LOCATIONS = "geofence/locations";
    public static final String FETCH_GEOFENCE_USERS = "geofence/users";
    /**
     * Plural events, matching PUSH_GEOFENCE_EVENT. The next constant is the singular event path,
     * which the single-event task uses with an Id query.
     */
    public static final String FETCH_GEOFENCE_EVENTS = "geofence/events";
    public static final String FETCH_GEOFENCE_EVENT = "geofence/event";

    /**
     * Singular geofence, while FETCH_GEOFENCES is plural; both the search and the details tasks
     * use the plural one.
     */
    public static final String PUSH_GEOFENCE = "geofence";
    public static final String PUSH_GEOFENCE_LOCATIONS = "geofence/locations";
    public static final String PUSH_GEOFENCE_USERS = "geofence/users";
    public static final String PUSH_GEOFENCE_EVENT = "geofence/events";

    /**
     * Takes the sync/ prefix rather than geofence/, so it sits apart from the geofence paths
     * above.
     */
    public static final String SYNC_ACTIVE_GEOFENCE_LOCATIONS = "sync/geofences/locations";

    /************** Device TOKEN **********************/
    public static final String DEVICE_TOKEN_SYNC = "deviceToken/sync";
    /**
     * The three device token paths differ only in their final segment: sync, select or remove.
     */
    public static final String DEVICE_TOKEN_SELECT = "deviceToken/select";
    public static final String DEVICE_TOKEN_REMOVE = "deviceToken/remove";

// DOCUMENTS

    public static final String GET_DOCUMENT = "documents/document";

    public static final String SYNC_DOCUMENT_LIST = "documents/documents";

    public static final String DELETE_DOCUMENT = "documents/delete";
    public static final String ISSUE_REPORT = "issue/send";

    public static final String END_TRACKING = "tracking/stop";

    public static final String START_TRACKING = "tracking/insert";


    public static final String SELECT_MEDIA = "alert/selectAlertAndMedia";

    public static final String CODE_VALIDATION = "appDomain/change";

    /**
     * A leading slash, unlike nearly all the other constants here; the next path has one too.
     */
    public static final String PRIVACY_NOTICE = "/legal/SolaceSecurePrivacyNotice.pdf";

    public static final String DATA_PROTECTION = "/legal/SolaceSecureDataProtectionPolicy.htm";

    public static final String SYNC_MAP_SETTING = "settings/mapSettings";

    public static final String LOGIN_AUDIT = "auditLog/insertByName";

    /**
     * Used by the notification settings task with a userId query.
     */
    public static final String NOTIFICATION_SETTINGS = "settings/notificationSettings";

    /********************** REST ***************************/
    public static final String SELECT_COUNTRY_FILTERS = "internal/selectCountryFilters" ;
    public static final String SELECT_ALERT_FILTERS = "internal/selectAlertFilters";
    /**
     * Used with an isoCode query by the emergency number sync, which sends a GET.
     */
    public static final String GET_EMERGENCY_PHONE_NUM = "country/getEmergencyNumbers";

    public static final String GET_COUNTRY_DETAIL_TYPE  = "countryDetails/typesWithRisks";

    public static final String SYNC_ITINERARY  = "sync/itineraryItems";
    public static final String ITINERARY_SETTINGS  = "userSettings/itinerarySettings";
    public static final String ITINERARY_INFO  = "itinerary/getLocationInfo";

    public static final String LONE_WORKER_TAGS  = "user/tags";
    public static final String LONE_WORKER_ALL_TAGS  = "customer/tags";
    public static final String LONE_WORKER_ON_LEAVE  = "user/presence";
    public static final String LONE_WORKER_USER_STATUS  = "user/status";
    public static final String LONE_WORKER_USER_LIST  = "customer/tag/users";
    public static final String USER_LIST  = "customer/users";

    /**
     * Airport and city paths end in countryId, while SYNC_AIRLINE sits under external/.
     */
    public static final String SYNC_AIRPORT  = "airport/countryId";
    public static final String SYNC_AIRLINE  = "external/airlines";
    public static final String SYNC_CITY  = "cities/countryId";
    public static final String SYNC_CATEGORY  = "category/selectIntelligence";
    public static final String SYNC_CONTACT  = "contacts/contacts";

    public static final String MESSAGE_RESPONSE = "message/response";

    public static final String SELECT_MESSAGE = "message";

    public static final String COUNTRY_REPORT  = "countryReport";

    public static final String CITY_REPORT  = "internal/cities";
}
