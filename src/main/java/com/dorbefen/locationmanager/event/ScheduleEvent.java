/*
 * Wraps a state object; toJson returns that same object, so the event's JSON is exactly the state
 * and reflects any later change to it.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** The scheduler switched tracking; carries the SDK state after the switch. */
public class ScheduleEvent extends JsonEvent {
    private final JSONObject state;

    public ScheduleEvent(JSONObject state) {
        this.state = state;
    }

    public JSONObject getState() { return state; }

    @Override public JSONObject toJson() {
        return state;
    }
}
