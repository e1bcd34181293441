package otel.shim;

import t9.b_2;
import z9.k_2;

/**
 * Wraps a {@code t9.b_2} context as a {@code z9.k_2} handle.
 */
class ShimContext implements k_2 {

    private final b_2 context;

    public ShimContext(b_2 context) {
        this.context = context;

    }

	@Override
	public void a(k_2 context2) {
		// Only another ShimContext can be attached here; any other k_2 implementation throws
		// ClassCastException.
		ShimContext s_context = (ShimContext)context2;
		context.H(s_context.context);
		
	}

	@Override
	public k_2 b() {
		return new ShimContext(context.a());
	}

    b_2 getContext() {
        return context;
    }

	
}
