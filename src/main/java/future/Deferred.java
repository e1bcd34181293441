package future;

import functions.ValueProvider;

/**
 * A value that can be read with {@link #get()}.
 */
public interface Deferred<V> extends ValueSource<V>, ValueProvider<V>
{
    /**
     * @return the value
     */
    V get();
}
