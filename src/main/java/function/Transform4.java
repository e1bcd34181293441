/*
 * Declares a four-argument function from P1 to P4 to R that is also a kotlin Function of R.
 */
package function;

import kotlin.Function;

public interface Transform4<P1, P2, P3, P4, R> extends Function<R>
{
	public R apply(P1 p1, P2 p2, P3 p3, P4 p4);
}
