/*
 * Holds the app's endpoints and page links as getters, so each value is worked out on every read
 * rather than stored once. The terms, privacy and manual links return the Spanish page when
 * LocaleHelper reports the Spanish locale, and the other page for any other locale.
 */
package br.com.pelretra.integrador.utils.constants

import br.com.pelretra.integrador.utils.enums.LanguageType
import br.com.pelretra.integrador.utils.helpers.LocaleHelper

object ApiConstants {
    val TERMS_URL: String
        get() = if (LocaleHelper.getLocale() == LanguageType.SPANISH.locale) "https://guardian.vendor.example/manual/guardian/es/politicas/terminos-de-uso.html" else "https://backend.vendor.example/sites/default/files/download/termos/guardian/vendor-guardian-termos-de-uso-aplicativo.html"
    val PRIVACY_URL: String
        get() = if (LocaleHelper.getLocale() == LanguageType.SPANISH.locale) "https://guardian.vendor.example/manual/guardian/es/politicas/politica-de-privacidad.html" else "https://www.vendor.example/pt-br/politica-de-privacidade"

    /**
     * Read through System.getProperty on each access, so setting integrador.cloud.url before use
     * replaces the default; the default ends in a slash.
     */
    val API_BASE_URL: String get() = System.getProperty("integrador.cloud.url", "https://api.vendor.example:8443/api/v1/")
    val MANUAL_URL: String
        get() = if (LocaleHelper.getLocale() == LanguageType.SPANISH.locale) "https://guardian-br.vendor.example/manual/guardian/es/" else "https://guardian.vendor.example/manual/guardian/pt-br/"
    val KEYCLOAK_URL: String get() = System.getProperty("integrador.keycloak.url", "https://auth.vendor.example/auth/realms/master/login-actions/reset-credentials?client_id=security-admin-console")
    /**
     * This value and the next are bare host names, with no scheme or path, unlike the URL values
     * above.
     */
    val AMT_CLOUD_URL: String get() = System.getProperty("panel.host", "amt.vendor.example")
    val PELRETRA_CLOUD_URL: String get() = System.getProperty("integrador.cloud.host", "cloud.vendor.example")
}
