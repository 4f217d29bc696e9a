/*
 * Drives the main activity under Robolectric and checks what the user sees after each step. The IO
 * scheduler is made immediate so background work finishes before the asserts. state() gives the
 * top back-stack entry name, the last tracked screen and the shown photo's size. The screen check
 * works because the analytics stub records every hit. The tests cover startup, the gallery path
 * with a cancelled then an accepted pick, and the camera path, where a shadow camera returns a
 * fixed 400x300 JPEG.
 */
package com.dradanor

import android.Manifest.permission.*
import android.app.Activity.*
import android.content.Intent
import android.content.pm.PackageManager.*
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowCamera
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A 400x300 image encoded as JPEG, used both as the gallery file and as the camera shot.
 */
private val jpeg = ByteArrayOutputStream().also {
    Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
}.toByteArray()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    // With an immediate IO scheduler, fromCallable work runs at once on the subscribing thread.
    @Before
    fun setUp() = RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }

    private fun MainActivity.click(id: Int) = findViewById<View>(id)!!.performClick()

    // Idling the main looper first runs posted work, such as deliveries moved to the main thread
    // by observeOn.
    private fun MainActivity.state() = shadowOf(Looper.getMainLooper()).idle().let {
        listOf(fragmentManager.run { if (backStackEntryCount > 0) getBackStackEntryAt(backStackEntryCount - 1).name else null },
                FaceApplication.tracker.hits.last()["screen"],
                findViewById<ImageView>(R.id.photo)!!.drawable?.run { listOf(intrinsicWidth, intrinsicHeight) })
    }

    @Test
    fun startShowsThePickerAndClearsOldThumbs() {
        // A last-modified time of 0 makes this file far older than a day, so it gets pruned. The
        // file named new keeps the current time and stays.
        val old = File(FaceApplication.thumbsDir.apply { mkdirs() }, "old").apply { createNewFile(); setLastModified(0) }
        val new = File(FaceApplication.thumbsDir, "new").apply { createNewFile() }
        controller.setup().get().run {
            assertTrue(photoPicker.isVisible && photoEditor.isHidden && shader.isHidden)
            // Expected: no back-stack entry, screen Main, no photo, the old file deleted and the
            // new one kept.
            assertEquals(listOf(null, "Main", null, false, true), state() + old.exists() + new.exists())
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val token = prefs.getString("push_token", null)!!
            // A second fetch would change the token, because the stub issues a random one each
            // time.
            controller.pause().resume()
            assertEquals(token, prefs.getString("push_token", null))
        }
    }

    @Test
    fun galleryPicksOpenTheEditorAndBackReturns() = controller.setup().recreate().get().run {
        val photo = Uri.fromFile(File(cacheDir, "photo").apply { writeBytes(jpeg) })
        // The cancelled result must leave the picker as it was, and only the accepted one opens
        // the editor.
        for (result in listOf(RESULT_CANCELED, RESULT_OK)) {
            assertEquals(listOf(null, "Main", null), state())
            click(R.id.gallery)
            shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, result, Intent().setData(photo))
        }
        // The editor shows the picked file at its full 400x300.
        assertEquals(listOf("editor", "ChooseFilter", listOf(400, 300)), state())
        click(R.id.back)
        assertEquals(listOf(null, "Main", null), state())
        click(R.id.settings)
        assertEquals(listOf("settings", "Settings", null), state())
    }

    @Test
    @Config(shadows = [JpegCamera::class])
    fun cameraTakesAPictureAtTheChosenRatio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
        controller.setup().get().run {
            // Storage read was granted beforehand, so only CAMERA is requested.
            assertArrayEquals(arrayOf(CAMERA), shadowOf(this).lastRequestedPermission.requestedPermissions)
            click(R.id.take_picture)
            // With no camera permission no camera is open, so the tap pushes no editor.
            assertNull(state()[0])
            onRequestPermissionsResult(98, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
            controller.pause().resume()
            // One tap moves the ratio from THREE_FOUR to ONE_ONE, so the 400x300 shot is cropped
            // to 300x300.
            click(R.id.ratio)
            click(R.id.take_picture)
            assertEquals(listOf("editor", "ChooseFilter", listOf(300, 300)), state())
        }
    }

    // Makes takePicture call the JPEG callback at once with the fixed image, skipping the shutter
    // and raw callbacks.
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, picture: Camera.PictureCallback) = picture.onPictureTaken(jpeg, null)
    }
}
