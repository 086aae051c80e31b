/*
 * Lists the About rows. The adapter shows values() in declaration order, so reordering the
 * constants reorders the screen. Each constant gives a title resource. Only EARLY_ACCESS and
 * APP_VERSION give a description text.
 */
package br.com.pelretra.guardianrefactor.modules.about

import android.content.Context

import br.com.pelretra.guardianrefactor.BuildConfig
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R

enum class AboutOption {
    TERMS_OF_USE,
    PRIVACY_POLICY,
    OPEN_SOURCE_LICENSES,
    EARLY_ACCESS,
    APP_VERSION;

    /**
     * Each constant reads the application context once, when the enum class is initialized. So
     * GuardianApplication must already supply its context before any AboutOption is touched.
     */
    private val context: Context = GuardianApplication.applicationContext()

    fun isAppVersion(): Boolean {
        return this == APP_VERSION
    }

    fun isEarlyAccess(): Boolean {
        return this == EARLY_ACCESS
    }

    fun getTitleRes(): Int {
        return when (this) {
            TERMS_OF_USE -> R.string.terms_of_use
            PRIVACY_POLICY -> R.string.privacy_policy
            OPEN_SOURCE_LICENSES -> R.string.open_source_licenses
            EARLY_ACCESS -> R.string.early_access
            APP_VERSION -> R.string.app_version
        }
    }

    /**
     * A null result tells the view holder to hide the description line for that row.
     */
    fun getDescription(): String? {
        return when (this) {
            EARLY_ACCESS -> context.getString(R.string.early_access_description)
            // The same version text WelcomeActivity shows.
            APP_VERSION -> context.getString(R.string.version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
            else -> null
        }
    }
}
