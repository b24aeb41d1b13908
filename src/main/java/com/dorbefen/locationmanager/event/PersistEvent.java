/*
 * Bundles the context, the location and the extra parameters into one immutable value, so a
 * subscriber receives everything it needs to handle the record itself.
 */
package com.dorbefen.locationmanager.event;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

/** Posted on the EventBus, instead of storing, when an app subscribes to it. */
public class PersistEvent {
    public final Context context;
    public final TSLocation location;
    public final JSONObject params;

    public PersistEvent(Context context, TSLocation location, JSONObject params) {
        this.context = context;
        this.location = location;
        this.params = params;
    }
}
