/*
 * Lists the states an alarm device reports, including NOT_AUTHORIZED.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

enum class AlarmState {
    NOT_AUTHORIZED,
    ACTIVATED,
    DEACTIVATED,
    PARTIAL,
    STAY
}
