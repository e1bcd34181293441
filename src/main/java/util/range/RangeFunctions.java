/*
 * Static max and min for int and long pairs, returning the first argument on a tie, plus rangeTo,
 * which passes start, end and step -1 to IntProgression.Companion.a.
 */
package util.range;

class RangeFunctions extends RangeBase {
	public static int max(int i, int j) {
		return i < j ? j : i;
	}

	public static long max(long l, long l2) {
		return l < l2 ? l2 : l;
	}

	public static int min(int i, int j) {
		return i > j ? j : i;
	}

	public static long min(long l, long l2) {
		return l > l2 ? l2 : l;
	}

	// Progression from start down to end with step -1
	public static IntProgression rangeTo(int start, int end) {
		return IntProgression.Companion.a(start, end, -1);
	}

}
