package function;

import core.Callback;

/**
 * A one-argument function from P1 to R, which is also a Callback of R.
 */
public interface Transform<P1, R> extends Callback<R> {

    public  R apply(P1 arg);

}
