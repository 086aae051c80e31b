/*
 * Shows an alarm central's sectors, lets the user pick a camera for each one through the
 * select-video screen, and sends the resulting links. This activity only renders
 * LinkSectorsViewModel's LiveData and forwards clicks and activity results to it, while the view
 * model holds the zone list and runs the request. The success path is a success dialog, then
 * checkFirmwareVersion, then either a warning dialog followed by finishSuccessfully, or an
 * immediate finishSuccessfully.
 */
package br.com.pelretra.integrador.modules.linksectors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.model.LinkedAlarmZone
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.LinkSectorsAdapter
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.listeneres.LinkSectorClickListener

class LinkSectorsActivity : BaseActivity(), LinkSectorClickListener {
    /**
     * The getter ignores the stored value and always returns this fixed title.
     */
    override var screenName: String? = null
        get() = "Vincular Dispositivos"

    var viewModel: LinkSectorsViewModel? = null
    /**
     * The adapter is built with this activity as its sector click listener, so taps reach
     * onSectorClicked.
     */
    var adapter = LinkSectorsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_sectors)
        setupView()

        // The view model must be obtained before registerObservers, because every registration
        // goes through viewModel?. and would be silently skipped while it is null.
        viewModel = ViewModelProviders.of(this).get(LinkSectorsViewModel::class.java)

        registerObservers()

        // If the extras hold no alarm central, the view model finishes this activity.
        viewModel?.initWithExtras(intent.extras, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            // The "cameras" list is only passed on when both the data and the list are present.
            val cameras = data.getParcelableArrayListExtra<Camera>("cameras")

            if (cameras != null) {
                when (requestCode) {
                    // Result of the select video screen
                    216 -> {
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                // Only the first camera in the returned list is used.
                                val camera = cameras.firstOrNull()

                                if (camera != null) {
                                    viewModel?.cameraSelected(camera)
                                }
                            }
                            // Camera removed from the sector
                            ResultCodes.DEVICE_REMOVED -> {
                                viewModel?.cameraDeselected()
                            }
                        }
                    }
                }
            }
        }
        // super runs for every result, including ones not handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation returns the same success result as a completed link, and
        // finishSuccessfully already finishes the activity.
        viewModel?.finishSuccessfully(this)
        return false
    }

    private fun setupView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        showBackButton()

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        findViewById<Button>(R.id.linkDevicesButton).setOnClickListener {
            viewModel?.linkDevices(this)
        }
    }

    private fun registerObservers() {
        viewModel?.zonesMutableLiveData?.observe(this,  Observer {
            adapter.items = it ?: emptyList()
            // The button is enabled only when at least one zone is associated. For example, three
            // zones with one associated gives a count of 1, so it is enabled, while a null list
            // counts as 0, so it stays disabled.
            this.findViewById<Button>(R.id.linkDevicesButton).isEnabled = it?.count { it.associated } ?: 0 > 0
        })

        viewModel?.isLoadingLiveData?.observe(this, Observer {
            if (it == true) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })

        viewModel?.successMessageLiveData?.observe(this, Observer {
            it?.let {
                // The firmware check runs only after the user closes the success dialog.
                showMessageDialog(it, getString(R.string.devices_link_success)) {
                    viewModel?.checkFirmwareVersion(this)
                }
            }
        })

        viewModel?.errorMessageLiveData?.observe(this, Observer {
            showErrorDialog(it)
        })

        viewModel?.warningMessageLiveEvent?.observe(this, Observer {
            it?.let {
                // Closing the outdated-firmware warning still finishes the activity with the
                // success result.
                showMessageDialog(it, getString(R.string.attention_exclamation)) {
                    viewModel?.finishSuccessfully(this)
                }
            }
        })
    }

    /**
     * A null sector is ignored by the view model.
     */
    override fun onSectorClicked(sector: LinkedAlarmZone?) {
        viewModel?.sectorClicked(sector, this)
    }


}
