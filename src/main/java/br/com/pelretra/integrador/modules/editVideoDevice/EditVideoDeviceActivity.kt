/*
 * Shows an edit screen for a video device: an IpDdnsFragment form fills the container, and the
 * VideoDevice parcelled into the intent flows through EditVideoDeviceViewModel's LiveData to that
 * form. onCreate prepares the layout and fragment, obtains the view model, subscribes to it and
 * then loads the extras.
 */
package br.com.pelretra.integrador.modules.editVideoDevice

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addmanually.ipddns.IpDdnsFragment
import br.com.pelretra.integrador.modules.base.BaseActivity

class EditVideoDeviceActivity: BaseActivity() {

    private var formFragment = IpDdnsFragment()

    /**
     * The getter ignores the stored field, so reading screenName always yields this fixed label.
     */
    override var screenName: String? = null
        get() = "Editar Dispositivo Vídeo"
    
    

    var viewModel: EditVideoDeviceViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_device)

        setupView()

        viewModel = ViewModelProviders.of(this).get(EditVideoDeviceViewModel::class.java)
        registerObservers()

        // Runs on every onCreate even when the view model is retained, so the device is reloaded
        // from the intent after recreation.
        viewModel?.initWithExtras(intent.extras)
    }

    private fun setupView() {
        this.title = getString(R.string.edit_device)
        supportFragmentManager.beginTransaction().replace(R.id.containerLayout, formFragment).commit()
        showCloseButton()
    }

    private fun registerObservers() {
        viewModel?.videoDeviceLiveData?.observe(this, object: Observer<VideoDevice?> {
            override fun onChanged(device: VideoDevice?) {
                // Null devices, from missing extras or key, are skipped.
                device?.let {
                    formFragment.updateVideoDevice(it)
                }
            }
        })
    }
}
