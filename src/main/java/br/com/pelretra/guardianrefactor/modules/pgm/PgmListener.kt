/*
 * Declares the callbacks a PGM row raises: its switch toggled, or the row tapped.
 */
package br.com.pelretra.guardianrefactor.modules.pgm

import br.com.pelretra.guardianrefactor.amt.models.Pgm

interface PgmListener {

    fun  onSendCommand(index : Int, isActivated: Boolean)

    fun onClick(pgm: Pgm)
}
