package com.dradanor

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import com.dradanor.media.CameraManager
import com.google.android.gms.ads.MobileAds
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun start() = controller.setup().get()

    private fun click(fragment: Fragment, id: Int) {
        fragment.view!!.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.top() = fragmentManager.run { getBackStackEntryAt(backStackEntryCount - 1).name }

    private fun MainActivity.photo() =
            photoEditor.view!!.findViewById<ImageView>(R.id.photo)!!.drawable?.run { listOf(intrinsicWidth, intrinsicHeight) }

    private fun screen() = FaceApplication.tracker.hits.last()["screen"]

    /** Picks a photo of the given width from the gallery, or cancels the pick. */
    private fun MainActivity.pick(width: Int?) {
        click(photoPicker, R.id.gallery)
        val photo = width?.let { Uri.fromFile(File(app.cacheDir, "$it").apply { writeBytes(jpeg(it, 9)) }) }
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, if (photo == null) RESULT_CANCELED else RESULT_OK, Intent().setData(photo))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startShowsThePickerAndClearsOldThumbs() {
        val old = File(FaceApplication.thumbsDir.apply { mkdirs() }, "old").apply { createNewFile(); setLastModified(0) }
        val new = File(FaceApplication.thumbsDir, "new").apply { createNewFile() }
        val activity = start()
        assertTrue(activity.photoPicker.isVisible && activity.photoEditor.isHidden && activity.shader.isHidden)
        assertEquals("Main", screen())
        assertEquals("ca-app-pub-0000000000000000~0000000000", MobileAds.appId)
        assertEquals(listOf(false, true), listOf(old.exists(), new.exists()))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val token = prefs.getString("push_token", null)!!
        controller.pause().resume()
        assertEquals(token, prefs.getString("push_token", null))
    }

    @Test
    fun galleryPicksOpenTheEditorAndBackReturns() {
        val activity = start()
        activity.pick(null)
        assertTrue(activity.photoPicker.isVisible && activity.photoEditor.isHidden)
        activity.pick(40)
        assertTrue(activity.photoPicker.isHidden && activity.photoEditor.isVisible)
        assertEquals(listOf("editor", "ChooseFilter", listOf(40, 9)), listOf(activity.top(), screen(), activity.photo()))
        click(activity.photoEditor, R.id.back)
        assertTrue(activity.photoPicker.isVisible && activity.photoEditor.isHidden)
        assertEquals(listOf(0, "Main", null), listOf(activity.fragmentManager.backStackEntryCount, screen(), activity.photo()))
        activity.pick(20)
        assertEquals(listOf("editor", listOf(20, 9)), listOf(activity.top(), activity.photo()))
    }

    @Test
    fun ratioTapReachesTheActivity() {
        val activity = start()
        click(activity.photoPicker, R.id.ratio)
        assertEquals(CameraManager.CameraRatio.ONE_ONE, activity.cameraRatio)
    }

    @Test
    fun settingsOpenFromThePickerAndTheEditor() {
        val activity = start()
        click(activity.photoEditor, R.id.settings)
        click(activity.photoPicker, R.id.settings)
        assertEquals(listOf(2, "settings", "Settings"), listOf(activity.fragmentManager.backStackEntryCount, activity.top(), screen()))
    }

    companion object {
        fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
    }
}
