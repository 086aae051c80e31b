/*
 * Lists partial arming modes, with NONE meaning neither PARTIAL nor STAY.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

enum class PartialMode {
    NONE,
    PARTIAL,
    STAY
}
