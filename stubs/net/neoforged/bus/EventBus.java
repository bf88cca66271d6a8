// Stand-in for NeoForge's event bus: hands each posted event to the listeners.
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus {
    private final List<Consumer<Object>> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <E> void addListener(Consumer<E> listener) {
        listeners.add((Consumer<Object>) listener);
    }

    /**
     * Every listener takes the event: RegisterCommandsEvent is the only event the stand-in posts.
     */
    public void post(Object event) {
        listeners.forEach(listener -> listener.accept(event));
    }
}
