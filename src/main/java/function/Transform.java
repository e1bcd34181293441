package function;

import kotlin.Function;

/**
 * A one-argument function from P1 to R, which is also a kotlin Function of R.
 */
public interface Transform<P1, R> extends Function<R> {

    public  R apply(P1 arg);

}
