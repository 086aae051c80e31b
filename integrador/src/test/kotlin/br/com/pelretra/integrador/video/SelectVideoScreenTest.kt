package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.content.Intent
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.selectvideo.SelectVideoActivity
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.signedInRecorder
import device.Device
import device.PhoneTestRunner
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The camera picker lists the place's video devices from the cloud, without its empty-list text; a long press
 * picks a camera (as the player's grid opens it, several may be picked), whose mark shows over its picture.
 */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class SelectVideoScreenTest {

    @Before
    fun signInWithARecorder() {
        signedInRecorder()
    }

    @Test
    fun placesRecorderIsListedToPickFrom() {
        val phone = Device(System.out)
        val app = RuntimeEnvironment.getApplication()
        app.startActivity(Intent(app, SelectVideoActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("multipleSelectionEnabled", true))
        phone.pump()
        val activity = phone.current() as SelectVideoActivity
        val list = activity.findViewById<RecyclerView>(R.id.selectVideoRecyclerView)
        idleUntil(20_000) { (list.adapter?.itemCount ?: 0) > 0 }
        assertFalse(activity.findViewById<View>(R.id.emptyListTextView).isShown)

        phone.step("tap Recorder")
        phone.step("longpress videoImageView")
        // The picked camera's mark covers its picture; the next camera shows none; neither shows its channel label,
        // which only the grid being edited shows.
        val cells = activity.findViewById<RecyclerView>(R.id.videoGridRecyclerView)
        fun area(cell: Int, id: Int) = Rect().also { r ->
            cells.getChildAt(cell).findViewById<View>(id).let { if (!it.isShown || !it.getGlobalVisibleRect(r)) r.setEmpty() }
        }
        idleUntil(20_000) { !cells.getChildAt(0).findViewById<View>(R.id.progressBar).isShown }
        val picture = area(0, R.id.videoImageView)
        assertTrue(area(0, R.id.selectedCameraLayout).contains(picture.centerX(), picture.centerY()))
        assertTrue(area(1, R.id.selectedCameraLayout).isEmpty)
        assertTrue(area(0, R.id.overlayLabel).isEmpty && area(1, R.id.overlayLabel).isEmpty)
    }

    /** The picks stay marked when the screen turns and its list is fetched again. */
    @Test
    fun picksStayMarkedWhenTheScreenTurns() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(SelectVideoActivity::class.java,
            Intent(app, SelectVideoActivity::class.java).putExtra("multipleSelectionEnabled", true)).setup()
        val list = { screen.get().findViewById<RecyclerView>(R.id.selectVideoRecyclerView) }
        val cell = { screen.get().findViewById<RecyclerView>(R.id.videoGridRecyclerView)?.getChildAt(0) }
        idleUntil(20_000) { list().childCount > 0 }
        list().getChildAt(0).performClick() // opens the recorder's cameras
        idleUntil { cell() != null }
        cell()!!.performLongClick()
        screen.recreate()
        val shown = list().adapter
        runCatching { idleUntil(20_000) { list().adapter !== shown } }
        idleUntil { list().childCount > 0 }
        list().getChildAt(0).performClick()
        idleUntil(20_000) { cell()?.findViewById<View>(R.id.selectedCameraLayout)?.isShown == true }
    }
}
