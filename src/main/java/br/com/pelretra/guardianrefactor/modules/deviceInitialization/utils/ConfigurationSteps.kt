package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils

/**
 * Handle steps of configuration of a device
 */
enum class ConfigurationSteps {
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal-based values.
     */
    DATE_TIME_STEP,
    WLAN_STEP,
    ADD_STEP
}
