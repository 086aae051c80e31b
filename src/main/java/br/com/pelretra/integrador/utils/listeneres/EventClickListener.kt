/*
 * Single callback that receives the clicked LocalEvent.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.model.LocalEvent

interface EventClickListener {

    fun eventClicked(localEvent: LocalEvent)

}
