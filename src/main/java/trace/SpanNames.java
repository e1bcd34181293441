/*
 * Records span names through a deprecated abstract method whose only implementation, returned by
 * create, adds them to a set it holds. SampledSpanCounts separately pairs two count maps, each
 * frozen into an unmodifiable copy when made.
 */
package trace;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import z9.u_2;

public abstract class SpanNames {

  protected SpanNames() {}

  static SpanNames create() {
    return new SpanNameCollector();
  }

  @Deprecated
  public abstract void recordSpanNames(Collection<String> spanNames);

  private static final class SpanNameCollector extends SpanNames {

    private static final SampledSpanCounts emptySpanCounts =
        SampledSpanCounts.create(Collections.<Object, Integer>emptyMap(), Collections.<u_2.a_2, Integer>emptyMap());

    @SuppressWarnings("JdkObsolete")
    private final Set<String> spanNames = new HashSet<String>();

    @Override
    public void recordSpanNames(Collection<String> spanNames) {
      y9.b_2.b(spanNames, "spanNames");
      // Locking the set lets several threads record names at once; a repeated name is kept once.
      synchronized (this.spanNames) {
        this.spanNames.addAll(spanNames);
      }
    }

  }

  public abstract static class SampledSpanCounts {

    SampledSpanCounts() {}

    /**
     * Both maps are copied into new HashMaps before wrapping, so later changes to the caller's
     * maps are not reflected; each argument first goes through y9.b_2.b with a label.
     */
    public static SampledSpanCounts create(
        Map<Object, Integer> latencyCounts, Map<u_2.a_2, Integer> errorCounts) {
      return new aa.a_2(
          Collections.unmodifiableMap(
              new HashMap<Object, Integer>(
                  y9.b_2.b(latencyCounts, "numbersOfLatencySampledSpans"))),
          Collections.unmodifiableMap(
              new HashMap<u_2.a_2, Integer>(
                  y9.b_2.b(errorCounts, "numbersOfErrorSampledSpans"))));
    }

    public abstract Map<Object, Integer> getLatencySampledSpanCounts();

    public abstract Map<u_2.a_2, Integer> getErrorSampledSpanCounts();
  }
}
