/*
 * Converts the schedule JSON to a Map once, at construction, through Util.toMap.
 */
package com.dorbefen.locationmanager.kotlin.events

import com.dorbefen.locationmanager.util.Util

import org.json.JSONObject

class ScheduleEvent(json: JSONObject) {
    val state: Map<String, Any> = Util.toMap(json)
}
