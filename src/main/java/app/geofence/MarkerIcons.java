/*
 * Maps icon ids, held as upper-case UUID strings, to drawable resource ids. createIconMap builds a
 * fresh map through populateIconMap. getIconResource upper-cases a UUID's string form so it
 * matches the stored keys.
 */
package app.geofence;

import java.util.HashMap;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.R;

public class MarkerIcons {

    public static HashMap<String, Integer> createIconMap() {
        HashMap<String, Integer> iconMap = new HashMap<>();
        populateIconMap(iconMap);
        return iconMap;
    }

    public static Integer getIconResource(HashMap<String, Integer> iconMap, UUID id) {
        // UUID.toString yields lower-case hex, so without toUpperCase no key would match. An id
        // absent from the map returns null, and a null id throws.
        String key = id.toString().toUpperCase();
        return iconMap.get(key);
    }

    /**
     * Adds entries to the given map, overwriting any existing values under the same keys; two keys
     * share the mask2 drawable.
     */
    public static void populateIconMap(HashMap<String, Integer> iconMap) {

        iconMap.put("5463D8B9-4625-40A1-932B-3610FD0F1BC8", R.drawable.ic_call_holo);
        iconMap.put("8B668C25-4954-4F24-BDC7-5117EC0CC934", R.drawable.ic_document_holo);
        iconMap.put("ACAFB559-5EF6-4F5E-AC93-702FD1491DEE", R.drawable.ic_list_holo);
        iconMap.put("817F4FA1-F40B-4CE3-99A4-B86871F62117", R.drawable.ic_check_in_holo);
        iconMap.put("64BD31D2-4D42-43AB-9A12-7F5275A85419", R.drawable.ic_support_holo);
        iconMap.put("D03AB65B-1139-4ECF-A853-A2557FBF37AA", R.drawable.ic_alert_holo);
        iconMap.put("65E56443-347B-42D5-80AB-E1E48079D356", R.drawable.tracking);
        iconMap.put("0DDA094B-F2AF-49EF-85A2-A160AFAF3AE5", R.drawable.ic_ticket);
        iconMap.put("B0614E1C-3B44-4192-BCD7-D818494F35EB", R.drawable.ic_settings);
        iconMap.put("33EB6CFF-DECA-4335-B2C6-0F5D8461FC73", R.drawable.ic_sos_holo);
        iconMap.put("BF12668F-06BB-46D4-9EF2-F33D10A037FA", R.drawable.world);
        iconMap.put("70D90FD4-A19E-11EA-BB37-0242AC130002", R.drawable.ic_notifications_black_24dp);
        iconMap.put("D01A633A-C795-11EB-B8BC-0242AC130003", R.drawable.mask2);
        iconMap.put("0D714A92-27D6-465E-858D-ECB350F0D176", R.drawable.ic_phone_book_holo);
        iconMap.put("7E38DEDD-1641-44AF-B3E3-42B886AA02E3", R.drawable.ic_sos_call_holo_thick);
        // This key is written in lower case and upper-cased on insert so that it follows the same
        // key format as the others.
        iconMap.put("0960326c-da62-11eb-8d19-0242ac130003".toUpperCase(), R.drawable.mask2);
    }
}
