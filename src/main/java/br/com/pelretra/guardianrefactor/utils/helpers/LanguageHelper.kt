/*
 * Resolves locales from two sources: the device's system settings for the Spanish check, and a
 * string resource for the app locale.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import android.content.res.Resources
import android.os.Build
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import java.util.Locale

object LanguageHelper {
    fun isSpanish(): Boolean {
        val systemLocale = getSystemLocale()
        val spanishLocale = Locale("es")

        // Only the language code is compared, so any Spanish region such as es_MX counts, and
        // every other language maps to pt_BR below.
        return systemLocale.language == spanishLocale.language
    }

    fun getPelretraAccountLocale(): String {
        return if (isSpanish()) "es_ES"
        else "pt_BR"
    }

    private fun getSystemLocale(): Locale {
        // On API 24 and later the first entry of the locale list is the preferred one, while older
        // versions expose a single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        }
        else {
            Resources.getSystem().configuration.locale
        }
    }

    fun getAppLocale(): Locale = Locale(GuardianApplication.applicationContext().getString(R.string.app_current_locale))
}
