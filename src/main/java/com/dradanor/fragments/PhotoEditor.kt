/*
 * Shows a photo on the editor screen and reports back and settings taps as events on two subjects
 * that a host subscribes to. The host hands in a stream of photos through setNewPhotoObs, and
 * reset drops that stream and clears the image. Both need onCreateView to have run first, since
 * the photo view is only assigned there.
 */
package com.dradanor.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dradanor.R
import com.trello.rxlifecycle.components.RxFragment
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

class PhotoEditor : RxFragment() {

    val backPressed = PublishSubject.create<Unit>()
    val settingsClicked = PublishSubject.create<Unit>()
    private lateinit var photo: ImageView
    private var photoSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.photo_editor, container, false)
        photo = view.findViewById<ImageView>(R.id.photo)!!
        view.findViewById<View>(R.id.back)!!.setOnClickListener { backPressed.onNext(Unit) }
        view.findViewById<View>(R.id.settings)!!.setOnClickListener { settingsClicked.onNext(Unit) }
        return view
    }

    fun setNewPhotoObs(obs: Observable<*>) {
        // observeOn moves delivery to the main thread, where the ImageView must be changed. An
        // item that isn't a Uri throws on the cast.
        photoSubscription = obs.observeOn(AndroidSchedulers.mainThread()).subscribe { photo.setImageURI(it as Uri) }
    }

    fun reset() {
        // Unsubscribing first keeps a pending photo from landing after the image is cleared.
        photoSubscription?.unsubscribe()
        photo.setImageDrawable(null)
    }
}
