/*
 * Applies the language saved in PreferencesHelper to a Context and reports the language in use.
 * When a code is saved, onAttach saves it again, makes it the JVM default locale and returns a
 * context built from the configuration with that locale set. With no saved code, the context is
 * returned as given.
 */
package br.com.pelretra.integrador.utils.helpers

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

object LocaleHelper {

    fun onAttach(context: Context?): Context? {
        val lang = getPersistedData()
        return lang?.let { setLocale(context, it) } ?: context
    }

    private fun setLocale(context: Context?, lang: String): Context? {
        persist(lang)
        return updateResources(context, lang)
    }

    private fun updateResources(context: Context?, language: String): Context? {
        val locale = Locale(language)
        // This is process-wide, so Locale.getDefault() elsewhere also follows the saved language.
        Locale.setDefault(locale)

        val configuration: Configuration? = context?.resources?.configuration
        configuration?.setLocale(locale)

        // A null context or configuration falls through to returning the context unchanged.
        return configuration?.let { context?.createConfigurationContext(it) } ?: context
    }

    private fun getPersistedData() = PreferencesHelper.selectedLang

    private fun persist(lang: String) { PreferencesHelper.selectedLang = lang }

    @Suppress("DEPRECATION")
    fun getLocale(): String {
        val selectedLang = PreferencesHelper.selectedLang
        return when {
            // A null or blank saved value means no choice was made. API 24 and later read the
            // first entry of the system locale list, and older versions read the single locale
            // field.
            selectedLang.isNullOrBlank() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Resources.getSystem().configuration.locales[0].language
                } else {
                    Resources.getSystem().configuration.locale.language
                }
            }
            else -> {
                selectedLang
            }
        }
    }
}
