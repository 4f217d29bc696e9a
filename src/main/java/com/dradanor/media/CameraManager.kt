/*
 * Opens the camera only while both the cameraRun flag and the camera permission are true. It turns
 * each shot into a centre-cropped JPEG in the thumbnail folder. The two flags are combined in
 * init, and each change releases any open camera before perhaps opening another, so at most one is
 * held. A shot goes out on pictureTaken as a cold Observable of the file's Uri, so decoding,
 * cropping and writing run on the IO scheduler only when someone subscribes.
 */
package com.dradanor.media

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import com.dradanor.FaceApplication
import com.dradanor.util.PermissionManager
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import java.io.File

class CameraManager(activity: Activity) {

    enum class CameraRatio(val width: Int, val height: Int) { THREE_FOUR(3, 4), ONE_ONE(1, 1) }

    val cameraRun = BehaviorSubject.create(false)
    val faceDetected = BehaviorSubject.create(false)
    val pictureTaken = PublishSubject.create<Observable<*>>()
    val faceDetectorOperational = false
    private var camera: Camera? = null

    init {
        // combineLatest emits only once both subjects hold a value. cameraRun starts false, but
        // the permission subject is empty until checkPermissions runs.
        Observable.combineLatest(cameraRun, PermissionManager.camera, Boolean::and)
                .distinctUntilChanged()
                .subscribe { open ->
                    camera?.release()
                    // The preview is fed to an off-screen texture so it runs without a visible
                    // view. Camera.open gives null when there is no back camera, and camera then
                    // stays null.
                    camera = if (open) Camera.open()?.apply { setPreviewTexture(SurfaceTexture(0)); startPreview() } else null
                }
    }

    fun takePicture(ratio: CameraRatio) {
        camera?.takePicture(null, null) { jpeg, _ ->
            camera?.startPreview()
            pictureTaken.onNext(Observable.fromCallable {
                val photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                // Finds the widest crop of the ratio that fits. For a 400x300 shot at ONE_ONE,
                // width = min(400, 300) = 300 and height = 300. At THREE_FOUR, width = min(400,
                // 300*3/4 = 225) = 225 and height = 225*4/3 = 300.
                val width = minOf(photo.width, photo.height * ratio.width / ratio.height)
                val height = width * ratio.height / ratio.width
                val file = File(FaceApplication.thumbsDir.apply { mkdirs() }, "${System.currentTimeMillis()}.jpg")
                // The offsets centre the crop: for 300x300 out of 400x300, that is 50 from the
                // left and 0 from the top.
                val crop = Bitmap.createBitmap(photo, (photo.width - width) / 2, (photo.height - height) / 2, width, height)
                file.outputStream().use { crop.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                Uri.fromFile(file)
            }.subscribeOn(Schedulers.io()))
        }
    }
}
