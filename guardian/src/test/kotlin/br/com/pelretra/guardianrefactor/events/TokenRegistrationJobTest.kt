package br.com.pelretra.guardianrefactor.events

import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.fcm.GuardianFirebaseMessagingService
import device.PhoneTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubs.cloud.CloudServer

/** The messaging token Firebase hands the app is registered with the cloud. */
@RunWith(PhoneTestRunner::class)
class TokenRegistrationJobTest {

    private fun newToken(token: String) =
        Robolectric.setupService(GuardianFirebaseMessagingService::class.java).onNewToken(token)

    @Test
    fun aNewTokenIsRegisteredForThisPhone() {
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)

        newToken("token-61-a")

        // Polled rather than checked once, so a registration that reaches the cloud after
        // onNewToken returns still passes.
        CloudSession.waitUntil { cloud.firebaseId(CloudServer.GUARDIAN, email) == "token-61-a" }
    }
}
