package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import android.content.Intent
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import device.Device
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Home asks Google Play for the in-app review from the 20th launch of the app on. The app
 * builds Play Core's review manager itself (no fake can be handed in), so what shows is the
 * request to the Play Store's review service; this phone has no Play Store to answer it.
 */
@RunWith(PhoneTestRunner::class)
class ReviewPromptJobTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun reviewRequests(): Int {
        var count = 0
        while (true) {
            val started: Intent = shadowOf(app).nextStartedService ?: return count
            if (started.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" && started.`package` == "com.android.vending") count++
        }
    }

    @Test
    fun theTwentiethLaunchAsksForAReview() {
        CloudSession.signIn(CloudSession.start())
        PreferencesHelper.hasMigratedToV2 = true
        PreferencesHelper.hasOnboardingAlreadyDisplayed = true
        PreferencesHelper.needToUpdatePgmsName = false
        PreferencesHelper.launchCounter = 18
        val device = Device(System.out)
        device.setUpPhone()

        device.launch()
        assertTrue(device.current() is DashboardActivity)
        assertEquals(19, PreferencesHelper.launchCounter)
        assertEquals(0, reviewRequests())

        device.closeAll()
        device.launch()
        device.waitFor(500)
        assertEquals(20, PreferencesHelper.launchCounter)
        assertEquals(1, reviewRequests())
    }
}
