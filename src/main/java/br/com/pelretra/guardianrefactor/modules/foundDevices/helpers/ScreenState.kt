/*
 * Three display phases: search running, devices listed, or none found.
 */
package br.com.pelretra.guardianrefactor.modules.foundDevices.helpers

enum class ScreenState {
    SEARCHING,
    FOUND_DEVICES,
    NO_DEVICES_FOUND,
}
