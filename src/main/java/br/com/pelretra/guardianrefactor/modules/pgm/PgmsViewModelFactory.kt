/*
 * Lets ViewModelProvider build PgmsViewModel with the panel's MAC address.
 */
package br.com.pelretra.guardianrefactor.modules.pgm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds PgmsViewModel for one panel, by its MAC address.
 */
class PgmsViewModelFactory(private val macAddress: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A supertype of PgmsViewModel also passes this check.
        if (modelClass.isAssignableFrom(PgmsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PgmsViewModel(macAddress) as T
        } else {
            // Any other class requested is rejected.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
