// Stand-in for the ad service: it shows no ads.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * This stub does nothing, whereas the real call initializes the Mobile Ads SDK.
     */
    fun initialize(context: Context, appId: String) {}
}
