/*
 * Closed integer range with step 1 that is empty when a() exceeds e(). All empty ranges compare
 * equal to each other and hash to -1, whatever their bounds.
 */
package util.range;

import za.e_2;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);


    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                IntRange intRange = (IntRange) other;
                if (!(a() == intRange.a() && e() == intRange.e())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Non-empty example: a() 2 and e() 5 hash to 2*31+5 = 67.
        return (a() * 31) + e();
    }

    @Override
    public boolean isEmpty() {
        return a() > e();
    }

    public boolean contains(int value) {
        // Both bounds are inclusive, so this is false for every value of an empty range.
        return a() <= value && value <= e();
    }

    @Override
    public String toString() {
        return a() + ".." + e();
    }
}
