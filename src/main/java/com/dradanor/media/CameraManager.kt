package com.dradanor.media

import android.app.Activity
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

class CameraManager(activity: Activity) {

    enum class CameraRatio { THREE_FOUR, ONE_ONE }

    val cameraRun = BehaviorSubject.create(false)
    val faceDetected = BehaviorSubject.create(false)
    val pictureTaken = PublishSubject.create<Observable<*>>()
    val faceDetectorOperational = false

    fun takePicture(ratio: CameraRatio) {}
}
