/*
 * Runs a typed block against one config Editor and commits once after it returns; a block that
 * throws skips the commit.
 */
package com.dorbefen.locationmanager.kotlin.config

import android.content.Context
import com.dorbefen.locationmanager.config.TSConfig

/** Typed configuration: edits are validated and committed before [edit] returns. */
class Config(private val context: Context) {
    fun edit(block: ConfigEditor.() -> Unit) {
        val editor = TSConfig.getInstance(context).edit()
        ConfigEditor(editor).block()
        editor.commit()
    }
}
