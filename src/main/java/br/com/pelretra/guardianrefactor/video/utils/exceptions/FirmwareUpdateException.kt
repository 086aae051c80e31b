/*
 * Extends plain Exception with the status's message and keeps the status. It has no resource id.
 */
package br.com.pelretra.guardianrefactor.video.utils.exceptions

import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus

class FirmwareUpdateException(val firmwareUpdateState: FirmwareUpdateStatus):
    Exception(firmwareUpdateState.getMessage())
