/*
 * Supplies a day/short-month/year, 24-hour time formatter in the default locale, with a new
 * instance on every call.
 */
package uk.co.obsania.solacelivetracking.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AlertUtil {
	
	private static final String ALERT_DATE_FORMAT = "dd/MMM/yyyy HH:mm";
	
	public static SimpleDateFormat getAlertSdf() {
		return new SimpleDateFormat(ALERT_DATE_FORMAT, Locale.getDefault());
	}
	
	
}
