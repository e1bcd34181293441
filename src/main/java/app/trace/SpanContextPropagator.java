/*
 * Defines how a span context is written into a carrier of any type through a caller-supplied
 * setter that puts string keys and values. The private no-op instance checks its arguments and
 * writes nothing.
 */
package app.trace;

import io.opencensus.internal.Utils;
import io.opencensus.trace.SpanContext;

public abstract class SpanContextPropagator {

    public abstract <C> void inject(SpanContext spanContext, C carrier, CarrierSetter<C> setter);

    public abstract static class CarrierSetter<C> {
        public abstract void put(C carrier, String key, String value);
    }

    /**
     * A single shared instance, which holds no state.
     */
    private static final NoopPropagator NOOP = new NoopPropagator();

    /**
     * Injects nothing. Each argument is passed to Utils.checkNotNull together with its name.
     */
    private static final class NoopPropagator extends SpanContextPropagator {
        @Override
        public <C> void inject(SpanContext spanContext, C carrier, CarrierSetter<C> setter) {
            // The checks run in argument order, so the first null argument is the one reported.
            Utils.checkNotNull(spanContext, "spanContext");
            Utils.checkNotNull(carrier, "carrier");
            Utils.checkNotNull(setter, "setter");
        }
    }

}
