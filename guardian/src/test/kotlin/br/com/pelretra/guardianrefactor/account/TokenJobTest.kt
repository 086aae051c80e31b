/*
 * Checks how network calls cope with expired credentials, using the cloud's expireTokens and
 * expireSessions to produce the two failures the class comment names. Each test signs in, triggers
 * an expiry, makes a GroupsRepository call and then inspects PreferencesHelper and SessionHelper.
 * The forced logout runs asynchronously, so tests wait for isTryingToLogout to clear before
 * asserting.
 */
package br.com.pelretra.guardianrefactor.account

import br.com.pelretra.guardianrefactor.modules.welcome.WelcomeActivity
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A call that meets 401 refreshes the tokens and goes through; 401 code 4007 (the refresh
 * token has expired too) forces a logout that returns to the welcome screen.
 */
@RunWith(PhoneTestRunner::class)
class TokenJobTest {

    @Test
    fun a401RefreshesTheTokenAndTheCallGoesThrough() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)
        // Kept to prove the refresh stored a different access token.
        val before = PreferencesHelper.accessToken

        cloud.expireTokens()
        // The call must succeed with the account's empty group list; the refresh happens inside
        // it.
        val groups = GroupsRepository().getGroups().blockingGet()

        assertTrue(groups.isEmpty())
        assertNotEquals(before, PreferencesHelper.accessToken)
        assertTrue(SessionHelper.isUserLogged())
    }

    @Test
    fun code4007ForcesALogout() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)

        cloud.expireSessions()
        // runCatching keeps the expected failure from ending the test, so its result can be
        // asserted once the logout settles.
        val failed = runCatching { GroupsRepository().getGroups().blockingGet() }
        CloudSession.waitUntil { !SessionHelper.isTryingToLogout }

        assertTrue(failed.isFailure)
        assertFalse(SessionHelper.isUserLogged())
        assertNull(PreferencesHelper.accessToken)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // In the background the logout waits for the app to come to the foreground.
        val next = app.nextStartedActivity ?: SessionHelper.onAppMovedToForeground().let { app.nextStartedActivity }
        assertEquals(WelcomeActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("LOGIN_EXPIRED", false))
    }

    @Test
    fun afterAForcedLogoutEachLater401StillRefreshes() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)
        cloud.expireSessions()
        runCatching { GroupsRepository().getGroups().blockingGet() }
        CloudSession.waitUntil { !SessionHelper.isTryingToLogout }

        // Signs in again after the forced logout. In each of the two rounds, tokens are expired
        // and the call must still refresh and succeed.
        CloudSession.signIn(cloud)
        repeat(2) {
            cloud.expireTokens()
            assertTrue(GroupsRepository().getGroups().blockingGet().isEmpty())
        }
        assertTrue(SessionHelper.isUserLogged())
    }
}
