/*
 * Implements l_2 over ShimContext handles: a and c cast their k_2 to ShimContext, so any other
 * handle type throws ClassCastException, and use SpanContexts to store or read the span; a and b
 * wrap the resulting b_2 in a new ShimContext.
 */
package otel.shim;

import t9.b_2;
import z9.k_2;
import z9.l_2;
import z9.q_2;

public class DefaultContextManager  implements l_2 {

    protected DefaultContextManager() {
    }
	
    private static b_2 unwrap(k_2 context) {
        return ((ShimContext) context).getContext();
    }

    private static k_2 wrap(b_2 impl) {
        return new ShimContext(impl);
    }



	@Override
	public k_2 a(k_2 context, q_2 span) {

		return wrap(SpanContexts.withSpan(unwrap(context), span));
	}

	@Override
	public k_2 b() {
		return wrap(b_2.x());
	}

	@Override
	public q_2 c(k_2 context) {
		return SpanContexts.getSpan(unwrap(context));
	}

	
	
}
