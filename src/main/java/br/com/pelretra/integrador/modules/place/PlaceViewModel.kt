/*
 * Holds FAB visibility as LiveData, true at start and afterwards true only while page 0 is
 * selected.
 */
package br.com.pelretra.integrador.modules.place

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlaceViewModel : ViewModel() {
    var fabVisibleLiveData : MutableLiveData<Boolean> = MutableLiveData()

    init {
        fabVisibleLiveData.setValue(true)
    }

    fun pageSelected(position: Int) {

        fabVisibleLiveData.setValue(position == 0)
    }
}
