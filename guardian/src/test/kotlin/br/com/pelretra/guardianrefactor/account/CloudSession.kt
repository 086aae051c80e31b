package br.com.pelretra.guardianrefactor.account

import android.os.Looper
import android.provider.Settings
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.models.RefreshResponse
import br.com.pelretra.guardianrefactor.utils.network.repositories.AuthenticationApiRepository
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * What the account tests share: the cloud stand-in in this JVM, a signed-in session made the way
 * the welcome screen makes it (the browser's and AppAuth's part played here: authorize, then
 * exchange the code; then the app's own SessionHelper.saveUpdatedTokens and login), and a wait
 * that runs the main looper until the app's asynchronous work shows.
 */
object CloudSession {
    private const val REDIRECT = "br.com.pelretra.guardianrefactor:/oauth2redirect"

    private var users = 0

    /**
     * One stand-in for the whole test run, the device's (the sign-in tests start it too): the app's
     * REST clients read their base URL once.
     */
    fun start(): CloudServer {
        val cloud = device.Device.startCloud()
        Settings.Secure.putString(
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver,
            Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f"
        )
        // Screens opened directly count as reached from the splash.
        AppConfiguration.STARTED_FROM_SPLASH = true
        return cloud
    }

    /** A new account for each test, so each starts with no groups, rules or settings. */
    fun newUser(cloud: CloudServer): String {
        val email = "account${++users}-${System.nanoTime()}@example.com"
        cloud.addUser(email, "Test1234", "Account Tester", true)
        return email
    }

    fun signIn(cloud: CloudServer, email: String = newUser(cloud)) {
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        val authorize = URL(
            cloud.baseUrl() + "auth/oauth2/authorize?response_type=code&client_id=guardian-mobile" +
                "&redirect_uri=${enc(REDIRECT)}&state=s&login_hint=${enc(email)}"
        ).openConnection() as HttpURLConnection
        authorize.instanceFollowRedirects = false
        val location = authorize.getHeaderField("Location")
        val code = Regex("[?&]code=([^&]+)").find(location)!!.groupValues[1]

        val token = URL(cloud.baseUrl() + "auth/oauth2/token").openConnection() as HttpURLConnection
        token.requestMethod = "POST"
        token.doOutput = true
        token.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token.outputStream.use {
            it.write("grant_type=authorization_code&code=$code&redirect_uri=${enc(REDIRECT)}&client_id=guardian-mobile".toByteArray())
        }
        val json = JSONObject(token.inputStream.bufferedReader().readText())

        SessionHelper.saveUpdatedTokens(
            RefreshResponse(json.getString("access_token"), json.getString("refresh_token"), json.getString("id_token"))
        )
        AuthenticationApiRepository().login().blockingAwait()
    }

    /** Runs the main looper until [done] holds (the app's Rx work ends on the main thread). */
    fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}

/** Whether [t] falls in the simulated recorders' daily gap (03:00 to 03:30), when they record nothing. */
fun inRecordersGap(t: Long): Boolean = java.util.Calendar.getInstance().apply { timeInMillis = t }
    .let { it.get(java.util.Calendar.HOUR_OF_DAY) == 3 && it.get(java.util.Calendar.MINUTE) < 30 }

/** [minutesAgo] before now, or half an hour earlier when that falls in the recorders' gap: a time they hold video for. */
fun recordedAt(minutesAgo: Int): Long {
    val t = System.currentTimeMillis() - minutesAgo * 60_000L
    return if (inRecordersGap(t)) t - 1_800_000 else t
}

/** The texts of every TextView under [view], as the screen shows them. */
fun texts(view: android.view.View): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** [view] and every view under it. */
fun views(view: android.view.View): List<android.view.View> =
    listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** Taps the view showing [text] inside [root] (a list) as a finger does: the view that takes the touch there gets it. */
fun tapText(root: android.view.View, text: String) =
    device.Device(System.out).tap(views(root).first { it is android.widget.TextView && it.text.toString() == text })

/** Starts [screen] as the app starts it, with the extras its caller puts, and lets it show. */
fun device.Device.open(screen: Class<out android.app.Activity>, extras: android.content.Intent.() -> Unit = {}) {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    app.startActivity(android.content.Intent(app, screen).apply(extras).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    pump()
}
