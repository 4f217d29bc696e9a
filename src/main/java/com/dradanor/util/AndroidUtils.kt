/*
 * Converts dp to whole pixels by scaling with the screen density and rounding.
 */
package com.dradanor.util

import com.dradanor.FaceApplication

object AndroidUtils {
    fun dp(dp: Float) = Math.round(dp * FaceApplication.appContext.resources.displayMetrics.density)
}
