/*
 * Holds two public static, non-final strings, so any code can reassign them.
 */
package ds.Assets.Core;

public class Definitions {
	
	public static String CompanyName = "Example Company";
	public static String DefaultLogFile = "dsLogs.log";
}
