package uk.co.obsania.solacelivetracking.customUI;

/**
 * Builds value text for the hand-built JSON strings.
 */
public class CustomUIJSONUtil {

    public static final String JSON_NULL = "null";

    /* Used to have NULL appearing unquoted in JSON */
    public static String jsonStringField(String field) {
        // Null becomes a bare null, not the quoted text "null".
        if (field == null) {
            return JSON_NULL;
        } else {
            return "\"" + field + "\"";
        }
    }
}
