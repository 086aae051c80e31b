/*
 * Shows one device's network settings as five cards: IPv4, IPv6, WLAN, ports and DDNS. onCreate
 * reads the device id from the launching intent and passes it to the view model, then observes its
 * LiveData streams. A loading flag shows or hides the loading dialog. Each network-info emission
 * rewrites every card and decides each card's visibility again. Either error stream opens a
 * message dialog, and accepting it leaves the screen. The binding must be inflated before
 * setupView, and the view model must exist before the observers are registered.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.networkInfo

import android.os.Bundle
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityNetworkInfoBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.video.models.DeviceNetworkInfo

/**
 * Implementing MessageDialogListener lets the error dialog report its positive click back to this
 * activity through messageDialogListenerOnPositiveButtonClicked.
 */
class NetworkInfoActivity : BaseActivity(), MessageDialog.MessageDialogListener {

    private lateinit var viewModel: NetworkInfoViewModel
    /**
     * Always assigned in onCreate before any use; it is empty, never null, when the intent carries
     * no id.
     */
    private lateinit var deviceId: String

    /**
     * Assigned first in onCreate, because setupView and every card method reach their views
     * through it.
     */
    private lateinit var binding: ActivityNetworkInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNetworkInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes "" and reaches the view model unchecked.
        deviceId = intent.getStringExtra("VIDEO_DEVICE_ID") ?: ""

        setupView()
        // Must run before registerObservers, which reads the lateinit viewModel.
        setupViewModel(deviceId)
        // Registered once, here: each registration adds observers that stay for the screen's life.
        registerObservers()
    }

    private fun setupView() {
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarNetwork.toolbar)
        title = getString(R.string.network)

        setBackButton()
    }

    private fun setupViewModel(deviceId: String) {
        // The view model is scoped to this activity, so it outlives configuration changes. After a
        // rotation, this method runs again and calls viewModel.onCreate a second time with the
        // same deviceId.
        viewModel = ViewModelProvider(this).get(NetworkInfoViewModel::class.java)
        viewModel.onCreate(deviceId)
    }

    /**
     * Taps on the toolbar's home item go back, the same way the system back button does; every
     * other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    //region Observers

    private fun registerObservers() {
        // Observing with this activity as owner delivers values only while it is started and drops
        // the observers when it is destroyed. A true value shows the loading dialog and false
        // dismisses it.
        viewModel.loadingLiveData.observe(this, Observer { isLoading ->
            if (isLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        // Every emission refills all cards, so a later emission can hide a card that an earlier
        // one showed.
        viewModel.deviceNetworkInfoLiveData.observe(this, Observer { deviceNetworkInfo ->
            setupFieldsCards(deviceNetworkInfo)
        })
        // The emitted value is ignored; any emission shows the dialog with the connection-error
        // message.
        viewModel.deviceConnectErrorLivedata.observe(this, Observer {
            showErrorDialogAndOpenDashboard(R.string.network_info_connection_error)
        })
        // Same handling as the connection error, with the permission message instead.
        viewModel.permissionErrorLivedata.observe(this, Observer {
            showErrorDialogAndOpenDashboard(R.string.network_info_permission_error)
        })
    }

    //endregion

    private fun setupFieldsCards(deviceNetworkInfo: DeviceNetworkInfo) {
        // The five calls are independent: each card reads its own fields and sets only its own
        // visibility.
        setupIPV4Card(deviceNetworkInfo)
        setupIPV6Card(deviceNetworkInfo)
        setupWlanCard(deviceNetworkInfo)
        setupPortsCard(deviceNetworkInfo)
        setupDDNSCard(deviceNetworkInfo)
    }

    private fun setupIPV4Card(deviceNetworkInfo: DeviceNetworkInfo) {
        // Visibility depends only on the IPv4 address. When it passes the check, the submask,
        // gateway, DNS and MAC rows are written as-is, even if they would fail the same check.
        if (!DeviceNetworkInfo.isValidInformation(deviceNetworkInfo.ipAddressIPV4)) {
            binding.networkInfoIPV4CardView.visibility = GONE
        } else {
            // The DHCP flag picks the label: true gives the DHCP string and false gives the static
            // string.
            val modeIPV4 =
                    if (deviceNetworkInfo.isIPV4DhcpEnabled) R.string.network_info_DHCP else R.string.network_info_static

            binding.modeIPV4.itemTitle.setText(getString(R.string.network_info_mode))
            binding.modeIPV4.itemContent.setText(
                    getString(
                            modeIPV4
                    )
            )
            binding.ipAddressIPV4.itemTitle.setText(getString(R.string.network_info_ip_address))
            binding.ipAddressIPV4.itemContent.setText(deviceNetworkInfo.ipAddressIPV4)
            binding.submaskIPV4.itemTitle.setText(getString(R.string.network_info_submask))
            binding.submaskIPV4.itemContent.setText(deviceNetworkInfo.submaskIPV4)
            binding.gatewayIPV4.itemTitle.setText(getString(R.string.network_info_gateway))
            binding.gatewayIPV4.itemContent.setText(deviceNetworkInfo.gatewayIPV4)
            binding.primaryDNSIPV4.itemTitle.setText(getString(R.string.network_info_primary_dns))
            binding.primaryDNSIPV4.itemContent.setText(deviceNetworkInfo.primaryDNSIPV4)
            binding.secondaryDNSIPV4.itemTitle.setText(getString(R.string.network_info_secondary_dns))
            binding.secondaryDNSIPV4.itemContent.setText(deviceNetworkInfo.secondaryDNSIPV4)
            binding.ethMacAddress.itemTitle.setText(getString(R.string.mac))
            binding.ethMacAddress.itemContent.setText(deviceNetworkInfo.ethMac)
            binding.networkInfoIPV4CardView.visibility = VISIBLE
        }
    }

    private fun setupIPV6Card(deviceNetworkInfo: DeviceNetworkInfo) {
        if (!DeviceNetworkInfo.isValidInformation(deviceNetworkInfo.ipAddressIPV6)) {
            binding.networkInfoIPV6CardView.visibility = GONE
        } else {
            binding.ipAddressIPV6.itemTitle.setText(getString(R.string.network_info_ip_address))
            // The address and its prefix are joined with a slash, e.g. ipAddressIPV6 "fe80::1" and
            // submaskIPV6 "64" display as "fe80::1/64".
            binding.ipAddressIPV6.itemContent.setText("${deviceNetworkInfo.ipAddressIPV6}/${deviceNetworkInfo.submaskIPV6}")
            binding.gatewayIPV6.itemTitle.setText(getString(R.string.network_info_gateway))
            binding.gatewayIPV6.itemContent.setText(deviceNetworkInfo.gatewayIPV6)
            binding.primaryDNSIPV6.itemTitle.setText(getString(R.string.network_info_primary_dns))
            binding.primaryDNSIPV6.itemContent.setText(deviceNetworkInfo.primaryDNSIPV6)
            binding.secondaryDNSIPV6.itemTitle.setText(getString(R.string.network_info_secondary_dns))
            binding.secondaryDNSIPV6.itemContent.setText(deviceNetworkInfo.secondaryDNSIPV6)
            binding.networkInfoIPV6CardView.visibility = VISIBLE
        }
    }

    private fun setupWlanCard(deviceNetworkInfo: DeviceNetworkInfo) {
        // The WLAN card depends only on its IP address; the SSID and MAC rows do not affect
        // whether it shows.
        if (!DeviceNetworkInfo.isValidInformation(deviceNetworkInfo.ipAddressWlan)) {
            binding.networkInfoWlanCardView.visibility = GONE
        } else {
            binding.networkNameWlan.itemTitle.setText(getString(R.string.network_info_ssid))
            binding.networkNameWlan.itemContent.setText(deviceNetworkInfo.ssidWlan)
            binding.ipAddressWlan.itemTitle.setText(getString(R.string.network_info_ip_address))
            binding.ipAddressWlan.itemContent.setText(deviceNetworkInfo.ipAddressWlan)
            binding.submaskWlan.itemTitle.setText(getString(R.string.network_info_submask))
            binding.submaskWlan.itemContent.setText(deviceNetworkInfo.submaskWlan)
            binding.gatewayWlan.itemTitle.setText(getString(R.string.network_info_gateway))
            binding.gatewayWlan.itemContent.setText(deviceNetworkInfo.gatewayWlan)
            binding.wirelessMacAddress.itemTitle.setText(getString(R.string.mac))
            binding.wirelessMacAddress.itemContent.setText(deviceNetworkInfo.macWlan)
            binding.networkInfoWlanCardView.visibility = VISIBLE
        }
    }

    private fun setupPortsCard(deviceNetworkInfo: DeviceNetworkInfo) {
        // Typed as String? so that each field can be passed to isValidInformation, whether or not
        // it is null.
        val listOfPortsFields = listOf<String?>(
                deviceNetworkInfo.maxNumberConnections,
                deviceNetworkInfo.tcpPorts,
                deviceNetworkInfo.httpPorts,
                deviceNetworkInfo.httpsPorts,
                deviceNetworkInfo.rtspPorts
        )

        // The card shows when at least one field is valid, and then all five rows are written. For
        // example, if only httpPorts passes, the card is visible and the other four rows show
        // their raw values.
        if (!listOfPortsFields.any { DeviceNetworkInfo.isValidInformation(it) }) {
            binding.networkInfoPortsCardView.visibility = GONE
        } else {
            binding.maxNumberConnections.itemTitle.setText(getString(R.string.network_info_connection_max))
            binding.maxNumberConnections.itemContent.setText(deviceNetworkInfo.maxNumberConnections)
            binding.tcpPorts.itemTitle.setText(getString(R.string.network_info_tcp_service))
            binding.tcpPorts.itemContent.setText(deviceNetworkInfo.tcpPorts)
            binding.httpPorts.itemTitle.setText(getString(R.string.network_info_http))
            binding.httpPorts.itemContent.setText(deviceNetworkInfo.httpPorts)
            binding.httpsPorts.itemTitle.setText(getString(R.string.network_info_https))
            binding.httpsPorts.itemContent.setText(deviceNetworkInfo.httpsPorts)
            binding.rtspPorts.itemTitle.setText(getString(R.string.network_info_rtsp))
            binding.rtspPorts.itemContent.setText(deviceNetworkInfo.rtspPorts)
            binding.networkInfoPortsCardView.visibility = VISIBLE
        }
    }

    private fun setupDDNSCard(deviceNetworkInfo: DeviceNetworkInfo) {
        // The card is hidden only when DDNS is disabled and the domain is invalid. An enabled flag
        // alone, or a valid domain alone, keeps it visible.
        if (!deviceNetworkInfo.isDDNSEnabled && !DeviceNetworkInfo.isValidInformation(deviceNetworkInfo.domainDDNS)) {
            binding.networkInfoDDNSCardView.visibility = GONE
        } else {
            var status: String
            var colorId: Int

            // Connected requires three things: the enabled flag, a valid domain and a valid
            // external IP. For example, enabled with a valid domain but an invalid IP falls to the
            // next branch and shows disconnected in the error color. Disabled with a valid domain
            // reaches the last branch and shows disabled in orange.
            if (deviceNetworkInfo.isDDNSEnabled && DeviceNetworkInfo.isValidInformation(deviceNetworkInfo.domainDDNS) && DeviceNetworkInfo.isValidInformation(deviceNetworkInfo.ipAddressDDNS)) {
                status = getString(R.string.network_info_connected)
                colorId = R.color.kelly_green
            } else if (deviceNetworkInfo.isDDNSEnabled) {
                status = getString(R.string.network_info_disconnected)
                colorId = R.color.text_error
            } else {
                status = getString(R.string.network_info_disabled)
                colorId = R.color.pelretra_orange
            }

            binding.domainDDNS.itemTitle.setText(getString(R.string.network_info_domain))
            binding.domainDDNS.itemContent.setText(deviceNetworkInfo.domainDDNS)
            binding.ipAddressDDNS.itemTitle.setText(getString(R.string.network_info_extern_ip_address))
            binding.ipAddressDDNS.itemContent.setText(deviceNetworkInfo.ipAddressDDNS)
            binding.statusDDNS.itemTitle.setText(getString(R.string.network_info_status))
            binding.statusDDNS.itemContent.setText(status)
            // getColor turns the chosen color resource id into the actual color value that
            // setTextColor needs.
            binding.statusDDNS.itemContent.setTextColor(resources.getColor(colorId))
            binding.networkInfoDDNSCardView.visibility = VISIBLE
        }
    }

    private fun showErrorDialogAndOpenDashboard(error: Int) {
        // The dialog has a title, the given message and a single acknowledgement button. It is
        // shown under the tag "MessageDialog".
        MessageDialog.newInstance(
                R.string.attention,
                error,
                R.string.understood
        ).also { dialogFragment ->
            showDialogFragment(dialogFragment, "MessageDialog")
        }
    }

    /**
     * Acknowledging the error dialog leaves this screen through onBackPressed, the same path the
     * toolbar home item takes.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        onBackPressed()
    }
}
