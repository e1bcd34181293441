package uk.co.obsania.solacelivetracking.util.tuple;

import androidx.annotation.Nullable;

/**
 * Two values whose fields can be reassigned.
 */
public class MutableTuple<X, Y> {
    public X x;
    public Y y;

    public MutableTuple(@Nullable X x, @Nullable Y y) {
        this.x = x;
        this.y = y;
    }
}
