package br.com.pelretra.integrador

import com.google.firebase.FirebaseApp
import device.Device
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the app (README, "Start the apps"): the cloud and panel stand-ins, the
 * launcher activity, then the steps of -Dsteps=FILE. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IntegradorStart {
    companion object {
        // Before the Application starts: its connectivity check reads the cloud's host and port then.
        @JvmStatic
        @BeforeClass
        fun cloudBeforeTheApp() {
            if (System.getProperty("standins", "cloud").contains("cloud")) Device.startCloud()
        }
    }

    @Test
    fun start() {
        // What FirebaseInitProvider does when the phone starts the app's process (not run here).
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        Device.run(System.getProperty("standins", "cloud,panel,recorder"))
    }
}
