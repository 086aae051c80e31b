/*
 * Names two alarm device chip choices: cloud and IP receiver.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.alarmForm

enum class AddAlarmDeviceChipType {
    CLOUD,
    IP_RECEIVER
}
