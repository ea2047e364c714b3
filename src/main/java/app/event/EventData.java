package app.event;

/**
 * The base of every event payload.
 */
public class EventData {
}
