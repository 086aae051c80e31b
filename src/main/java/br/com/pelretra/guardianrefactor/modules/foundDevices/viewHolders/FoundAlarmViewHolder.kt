/*
 * Fills one found-device row in a RecyclerView with an alarm device's icon, model, IP and MAC, and
 * sends taps on the row to the shared listener. bind runs setupView only for a non-null model, but
 * it always tags the row layout with an ALARM_DEVICE content id numbered from the holder's adapter
 * position.
 */
package br.com.pelretra.guardianrefactor.modules.foundDevices.viewHolders

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.databinding.ItemFoundDeviceBinding
import br.com.pelretra.guardianrefactor.modules.foundDevices.helpers.FoundDevicesListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

class FoundAlarmViewHolder(
    val binding: ItemFoundDeviceBinding,
    private val listener: FoundDevicesListener,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Read from itemView on each access, so strings resolve against the row's current context.
     */
    private val context: Context
        get() = itemView.context

    fun bind(alarmDeviceModel: AlarmDeviceModel?) {
        alarmDeviceModel?.let {
            setupView(it)
        }

        // Adapter positions start at zero, so the first row gets the number "1".
        ContentDescriptionValues.setContentId(
            binding.foundDeviceLayout,
            "ALARM_DEVICE",
            (absoluteAdapterPosition + 1).toString()
        )
    }

    private fun setupView(device: AlarmDeviceModel) {
        binding.icDeviceImg.setImageResource(
            when (device.model?.isEletricfier()) {
                true -> R.drawable.ic_eletricfier
                else -> R.drawable.ic_alarm_small_gray
            }
        )
        binding.modelLabel.text = device.model?.getSearchName() ?: context.getString(R.string.unknown_model_description)
        binding.localIpLabel.text = context.getString(R.string.device_ip, device.ip)
        binding.deviceIdLabel.text = context.getString(R.string.mac_description, device.macAddress)

        // The lambda captures the device bound here, so rebinding the holder replaces it with the
        // new device.
        binding.foundDeviceLayout.setOnClickListener {
            listener.onAlarmDeviceClicked(device)
        }
    }

}
