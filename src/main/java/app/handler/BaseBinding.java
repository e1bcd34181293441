package app.handler;

import coroutines.DelaySupport;
import coroutines.MainDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseBinding extends MainDispatcher implements DelaySupport {
    private BaseBinding() {}

    /**
     * The marker is ignored. Because the no-argument constructor is private, subclasses must pass
     * one.
     */
    public BaseBinding(DefaultConstructorMarker marker) {
        this();
    }
}
