package br.com.pelretra.guardianrefactor.amt

import android.content.Context
import android.content.ContextWrapper
import android.provider.Settings
import br.com.pelretra.guardianrefactor.GuardianApplication
import org.robolectric.RuntimeEnvironment
import stubs.panel.PanelServer

/** The panel stand-in started in-process and reached as the relay (panel.host / panel.port). */
fun startPanelRelay(): PanelServer = PanelServer.start(0).also {
    System.setProperty("panel.host", "127.0.0.1")
    System.setProperty("panel.port", it.port().toString())
}

/**
 * GuardianApplication.onCreate needs Firebase set up (its init provider and keys); the panel jobs need
 * only the context it hands out, so it is attached to the test's application without its onCreate.
 */
fun attachGuardianApplication() {
    val app = RuntimeEnvironment.getApplication()
    ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        .apply { isAccessible = true }
        .invoke(GuardianApplication(), app)
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
}
