/*
 * Holds the HTTP sync settings as fields read by reflection. The constructor's types (String,
 * boolean, int, two JSONObjects, int) must follow the field order for FieldIndex to find it.
 */
package com.dorbefen.locationmanager.config.state;

import com.dorbefen.locationmanager.config.meta.ConfigSpec;

import org.json.JSONObject;

/** HTTP sync settings. */
public class HttpState {
    @ConfigSpec(hasDefaultString = true)
    public String url;
    /**
     * The one boolean default here that is true.
     */
    @ConfigSpec(hasDefaultBoolean = true, defaultBoolean = true)
    public boolean autoSync;
    /** Stored records that trigger an autoSync; 0 or less syncs on every record. */
    @ConfigSpec(hasDefaultInt = true, minLong = 0)
    public int autoSyncThreshold;
    /** Merged into every posted body. */
    @ConfigSpec(hasDefaultJson = true, defaultJson = "{}")
    public JSONObject params;
    /**
     * defaultJson is JSON text, here an empty object, the same as for params.
     */
    @ConfigSpec(hasDefaultJson = true, defaultJson = "{}")
    public JSONObject headers;
    /** Which locations are kept: 2 all, 1 tracking locations only, -1 geofence events only, 0 none. */
    @ConfigSpec(hasDefaultInt = true, defaultInt = 2, oneOf = {"-1", "0", "1", "2"})
    public int persistMode;

    public HttpState(String url, boolean autoSync, int autoSyncThreshold, JSONObject params,
                     JSONObject headers, int persistMode) {
        this.url = url;
        this.autoSync = autoSync;
        this.autoSyncThreshold = autoSyncThreshold;
        this.params = params;
        this.headers = headers;
        this.persistMode = persistMode;
    }
}
