/*
 * Turns a firmware update state code and a progress value into a status constant. It also maps
 * each failure state to a message resource, which is resolved to text through the application
 * context.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import androidx.annotation.StringRes

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R

enum class FirmwareUpdateStatus(val value: Int) {
    UNKNOWN(0),
    NO_UPDATE(1),
    PREPARING(2),
    DOWNLOADING(3),
    DOWNLOAD_FAILED(4),
    UPDATING(5),
    INVALID_PACKAGE(6),
    UPDATE_FAILED(7),
    SUCCESS(8),

    /**
     * The negative codes share one lookup map with the positive codes 0–8, so every value must
     * stay distinct.
     */
    ALREADY_IN_PROGRESS(-1),
    POLLING_FAIL(-2),
    TIMEOUT(-3),
    CHECK_FAIL(-4),
    FINISHED(-5);

    companion object {
        private val map = FirmwareUpdateStatus.values().associateBy(FirmwareUpdateStatus::value)
        fun from(stateCode: Int, progressValue: Int): FirmwareUpdateStatus {
            val status = map[stateCode] ?: UNKNOWN
            // Writes onto the shared constant, so two calls that each return DOWNLOADING, first
            // with 30 and then with 60, both leave DOWNLOADING.progress at 60.
            status.progress = progressValue
            return status
        }
    }

    /**
     * Stored on the enum constant itself, so all holders of one constant share this value, and
     * remainingTime as well.
     */
    var progress = 0

    var remainingTime: Long = 0L

    @StringRes
    fun getMessageResource(): Int {
        // TIMEOUT reuses the download failure text, while NO_UPDATE, SUCCESS, FINISHED and the
        // in-progress states fall through to the generic error text.
        return when (this) {
            DOWNLOAD_FAILED, TIMEOUT -> R.string.firmware_download_failed
            ALREADY_IN_PROGRESS -> R.string.firmware_update_in_progress
            POLLING_FAIL -> R.string.firmware_connection_interrupted
            UPDATE_FAILED -> R.string.firmware_update_failed
            INVALID_PACKAGE -> R.string.firmware_invalid_package
            CHECK_FAIL -> R.string.check_new_updates_fail
            else -> R.string.firmware_generic_error
        }
    }

    fun getMessage(): String {
        return GuardianApplication.applicationContext().getString(getMessageResource())
    }
}
