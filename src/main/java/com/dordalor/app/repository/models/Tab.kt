/*
 * Pairs a Fragment with a display name and a nullable icon Drawable.
 */
package com.dordalor.app.repository.models

import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment

data class Tab(
        val tabFragment: Fragment,
        val tabName: String,
        val tabIcon: Drawable?
)
