/*
 * Pairs each language choice with a locale code and a fixed list position (0 automatic, 1
 * Portuguese, 2 Spanish), converting between positions, locales and entries.
 */
package br.com.pelretra.integrador.utils.enums

enum class LanguageType(var locale: String?) {
    AUTOMATIC(null),
    PORTUGUESE("pt"),
    SPANISH("es");

    fun position(): Int = when (this) {
        PORTUGUESE -> 1
        SPANISH -> 2
        else -> 0
    }

    companion object {
        /**
         * Any position other than 1 or 2, including negatives, falls back to AUTOMATIC.
         */
        fun fromPosition(position: Int) = when (position) {
            PORTUGUESE.position() -> PORTUGUESE
            SPANISH.position() -> SPANISH
            else -> AUTOMATIC
        }

        /**
         * A null or unlisted locale such as "en" gives position 0.
         */
        fun getPositionFromLocale(locale: String?) = when (locale) {
            PORTUGUESE.locale -> PORTUGUESE.position()
            SPANISH.locale -> SPANISH.position()
            else -> AUTOMATIC.position()
        }

        private val map = values().associateBy(LanguageType::locale)
        /**
         * Takes a non-null String, so the null key held by AUTOMATIC is never found; unknown codes
         * give null.
         */
        fun from(locale: String) = map[locale]
    }
}
