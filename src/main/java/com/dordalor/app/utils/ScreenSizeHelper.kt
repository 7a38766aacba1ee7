/*
 * Reads the default display size through WindowManager on the first access to width or height, and
 * caches each value separately.
 */
package com.dordalor.app.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/**
 * Helper class that stores screen sizes.
 */
class ScreenSizeHelper(private val context: Context) {

    val width: Int
        get() {

            // Zero means not yet measured. The value lives in the companion object, so once any
            // instance has measured it, every later instance reuses it without querying the
            // display again.
            if (screenWidth == 0) {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val size = Point()
                display.getSize(size)
                screenWidth = size.x
            }

            return screenWidth
        }

    val height: Int
        get() {
            if (screenHeight == 0) {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val size = Point()
                display.getSize(size)
                screenHeight = size.y
            }

            return screenHeight
        }

    companion object {
        private var screenWidth: Int = 0
        private var screenHeight: Int = 0
    }

}
