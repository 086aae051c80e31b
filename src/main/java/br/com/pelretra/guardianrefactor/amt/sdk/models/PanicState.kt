/*
 * Lists the panic modes: idle, panic with siren, or silent panic.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

enum class PanicState {
    IDLE,
    PANIC_WITH_SIREN,
    SILENT_PANIC
}
