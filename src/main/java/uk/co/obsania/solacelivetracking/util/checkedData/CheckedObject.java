/*
 * Pairs an item in x with its Boolean checked state in y, both nullable here.
 */
package uk.co.obsania.solacelivetracking.util.checkedData;

import androidx.annotation.Nullable;

import uk.co.obsania.solacelivetracking.util.tuple.MutableTuple;

public class CheckedObject<X> extends MutableTuple<X, Boolean> {
    public CheckedObject(@Nullable X x, @Nullable Boolean aBoolean) {
        super(x, aBoolean);
    }
}
