/*
 * Public facade whose static methods hide RangeFunctions' same-signature methods and forward to
 * them unchanged, exposing them outside the package since RangeFunctions is package-private.
 */
package util.range;

public final class RangesKt extends RangeFunctions {

	public static int max(int i, int j) {
		return RangeFunctions.max(i, j);
	}

	public static long max(long i, long j) {
		return RangeFunctions.max(i, j);
	}

	public static int min(int i, int j) {
		return RangeFunctions.min(i, j);
	}

	public static long min(long i, long j) {
		return RangeFunctions.min(i, j);
	}

	public static IntProgression rangeTo(int start, int end) {
		return RangeFunctions.rangeTo(start, end);
	}

}
