package app.trace;

import z9.s_2;

public abstract class SpanContextPropagator {

    public abstract <C> void inject(s_2 spanContext, C carrier, CarrierSetter<C> setter);

    /**
     * Lets inject write key/value pairs into any carrier type C.
     */
    public abstract static class CarrierSetter<C> {
        public abstract void put(C carrier, String key, String value);
    }

    private static final NoopPropagator NOOP = new NoopPropagator();

    /**
     * Injects nothing. Each argument is passed to y9.b_2.b together with its name.
     */
    private static final class NoopPropagator extends SpanContextPropagator {
        @Override
        public <C> void inject(s_2 spanContext, C carrier, CarrierSetter<C> setter) {
            y9.b_2.b(spanContext, "spanContext");
            y9.b_2.b(carrier, "carrier");
            y9.b_2.b(setter, "setter");
        }
    }

}
