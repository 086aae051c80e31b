/*
 * Kinds of alarm output group, each with an integer code.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils

enum class AlarmOutputType(val value: Int? = null) {
    LOCAL_ALARM(3),
    MULTIBOX(4)
}
