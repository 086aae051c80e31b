/*
 * Declares the control operations a PTZ backend offers (one general call plus stop, move, zoom,
 * iris and focus) and the integer codes callers pass to them. Codes from different groups share
 * values; for example, UP, OUT and DEC are all 0x1. So a code has meaning only in the parameter it
 * is meant for.
 */
package br.com.pelretra.guardianrefactor.modules.ptz

interface PtzCommand {
    companion object {
        const val UP: Int = 0x1
        const val DOWN: Int = 0x2
        const val LEFT: Int = 0x8
        const val RIGHT: Int = 0x4
        const val OUT: Int = 0x1
        const val IN: Int = 0x0
        const val ADD: Int = 0x0
        const val DEC: Int = 0x1
        const val CONTROLS_STOP: Int = -1
        const val PRESET: Int = 0x8
        const val TOUR: Int = 0xB
        const val PATTERN_START: Int = 0xC
        const val PATTERN_STOP: Int = 0xD
        const val SCAN_START: Int = 0xE
        const val SCAN_STOP: Int = 0xF
        const val PAN_START: Int = 0x10
        const val PAN_STOP: Int = 0x11
        const val MENU_OPEN: Int = 0
        const val MENU_CLOSE: Int = 1
        const val MENU_OK: Int = 2
        const val MENU_CANCEL: Int = 3
        const val MENU_UP: Int = 4
        const val MENU_DOWN: Int = 5
        const val MENU_RIGHT: Int = 6
        const val MENU_LEFT: Int = 7
        const val SAVE_PRESET: Int = 9
        const val DELETE_PRESET: Int = 10

        /**
         * Unlike the other codes, these two are the character codes of 'L' and the backtick.
         */
        const val TOUR_START: Int = 'L'.code
        const val TOUR_STOP: Int = '`'.code
    }

    /**
     * id, presetId and startStopTour default to 0, so a call may give only cmd.
     */
    fun callPtzFunction(
        cmd: Int,
        id: Int = 0,
        presetId: Int = 0,
        startStopTour: Int = 0): Boolean

    fun stop()

    fun move(direction: Int, speed: Int)

    fun zoom(zoomModifier: Int, start: Boolean)

    fun iris(irisModifier: Int, start: Boolean)

    fun focus(focusModifier: Int, start: Boolean)
}
