package otel.shim;

import t9.b_2;
import z9.j_2;
import z9.q_2;

/**
 * Reads and stores the span in a context.
 *
 */
@Deprecated
public final class SpanContexts {
  /**
   * getSpan and withSpan must share this one key instance, or a stored span would never be found.
   */
  private static final b_2.d_2<q_2> spanKey =
      b_2.R("opencensus-trace-span-key");

  /**
   * Returns the span from the given context, or {@code j_2.e} when none is set.
   *
   * @param context the specified context.
   * @return the span from the given context.
   */
  public static q_2 getSpan(b_2 context) {
	  q_2 span = spanKey.a(y9.b_2.b(context, "context"));
	  // Callers never get null; an unset span reads as j_2.e.
	  return span != null ? span : j_2.e;
  }

  /**
   * Returns a context with the given span set.
   *
   * @param context the parent context.
   * @param span the span to set.
   * @return a context with the given span set.
   */
  public static b_2 withSpan(b_2 context, q_2 span) {
    return y9.b_2.b(context, "context").p0(spanKey, span);
  }
  
}
