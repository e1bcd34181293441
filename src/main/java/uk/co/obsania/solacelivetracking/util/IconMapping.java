package uk.co.obsania.solacelivetracking.util;

import java.util.HashMap;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.R;

/**
 * Utility class for mapping icons around the app
 */
public class IconMapping {
    // Provides a mapping from the item ID to drawable resource id
    public static void putLocalMapping(HashMap<String, Integer> map) {
        //dial
        map.put("5463D8B9-4625-40A1-932B-3610FD0F1BC8", R.drawable.ic_call_holo);
        //text
        map.put("8B668C25-4954-4F24-BDC7-5117EC0CC934", R.drawable.ic_document_holo);
        //itineraries
        map.put("ACAFB559-5EF6-4F5E-AC93-702FD1491DEE", R.drawable.ic_list_holo);
        //check in
        map.put("817F4FA1-F40B-4CE3-99A4-B86871F62117", R.drawable.ic_check_in_holo);
        //support
        map.put("64BD31D2-4D42-43AB-9A12-7F5275A85419", R.drawable.ic_support_holo);
        //Alert (Information)
        map.put("D03AB65B-1139-4ECF-A853-A2557FBF37AA", R.drawable.ic_alert_holo);
        //Tracking option
        map.put("65E56443-347B-42D5-80AB-E1E48079D356", R.drawable.tracking);
        //Ticket
        map.put("0DDA094B-F2AF-49EF-85A2-A160AFAF3AE5", R.drawable.ic_ticket);
        //Settings (Admin menu)
        map.put("B0614E1C-3B44-4192-BCD7-D818494F35EB", R.drawable.ic_settings);
        //SOS (Emergency Menu)
        map.put("33EB6CFF-DECA-4335-B2C6-0F5D8461FC73", R.drawable.ic_sos_holo);
        //Emergency Assistance
        map.put("BF12668F-06BB-46D4-9EF2-F33D10A037FA", R.drawable.ic_world_link_white);
        //Notifications
        map.put("70D90FD4-A19E-11EA-BB37-0242AC130002", R.drawable.ic_notifications_black_24dp);
        //User(Change user name)
        map.put("D01A633A-C795-11EB-B8BC-0242AC130003", R.drawable.mask2);
        //Inline Contact Number
        map.put("0D714A92-27D6-465E-858D-ECB350F0D176", R.drawable.ic_phone_book_holo);
        // Emergency Call
        map.put("7E38DEDD-1641-44AF-B3E3-42B886AA02E3", R.drawable.ic_sos_call_holo_thick);
        // You tube logo
        map.put("0960326c-da62-11eb-8d19-0242ac130003".toUpperCase(), R.drawable.mask2);
    }

    /**
     * Public static method to allow other classes to use the static mapping
     * @return a hashmap of icon ids to drawable resources
     */
    public static HashMap<String, Integer> createMap() {
        // Builds a new map on every call, so a caller can change its map without affecting any
        // other caller's.
        HashMap<String, Integer> drawableMap = new HashMap<>();
        putLocalMapping(drawableMap);
        return drawableMap;
    }

    /**
     * Keys are stored in upper case and UUID.toString() gives lower-case hex, so the id is
     * upper-cased before lookup. Returns null for an id with no icon.
     */
    public static Integer getDrawableResourceId(HashMap<String, Integer> drawableMap, UUID iconId) {
        return drawableMap.get(iconId.toString().toUpperCase());
    }
}
