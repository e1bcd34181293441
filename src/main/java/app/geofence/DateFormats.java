/*
 * Creates a new default-locale formatter on each call, using day/abbreviated-month/year and
 * 24-hour time.
 */
package app.geofence;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static SimpleDateFormat shortDateFormat() {
        return new SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.getDefault());
    }
}
