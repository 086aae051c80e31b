package br.com.pelretra.integrador

import br.com.pelretra.integrador.video.PhoneInternetShadow
import device.Device
import device.PhoneTestRunner
import device.ScreenSurfaceViewShadow
import device.WebViewShadow
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The start command of the app (README, "Start the apps"): the cloud and panel stand-ins, the
 * launcher activity, then the steps of -Dsteps=FILE. Left out of the normal test run. The Application
 * starts when the device first asks for it, after it put back the phone's storage on a restart.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ScreenSurfaceViewShadow::class, PhoneInternetShadow::class, WebViewShadow::class])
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
        Device.run(System.getProperty("standins", "cloud,panel,recorder"))
    }
}
