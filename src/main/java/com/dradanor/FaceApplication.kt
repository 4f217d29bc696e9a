/*
 * Keeps app-wide state in a companion object: the application context, set once in onCreate, plus
 * a screen tracker, a thumbnail cache folder and two housekeeping calls. Every member that reads
 * appContext needs onCreate to have run first, or the lateinit read throws. Old thumbnails are
 * pruned by age. A push token is fetched off the main thread only when none is stored yet.
 */
package com.dradanor

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.iid.InstanceID
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File

class FaceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
    }

    companion object {
        const val logTag = "Face"
        lateinit var appContext: Context
        val tracker = Tracker()
        val thumbsDir get() = File(appContext.cacheDir, "thumbs")

        fun trackScreen(name: String) {
            tracker.setScreenName(name)
            tracker.send(HitBuilders.ScreenViewBuilder().build())
        }

        fun clearOldThumbs() {
            // 24 * 3600 * 1000 is 86,400,000 ms, one day, which still fits in an Int.
            val dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000
            // listFiles gives null when the folder doesn't exist yet, so nothing is deleted then.
            thumbsDir.listFiles()?.filter { it.lastModified() < dayAgo }?.forEach { it.delete() }
        }

        fun checkRegisterForPush() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
            // A stored token makes later calls return at once, so the token survives pause and
            // resume.
            if (prefs.contains("push_token")) return
            Observable.fromCallable { InstanceID.getInstance(appContext).getToken("0", "GCM") }
                    .subscribeOn(Schedulers.io())
                    .subscribe { prefs.edit().putString("push_token", it).apply() }
        }
    }
}
