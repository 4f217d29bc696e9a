// Stand-in for Google Analytics (a server): the tracker keeps each hit.
package com.google.android.gms.analytics

class HitBuilders {
    open class HitBuilder {
        protected val fields = mutableMapOf<String, String>()
        fun build() = fields.toMap()
    }

    class EventBuilder : HitBuilder() {
        fun setCategory(category: String) = apply { fields["category"] = category }
        fun setAction(action: String) = apply { fields["action"] = action }
        fun setLabel(label: String) = apply { fields["label"] = label }
    }

    class ScreenViewBuilder : HitBuilder()
}

class Tracker {
    val hits = mutableListOf<Map<String, String>>()
    private var screenName = ""

    fun setScreenName(name: String) { screenName = name }

    /**
     * Stamps the current screen name onto each hit under the key screen, which the test's state()
     * reads. The real Tracker sends hits to the service in the background.
     */
    fun send(hit: Map<String, String>) = hits.add(hit + ("screen" to screenName))
}
