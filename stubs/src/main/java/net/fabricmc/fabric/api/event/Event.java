// Stand-in for Fabric API's Event: listeners in registration order behind one invoker made by the event's factory.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> factory;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> factory) {
        this.type = type;
        this.factory = factory;
        update();
    }

    public final T invoker() {
        return invoker;
    }

    /**
     * Listeners run in plain registration order here; Fabric API's Event can also register
     * listeners into ordered phases.
     */
    public synchronized void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        invoker = factory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
