package br.com.pelretra.guardianrefactor.amt.models

/**
 * Problem associated with keyboard tampered.
 *
 * @property index index of keyboard
 */
data class KeyboardTamperProblem(
    var index: Int
) : AlarmProblem(4)
