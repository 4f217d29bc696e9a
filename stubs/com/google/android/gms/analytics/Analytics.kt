// Stand-in for Google Analytics, a server: a hit is a map of its fields; the tracker logs and keeps each.
package com.google.android.gms.analytics

import android.util.Log

class HitBuilders {
    open class HitBuilder(type: String) {
        protected val fields = mutableMapOf("type" to type)
        fun build(): Map<String, String> = fields
    }

    class EventBuilder : HitBuilder("event") {
        fun setCategory(category: String) = apply { fields["category"] = category }
        fun setAction(action: String) = apply { fields["action"] = action }
        fun setLabel(label: String) = apply { fields["label"] = label }
    }

    class ScreenViewBuilder : HitBuilder("screenview")
}

class Tracker {
    val hits = mutableListOf<Map<String, String>>()
    private var screenName = ""

    fun setScreenName(name: String) {
        screenName = name
    }

    fun send(hit: Map<String, String>) {
        Log.d("Tracker", "$screenName $hit")
        hits.add(hit + ("screen" to screenName))
    }
}
