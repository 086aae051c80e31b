/*
 * Orders the device initialization steps and adds extension functions that move one step forward
 * or back, stopping at the first and last step rather than wrapping around.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils

/**
 * Handle steps of initialization of a device
 */
enum class InitializationSteps {
    CONNECTING,
    SET_PASSWORD_STEP,
    SET_MAIL_STEP,
    ACCEPT_TERMS_STEP,
    INITIALIZING;

    companion object {
        private val values = values()

        fun InitializationSteps.nextStep(): InitializationSteps {
            val nextOrdinal = (this.ordinal) + 1
            // INITIALIZING has ordinal 4, so 5 is not below the 5 values and the result stays
            // INITIALIZING.
            return if (values.size > nextOrdinal) values[nextOrdinal % values.size] else values.last()
        }

        fun InitializationSteps.previousStep(): InitializationSteps {
            val previousOrdinal = (this.ordinal) - 1
            return if (previousOrdinal >= 0) values[(previousOrdinal + values.size) % values.size] else values.first()
        }
    }
}
