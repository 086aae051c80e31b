/*
 * Gives PartitionsViewModel the panel's MAC address, which ViewModelProvider can pass only through
 * a factory.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds PartitionsViewModel for one panel, by its MAC address.
 */
class PartitionsViewModelFactory(private val macAddress: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also accepts a request for a supertype of PartitionsViewModel.
        if (modelClass.isAssignableFrom(PartitionsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PartitionsViewModel(macAddress) as T
        } else {
            // Refuses every other class.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
