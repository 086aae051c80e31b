/*
 * Shows a warning screen that compares a video device's installed firmware build date with the
 * date of the available update, and passes the two button taps to the host activity. onViewCreated
 * first gets the activity-scoped view model, then fills the labels for the device matching the
 * view model's device id, then wires the buttons. Dates are parsed with the device version format
 * and shown again in the app's short date format.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.fragments

import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentFirmwareUpdateWarnBinding
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate.FirmwareUpdateViewModel
import br.com.pelretra.guardianrefactor.utils.extensions.getAppShortDateFormat
import br.com.pelretra.guardianrefactor.utils.extensions.getDeviceVersionDateFormat
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.video.VideoManager
import java.text.SimpleDateFormat

class FirmwareUpdateWarnFragment : Fragment() {

    private lateinit var binding: FragmentFirmwareUpdateWarnBinding
    private lateinit var viewModel: FirmwareUpdateViewModel

    /**
     * The host activity must implement this; otherwise both buttons do nothing.
     */
    interface FirmwareUpdateWarnListener {
        fun onUpdateNowClicked()
        fun onLaterClicked()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFirmwareUpdateWarnBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares one view model instance with its host.
        // It must be set before setupView, which reads the device id from it.
        viewModel = ViewModelProvider(requireActivity()).get(FirmwareUpdateViewModel::class.java)
        setupView()
        setupListeners()
    }

    private fun setupView() {
        // If no device matches, deviceInfo is null: the current version label is still formatted,
        // with null content, and the new version label is left as the layout defines it.
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(viewModel.getDeviceId())
        val deviceInfo = videoDevice?.getVideoDeviceModel
        val formatter = SimpleDateFormat().getAppShortDateFormat()
        // SimpleDateFormat.parse throws ParseException when the build date does not match the
        // device version format.
        val currentVersion = deviceInfo?.buildDate?.let { date ->
            SimpleDateFormat().getDeviceVersionDateFormat().parse(date)
        }
        binding.apply {

            // Set Current version
            currentVersionLabel.text = formatVersionText(
                R.string.formatted_current_version,
                currentVersion?.let { date -> formatter.format(date) }
            )

            // Set New version
            deviceInfo?.firmwareUpdateInfo?.getFormatedNewVersion()?.let { date ->
                newVersionLabel.text =
                    formatVersionText(R.string.formatted_new_version, formatter.format(date))
            }
        }
    }

    private fun setupListeners() {
        // Checked once, when the view is created. A null result makes both taps no-ops.
        val listener: FirmwareUpdateWarnListener? = when {
            activity is FirmwareUpdateWarnListener -> activity as FirmwareUpdateWarnListener
            else -> null
        }

        binding.apply {
            updateNowButton.setOnClickListener { listener?.onUpdateNowClicked() }
            laterButton.setOnClickListener { listener?.onLaterClicked() }
        }
    }

    private fun formatVersionText(
        formatId: Int,
        fieldContent: String?,
        highLightedFieldColor: Int? = null
    ): Spanned {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF1A2B3C becomes "#1A2B3C", a six-digit
        // hex color. With no color given, card_text is used.
        val colorHex: String = highLightedFieldColor?.let { color ->
            String.format("#%06X", 0xFFFFFF and resources.getColor(color))
        } ?: String.format("#%06X", 0xFFFFFF and resources.getColor(R.color.card_text))
        // The format resource receives the field content as its first argument and the color hex
        // as its second, then the result is turned into styled text.
        return getString(formatId, fieldContent, colorHex).spannedHtml()
    }

    companion object {
        /**
         * Takes no arguments, because the device to show comes from the shared view model.
         */
        fun newInstance() = FirmwareUpdateWarnFragment()
    }
}
