/*
 * Carries one motion-activity change, its name and its confidence, and serializes both through
 * JsonEvent.json under the keys activity and confidence.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** The most probable motion activity changed. */
public class ActivityChangeEvent extends JsonEvent {
    private final String activity;
    private final int confidence;

    public ActivityChangeEvent(String activity, int confidence) {
        this.activity = activity;
        this.confidence = confidence;
    }

    public String getActivity() { return activity; }
    public int getConfidence() { return confidence; }

    @Override public JSONObject toJson() {
        return json("activity", activity, "confidence", confidence);
    }
}
