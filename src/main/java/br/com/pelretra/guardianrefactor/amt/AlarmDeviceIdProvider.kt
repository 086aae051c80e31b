/*
 * Returns the Android device id upper-cased with Locale.ROOT, so the result does not vary with the
 * user's locale.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.utils.extensions.getAndroidDeviceId
import java.util.Locale

internal object AlarmDeviceIdProvider : () -> String {
    override operator fun invoke(): String {
        return GuardianApplication.applicationContext().getAndroidDeviceId().toUpperCase(Locale.ROOT)
    }
}
