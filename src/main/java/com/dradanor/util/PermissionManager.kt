/*
 * Publishes whether the camera and storage-read permissions are held, on subjects that replay
 * their latest value. checkPermissions must run before consumers such as the camera manager see
 * anything, and again after a grant changes.
 */
package com.dradanor.util

import android.Manifest
import android.content.pm.PackageManager
import com.dradanor.FaceApplication
import rx.subjects.BehaviorSubject

object PermissionManager {
    val camera = BehaviorSubject.create<Boolean>()
    val readExternalStorage = BehaviorSubject.create<Boolean>()

    fun checkPermissions() {
        camera.onNext(granted(Manifest.permission.CAMERA))
        readExternalStorage.onNext(granted(Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    private fun granted(permission: String) =
            FaceApplication.appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
