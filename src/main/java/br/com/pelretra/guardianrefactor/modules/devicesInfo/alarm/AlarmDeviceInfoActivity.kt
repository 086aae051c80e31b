/*
 * Shows a details screen for one alarm device, looked up through AlarmManager by an id taken from
 * the launching intent. onCreate inflates the binding, reads the id, then fills the toolbar, the
 * text fields and the QR card in that order. fillTextFields stores the looked-up device in a
 * field, and the MAC and QR steps read it from there, so they must run after it. QR generation is
 * asynchronous, and its subscription is kept so onDestroy can cancel it.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.alarm

import android.os.Bundle
import android.view.View
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.databinding.ActivityAboutAlarmDeviceBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.extensions.removeColons
import br.com.pelretra.guardianrefactor.utils.extensions.copyToClipboard
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import timber.log.Timber

class AlarmDeviceInfoActivity : BaseActivity() {

    private lateinit var binding: ActivityAboutAlarmDeviceBinding
    /**
     * Stays -1 until getExtras runs, and -1 is also the fallback when the intent carries no
     * ALARM_ID.
     */
    private var alarmId = -1
    /**
     * Assigned in fillTextFields. It may stay null, so every read uses safe calls and falls back
     * to placeholder strings.
     */
    private var alarmDevice: AlarmDevice? = null
    private var qrCodeDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutAlarmDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must run before setupView, because fillTextFields looks the device up by alarmId.
        getExtras()
        setupView()
    }

    override fun onDestroy() {
        // Cancels a pending QR generation so its callbacks cannot touch the views of a destroyed
        // activity.
        qrCodeDisposable?.dispose()
        qrCodeDisposable = null
        super.onDestroy()
    }

    private fun getExtras() {
        alarmId = intent.getIntExtra("ALARM_ID", -1)
    }

    private fun setupView() {
        setupToolbar()
        fillTextFields()
        setupQRCode()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarAboutDevice.toolbar)
        title = getString(R.string.about)
        setCloseButton()
    }

    private fun fillTextFields() {
        alarmDevice = AlarmManager.getAlarmDeviceById(alarmId)
        binding.textViewAboutDeviceCardTitle.text = alarmDevice?.getName

        val deviceType =
            getString(
                if (alarmDevice?.isEletricfier == true) R.string.eletricfier
                else R.string.alarm
            )
        binding.textViewDeviceTypeContent.text = deviceType

        binding.textViewStatusContent.apply {
            // Only an explicit CONNECTED value counts as online; a null device or state shows
            // offline in the error color.
            val isOnline = alarmDevice?.connectionState?.value == AlarmConnectionState.CONNECTED

            text = getString(if (isOnline) R.string.online else R.string.offline)
            setTextColor(
                resources.getColor(
                    if (isOnline) R.color.new_pelretra_green
                    else R.color.text_error
                )
            )
        }

        // A missing device or model shows the unavailable text rather than "null".
        binding.textViewModelContent.text = alarmDevice?.getModel?.toString() ?: getString(R.string.unavailable_information)

        setupMacText()

        val deviceSectors =
            alarmDevice?.getUserSectorsCount.let { if ((it ?: 0) > 0) it.toString() else getString(R.string.unavailable_sectors) }
        binding.textViewSectorsContent.text = deviceSectors

        val deviceControllers =
            alarmDevice?.getUserPgmsCount.let { if ((it ?: 0) > 0) it.toString() else getString(R.string.unavailable_controllers) }
        binding.textViewControllersContent.text = deviceControllers

        val deviceUserPartitionsCount = alarmDevice?.getUserPartitionsCount
        val devicePartitions =
            deviceUserPartitionsCount.let {
                // Electrifier devices always show the unavailable text, even with a positive
                // partition count.
                if ((it ?: 0) > 0 && alarmDevice?.isEletricfier != true) deviceUserPartitionsCount.toString()
                else getString(R.string.unavailable_partitions)
            }
        binding.textViewPartitionsContent.text = devicePartitions

        binding.textViewFirmwareVersionContent.apply {
            text = alarmDevice?.getFirmwareVersion
        }

        binding.textViewGprsVersionContent.apply {
            text = alarmDevice?.getGprsVersion
        }
    }

    private fun setupMacText() {
        val deviceMac = addMacAddressMask(alarmDevice?.getMacAddress ?: "")
        // An unknown connection setting counts here as not IP, so the MAC row is shown.
        // setupQRCode treats the same unknown case as IP and hides its card.
        val isIpDevice = alarmDevice?.getAlarmDeviceModel?.connections?.isIpReceiverEnabled ?: false
        if (isIpDevice) binding.deviceMacLayout.visibility = View.GONE
        else {
            binding.textViewMacContent.text = deviceMac
            val formattedMac = deviceMac.uppercase(Locale.ROOT)
            // The copy action gets the masked MAC uppercased and passed through removeColons, not
            // the displayed text.
            setupCopy(formattedMac.removeColons())
        }
    }

    private fun setupQRCode() {
        // The QR code is only shown when the connection settings are known and the IP receiver is off
        val isIpDevice = alarmDevice?.getAlarmDeviceModel?.connections?.isIpReceiverEnabled != false

        if (isIpDevice) binding.qrCodeCardView.visibility = View.GONE
        else {
            // A device without a MAC hides the whole QR card and skips generation.
            val deviceMac = alarmDevice?.getMacAddress ?: run {
                binding.qrCodeCardView.visibility = View.GONE
                return
            }
            // The raw, unmasked MAC is used. A missing password leaves that segment empty, so
            // "AABBCCDDEEFF" with no password gives "AABBCCDDEEFF##".
            val devicePassword = alarmDevice?.getPassword ?: ""

            // QR payload format: "<mac>#<password>#"
            qrCodeDisposable = createQrCode("$deviceMac#$devicePassword#", 512, 512, 1)
                .subscribe(
                    { bitmap ->
                        qrCodeDisposable?.dispose()
                        binding.imageViewQrCode.setImageBitmap(bitmap)
                        binding.qrCodeLoading.visibility = View.GONE
                        binding.imageViewQrCode.visibility = View.VISIBLE
                    },
                    { throwable ->
                        qrCodeDisposable?.dispose()
                        Timber.e(throwable)
                        binding.qrCodeCardView.visibility = View.GONE
                    }
                )
        }
    }

    // Inserts a colon after every second character, except at the end
    private fun addMacAddressMask(macAddress: String): String {
        // Example: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF", odd-length "ABC" becomes "AB:C",
        // and an empty string stays empty.
        val maskedAddressBuilder = StringBuilder()
        var count = 0

        for (char in macAddress) {
            maskedAddressBuilder.append(char)
            count++
            if (count % 2 == 0 && count < macAddress.length) {
                maskedAddressBuilder.append(":")
            }
        }

        return maskedAddressBuilder.toString()
    }

    private fun setupCopy(deviceMac: String) {
        binding.iconCopyContent.apply {
            // An empty MAC reaches here as a blank string and hides the copy icon.
            if (deviceMac.isBlank()) visibility = View.GONE
            else {
                visibility = View.VISIBLE
                setOnClickListener {
                    it.copyToClipboard(deviceMac)
                }
            }
        }
    }
}
