package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.selectvideo.SelectVideoActivity
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.signedInRecorder
import device.PhoneTestRunner
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Job 39: the camera picker lists the place's video devices from the cloud, without its empty-list text. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class SelectVideoScreenTest {

    @Before
    fun signInWithARecorder() {
        signedInRecorder()
    }

    @Test
    fun placesRecorderIsListedToPickFrom() {
        val activity = Robolectric.buildActivity(SelectVideoActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.selectVideoRecyclerView)
        idleUntil(20_000) { (list.adapter?.itemCount ?: 0) > 0 }
        assertFalse(activity.findViewById<View>(R.id.emptyListTextView).isShown)
    }
}
