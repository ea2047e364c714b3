package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AdEventsTest {

    private enum Key implements AdEvents.EventKey { SOUND_CHANGED, SFX_CHANGED }

    @Test
    public void aListenerGetsTheEventsOfItsKeyUntilItIsRemoved() {
        AdEvents bus = new AdEvents();
        EventData data = new EventData();
        List<Object> received = new ArrayList<>();
        AdEvents.AdEventListener listener = (sender, key, eventData) -> {
            received.add(sender);
            received.add(key);
            received.add(eventData);
            return false;
        };
        bus.addListener(Key.SOUND_CHANGED, listener);

        bus.dispatch("menu", Key.SFX_CHANGED, data);
        bus.dispatch("menu", Key.SOUND_CHANGED, data);
        bus.removeListener(Key.SOUND_CHANGED, listener);
        bus.dispatch("menu", Key.SOUND_CHANGED, data);

        assertEquals(3, received.size());
        assertEquals("menu", received.get(0));
        assertEquals(Key.SOUND_CHANGED, received.get(1));
        assertSame(data, received.get(2));
    }
}
