/*
 * Callback for a tap on a single local event in the list.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import br.com.pelretra.guardianrefactor.utils.models.LocalEvent

interface LocalEventListener {
    fun onEventClicked(localEvent: LocalEvent)
}
