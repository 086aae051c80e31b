/*
 * Lists audio states: ENABLED and DISABLED, plus the SHOULD_ENABLE and SHOULD_DISABLED variants.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class AudioState {
    ENABLED,
    DISABLED,
    SHOULD_ENABLE,
    SHOULD_DISABLED
}
