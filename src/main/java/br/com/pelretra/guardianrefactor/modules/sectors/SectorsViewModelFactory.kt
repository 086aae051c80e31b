/*
 * Builds SectorsViewModel with the panel's MAC address, as ViewModelProvider asks for.
 */
package br.com.pelretra.guardianrefactor.modules.sectors

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds SectorsViewModel for one panel, by its MAC address.
 */
class SectorsViewModelFactory(private val macAddress: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Requests for SectorsViewModel or one of its supertypes are served.
        if (modelClass.isAssignableFrom(SectorsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SectorsViewModel(macAddress) as T
        } else {
            // Other classes throw.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
