/*
 * Signals that open or bypass-flagged sectors block a command, exposing their IgnoreBypassInfo as
 * info to whoever catches it.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo

class AlarmZonesException(val info: IgnoreBypassInfo) : AlarmException(
    "There are open/flagged to bypass/bypassed sectors in the Alarm Panel",
    R.string.cant_send_command
)
