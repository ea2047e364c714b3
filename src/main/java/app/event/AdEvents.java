package app.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event bus: listeners are added and removed per event key, and a dispatched event reaches
 * every listener of its key with the sender, the key and the data.
 */
public class AdEvents {

    /** Implemented by each enum of event types. */
    public interface EventKey {
    }

    public interface AdEventListener {
        boolean onEvent(Object sender, EventKey key, EventData data);
    }

    private final Map<EventKey, List<AdEventListener>> listeners = new HashMap<>();

    public synchronized void addListener(EventKey key, AdEventListener listener) {
        List<AdEventListener> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
            listeners.put(key, keyListeners);
        }
        // A listener is kept once per key, compared by equals, so adding it again does nothing.
        if (!keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
    }

    public synchronized void removeListener(EventKey key, AdEventListener listener) {
        List<AdEventListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            // An emptied list stays in the map; a dispatch for that key then reaches no one.
            keyListeners.remove(listener);
        }
    }

    /**
     * Listeners run on the caller's thread, after the lock is released, over a copy of the list;
     * adding or removing during a dispatch affects only later dispatches.
     */
    public void dispatch(Object sender, EventKey key, EventData data) {
        List<AdEventListener> keyListeners;
        synchronized (this) {
            keyListeners = listeners.get(key);
            if (keyListeners == null) {
                return;
            }
            keyListeners = new ArrayList<>(keyListeners);
        }
        for (AdEventListener listener : keyListeners) {
            listener.onEvent(sender, key, data);
        }
    }
}
