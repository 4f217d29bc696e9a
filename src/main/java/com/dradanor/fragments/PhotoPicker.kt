/*
 * Lets the user pick a gallery photo, ask for a camera shot, open settings or cycle the camera
 * ratio, and publishes each choice as an event on a subject. A gallery pick leaves through
 * startActivityForResult and comes back in onActivityResult. There a successful result is wrapped
 * as a one-item Observable of the Uri, the same shape the camera emits on its pictureTaken. The
 * current ratio lives in the fragment and starts at THREE_FOUR.
 */
package com.dradanor.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dradanor.R
import com.dradanor.media.CameraManager.CameraRatio
import com.trello.rxlifecycle.components.RxFragment
import rx.Observable
import rx.subjects.PublishSubject

class PhotoPicker : RxFragment() {

    val photoSelected = PublishSubject.create<Observable<*>>()
    val takePictureClicked = PublishSubject.create<Unit>()
    val settingsClicked = PublishSubject.create<Unit>()
    val cameraRatioChanged = PublishSubject.create<CameraRatio>()
    private var cameraRatio = CameraRatio.THREE_FOUR

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.photo_picker, container, false)
        view.findViewById<View>(R.id.gallery)!!.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }
        view.findViewById<View>(R.id.take_picture)!!.setOnClickListener { takePictureClicked.onNext(Unit) }
        view.findViewById<View>(R.id.settings)!!.setOnClickListener { settingsClicked.onNext(Unit) }
        val ratio = view.findViewById<Button>(R.id.ratio)!!
        ratio.setOnClickListener {
            // Steps to the next enum value and wraps. With two values, THREE_FOUR (ordinal 0)
            // gives (0+1)%2 = 1, ONE_ONE, and the next tap gives (1+1)%2 = 0 again.
            cameraRatio = CameraRatio.values().let { it[(cameraRatio.ordinal + 1) % it.size] }
            ratio.text = cameraRatio.name
            cameraRatioChanged.onNext(cameraRatio)
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // A cancelled pick, or one with no data, publishes nothing.
        if (resultCode == Activity.RESULT_OK && uri != null) photoSelected.onNext(Observable.just(uri))
    }
}
