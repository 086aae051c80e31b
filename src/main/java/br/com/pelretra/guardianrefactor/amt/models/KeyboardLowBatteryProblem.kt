package br.com.pelretra.guardianrefactor.amt.models

/**
 * Problem associated with a keyboard with low battery connected to the panel.
 *
 * @property index index of keyboard
 */
data class KeyboardLowBatteryProblem(
    var index: Int
) : AlarmProblem(22)
