/*
 * Signals a failed picture fetch; the caller chooses which string resource to show.
 */
package br.com.pelretra.guardianrefactor.amt.utils.exceptions

import androidx.annotation.StringRes

class AlarmSensorPictureException(
    @StringRes errorRes: Int
) : AlarmException(
    "Error trying to fetch picture",
    errorRes
)
