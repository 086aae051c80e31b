package br.com.pelretra.guardianrefactor.amt.models

/**
 * Problem associated with keyboard connected to the panel.
 *
 * @property index index of keyboard
 */
data class KeyboardProblem(
    var index: Int
) : AlarmProblem(15)
