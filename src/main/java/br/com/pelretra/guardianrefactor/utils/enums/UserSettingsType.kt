/*
 * Enumerates three kinds of user setting, carrying no data or behavior.
 */
package br.com.pelretra.guardianrefactor.utils.enums

enum class UserSettingsType {
    ENCRYPTION, IVS_DRAWING, NOISE_REDUCTION
}
