/*
 * Hosts the photo picker, editor and shader fragments in one container and moves the user between
 * them through tagged back-stack entries. Photos arrive as observables on photoSelected, which
 * both PhotoPicker and CameraManager feed. Each emission resets the editor, swaps the picker for
 * the editor under the "editor" tag and passes the observable on. Back-stack tags drive the
 * analytics screen names in trackCurrentScreen. onResume and onPause switch activityRunning and
 * the camera's cameraRun subject, and onResume also starts billing, which onDestroy stops.
 */
package com.dradanor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.analytics.HitBuilders
import com.dradanor.fragments.PhotoEditor
import com.dradanor.fragments.PhotoPicker
import com.dradanor.fragments.ProVersionScreen
import com.dradanor.fragments.Settings
import com.dradanor.fragments.Shader
import com.dradanor.media.CameraManager
import com.dradanor.util.AndroidUtils
import com.dradanor.util.IABManager
import com.dradanor.util.PermissionManager
import com.trello.rxlifecycle.components.RxActivity

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

class MainActivity : RxActivity() {

    lateinit var cameraManager: CameraManager
    /**
     * Starts at THREE_FOUR, is replaced on each picker cameraRatioChanged emission, and is read at
     * the moment a picture is taken.
     */
    var cameraRatio = CameraManager.CameraRatio.THREE_FOUR
    /**
     * Seeded with false, so a subscriber immediately receives the current running state.
     */
    val activityRunning = BehaviorSubject.create<Boolean>(false)

    val photoPicker = PhotoPicker()
    val photoEditor = PhotoEditor()
    val shader = Shader()

    /**
     * Relays photo observables from both the picker and the camera; subscribers see only emissions
     * made after they subscribe.
     */
    val photoSelected = PublishSubject.create<Observable<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState keeps the framework from restoring old
        // fragments, so the three fragments added below are the only ones in the container.
        super.onCreate(null)
        setContentView(R.layout.activity_main)

        cameraManager = CameraManager(this)

        // The picker is the visible start screen; the editor and shader are attached but hidden
        // until a photo arrives.
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .add(R.id.activity_main, photoPicker)
                .add(R.id.activity_main, photoEditor)
                .add(R.id.activity_main, shader)
                .hide(photoEditor)
                .hide(shader)
                .commitAllowingStateLoss()

        // Subscribing the subject itself means a completion or error from either source also
        // terminates photoSelected for the other source.
        photoPicker.photoSelected.subscribe(photoSelected)
        cameraManager.pictureTaken.subscribe(photoSelected)
        photoPicker.takePictureClicked.subscribe {
            // Without a working face detector the shot is taken directly; otherwise only the first
            // faceDetected value is awaited and the shot proceeds only when it is true, with null
            // treated as no face.
            if (!cameraManager.faceDetectorOperational) {
                cameraManager.takePicture(cameraRatio)
            } else {
                cameraManager.faceDetected.first().subscribe { hasFace ->
                    if (hasFace == true) {
                        cameraManager.takePicture(cameraRatio)
                    } else {
                        val toast = Toast.makeText(FaceApplication.appContext, R.string.camera_bad_photo, Toast.LENGTH_SHORT)
                        // Shown at the top of the screen, offset downward by 10dp.
                        toast.setGravity(Gravity.TOP, 0, AndroidUtils.dp(10f))
                        toast.show()
                    }
                }
            }
        }
        photoPicker.cameraRatioChanged.subscribe { cameraRatio = it }
        photoPicker.settingsClicked.subscribe { openSettings() }
        photoEditor.settingsClicked.subscribe { openSettings() }


        // Fragment transactions must run on the main thread. The editor is reset before it is
        // shown, and the new photo is handed over only after the transaction is queued.
        photoSelected
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { uriObs ->
                    photoEditor.reset()
                    fragmentManager.beginTransaction()
                            .hide(photoPicker)
                            .show(photoEditor)
                            .addToBackStack("editor")
                            .commitAllowingStateLoss()
                    photoEditor.setNewPhotoObs(uriObs)
                }


        // Every push or pop re-reports the current screen, so new back-stack tags need a matching
        // case in trackCurrentScreen.
        fragmentManager.addOnBackStackChangedListener {
            trackCurrentScreen()
        }


        photoEditor.backPressed
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Pops the "editor" entry, which reverses the hide/show and brings the picker
                    // back, then clears the editor.
                    fragmentManager.popBackStack()
                    photoEditor.reset()
                }

        // request missing permissions
        PermissionManager.camera.compose(bindToLifecycle()).subscribe { allowed ->
            if (!allowed) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
            }
        }

        PermissionManager.readExternalStorage.compose(bindToLifecycle()).subscribe { allowed ->
            if (!allowed) {
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
            }
        }

        PermissionManager.checkPermissions()

        FaceApplication.clearOldThumbs()

        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
    }

    private fun trackCurrentScreen() {
        // Reads the tag of the top back-stack entry, or null when the stack is empty. For example,
        // after a photo is selected the top tag is "editor", which reports "ChooseFilter". An
        // empty stack falls to the else branch and reports "Main".
        val tag = if (fragmentManager.backStackEntryCount > 0) fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name else null
        when (tag) {
            "pro_features" -> FaceApplication.trackScreen("Pro")
            "editor" -> FaceApplication.trackScreen("ChooseFilter")
            "share_screen" -> FaceApplication.trackScreen("Save")
            "settings" -> FaceApplication.trackScreen("Settings")
            else -> FaceApplication.trackScreen("Main")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Matches results by permission name rather than requestCode, pushing true or false into
        // the matching PermissionManager subject; any other permission is ignored.
        for (i in permissions.indices) {
            if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                PermissionManager.readExternalStorage.onNext(grantResults[i] == PackageManager.PERMISSION_GRANTED)
            }
            if (permissions[i] == Manifest.permission.CAMERA) {
                PermissionManager.camera.onNext(grantResults[i] == PackageManager.PERMISSION_GRANTED)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun openSettings() {
        // A new Settings fragment is added on top without hiding the current screen, and is
        // removed by the back stack under the "settings" tag.
        val settings = Settings()
        fragmentManager.beginTransaction()
                .add(R.id.activity_main, settings)
                .show(settings)
                .addToBackStack("settings")
                .commitAllowingStateLoss()
    }

    fun openProScreen(from: String) {
        // Records which screen opened the pro details, using the from label.
        FaceApplication.tracker.send(HitBuilders.EventBuilder()
                .setCategory("IN_APP_PURCHASE")
                .setAction("OPEN_PRO_DETAILS")
                .setLabel(from)
                .build())
        val proScreen = ProVersionScreen()
        fragmentManager.beginTransaction()
                .add(R.id.activity_main, proScreen)
                .show(proScreen)
                .addToBackStack("pro_features")
                .commitAllowingStateLoss()
    }

    private fun checkForCrashes() {
    }

    override fun onPause() {
        super.onPause()
        activityRunning.onNext(false)
        // Publishing false to cameraRun is how the camera is told to stop while the activity is
        // not visible.
        cameraManager.cameraRun.onNext(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        IABManager.stop(this)
    }

    override fun onResume() {
        super.onResume()
        activityRunning.onNext(true)
        checkForCrashes()
        cameraManager.cameraRun.onNext(true)
        trackCurrentScreen()
        FaceApplication.checkRegisterForPush()

        // Billing is set up again on every resume. A false proVersionPurchased value forces
        // remove_watermarks back to false.
        IABManager.init(this)

        IABManager.proVersionPurchased.filter { it == false }.subscribe {
            // reset preference to actual values
            PreferenceManager.getDefaultSharedPreferences(FaceApplication.appContext).edit()
                    .putBoolean("remove_watermarks", false)
                    .apply()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(FaceApplication.logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data)
        // With no billing helper, the method returns early and the result never reaches super.
        if (IABManager.iabHelper == null) return

        // Pass on the activity result to the helper for handling
        if (!IABManager.iabHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            Log.d(FaceApplication.logTag, "onActivityResult handled by IABUtil.")
        }
    }

    companion object {
        internal val RC_REQUEST = 10001
        /**
         * These codes go to requestPermissions, but the result handler above does not compare
         * against them.
         */
        private val PERMISSIONS_REQUEST_CAMERA = 98
        private val PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 99
    }
}
