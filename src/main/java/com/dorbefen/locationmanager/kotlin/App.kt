package com.dorbefen.locationmanager.kotlin

import android.content.Context

/** Application helpers. */
class App(private val context: Context)
