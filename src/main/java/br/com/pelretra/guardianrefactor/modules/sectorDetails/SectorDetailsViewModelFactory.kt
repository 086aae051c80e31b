/*
 * Builds a SectorDetailsViewModel for a ViewModelProvider, passing it the MAC address and sector
 * position this factory was given.
 */
package br.com.pelretra.guardianrefactor.modules.sectorDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SectorDetailsViewModelFactory(private val macAddress: String, private val sectorPosition: Int) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(SectorDetailsViewModel::class.java)) {
            return SectorDetailsViewModel(macAddress, sectorPosition) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
