/*
 * Keeps the video device being edited, read from intent extras, for the activity to observe.
 */
package br.com.pelretra.integrador.modules.editVideoDevice

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.SDK.Models.VideoDevice

class EditVideoDeviceViewModel: ViewModel() {

    var videoDeviceLiveData: MutableLiveData<VideoDevice?> = MutableLiveData()

    fun initWithExtras(extras: Bundle?) {
        // A null Bundle or a missing "videoDevice" entry stores null.
        videoDeviceLiveData.value = extras?.getParcelable("videoDevice")
    }
}
