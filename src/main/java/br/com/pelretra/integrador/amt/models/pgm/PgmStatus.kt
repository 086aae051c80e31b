/*
 * Holds a PGM's activation, low battery and communication error flags; each is null by default
 * when left unset.
 */
package br.com.pelretra.integrador.amt.models.pgm

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
class PgmStatus(
    var isActivated: Boolean? = null,
    var hasLowBattery: Boolean? = null,
    var hasCommunicationError: Boolean? = null
) : Parcelable
