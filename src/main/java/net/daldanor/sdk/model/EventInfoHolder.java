/*
 * Pairs an EventInfo with the result fields inherited from ResultBase; its getter and setter are
 * private.
 */
package net.daldanor.sdk.model;

/**
 * EventInfoHolder class.
 */
public final class EventInfoHolder extends ResultBase {
    private EventInfo eventInfo;

    private EventInfo getEventInfo() {
        return eventInfo;
    }

    private void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }
}
