/*
 * Hands EventDetailsViewModel the event it shows, since ViewModelProvider builds view models with
 * constructor arguments only through a factory.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent

/**
 * Builds EventDetailsViewModel for one event.
 */
class EventDetailsViewModelFactory(private val localEvent: LocalEvent) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of EventDetailsViewModel.
        if (modelClass.isAssignableFrom(EventDetailsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EventDetailsViewModel(localEvent) as T
        } else {
            // Any other class is refused.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
