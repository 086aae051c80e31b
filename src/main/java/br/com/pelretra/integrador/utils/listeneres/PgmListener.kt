/*
 * PGM callbacks for long clicks and checked changes with new state.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.amt.models.pgm.Pgm

interface PgmListener {
    fun onPgmLongClicked(pgm: Pgm)
    fun onPgmCheckedChanged(pgm: Pgm, isChecked: Boolean)
}
