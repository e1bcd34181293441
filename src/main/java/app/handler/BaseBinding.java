/*
 * Abstract base for a coroutine main dispatcher that supports delays; subclasses must use the
 * public marker constructor.
 */
package app.handler;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseBinding extends MainCoroutineDispatcher implements Delay {
    private BaseBinding() {}

    public BaseBinding(DefaultConstructorMarker marker) {
        this();
    }
}
