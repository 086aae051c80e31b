/*
 * Holds the forgot-password screen's state: a loading flag kept as ordinary LiveData and a
 * one-shot success event, both set through value on the main thread.
 */
package br.com.pelretra.integrador.modules.forgotPassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent

class ForgotPasswordViewModel: ViewModel() {
    
    var showLoadingLiveData = MutableLiveData<Boolean>()
    var showSuccessDialogLiveData = SingleLiveEvent<Boolean>()

    fun showLoading(show: Boolean) {
        showLoadingLiveData.value = show
    }

    fun showSuccessDialog() {
        showSuccessDialogLiveData.value = true
    }
}
