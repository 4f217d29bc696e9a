// Stand-in for the ad service: it keeps the app id that it was given.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    var appId: String? = null

    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }
}
