package app.handler;

import coroutines.DelaySupport;
import coroutines.MainDispatcher;

import markers.ConstructorMarker;

public abstract class BaseBinding extends MainDispatcher implements DelaySupport {
    private BaseBinding() {}

    /**
     * The marker is ignored. Because the no-argument constructor is private, subclasses must pass
     * one.
     */
    public BaseBinding(ConstructorMarker marker) {
        this();
    }
}
