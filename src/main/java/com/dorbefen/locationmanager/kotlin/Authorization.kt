package com.dorbefen.locationmanager.kotlin

import android.content.Context

/** Authorization and token management. */
class Authorization(private val context: Context)
