package br.com.pelretra.guardianrefactor

import device.Device
import device.ScreenSurfaceViewShadow
import device.WebViewShadow
import org.junit.Test
import org.junit.runner.RunWith
import device.PhoneTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The start command of the app (README, "Start the apps"): the cloud, panel and recorder stand-ins,
 * the launcher activity, then the steps of -Dsteps=FILE. Left out of the normal test run. The Application
 * starts when the device first asks for it, after it put back the phone's storage on a restart.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ScreenSurfaceViewShadow::class, WebViewShadow::class])
class GuardianStart {
    @Test
    fun start() {
        Device.run(System.getProperty("standins", "cloud,panel,recorder"))
    }
}
