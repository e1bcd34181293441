/*
 * Iterator over an arithmetic sequence from start toward end by step; the sign of step decides
 * whether start must be at most or at least end to yield anything.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean more;
    private int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;

        boolean hasMore;
        if (step > 0) {
            hasMore = start <= end;
        } else {
            hasMore = start >= end;
        }

        this.more = hasMore;
        this.next = hasMore ? start : end;
    }

    @Override
    public boolean hasNext() {
        return this.more;
    }

    @Override
    public int nextInt() {
        int value;
        int c = this.next;
        // Reaching end returns it and clears more, so the next call throws. Example: start 1, end
        // 3, step 1 yields 1, 2, 3, then throws; an empty sequence starts with next at end and
        // more false, so it throws at once.
        if (c == this.end) {
            value = next;
            if (!this.more) {
                throw new NoSuchElementException();
            }
            this.more = false;
        } else {
            value = this.next;
            this.next = c + this.step;
        }
        return value;
    }
}
