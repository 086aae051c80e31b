/*
 * Binds one alarm device row in a RecyclerView: it shows the name and model, dims the row unless
 * the device is connected and has PGMs, and when expanded hosts a nested PGM list. bind stores the
 * device, and setupPgmList and the observer read that stored device, so bind must run first. The
 * live PGM subscription is held in a single disposable that is replaced on each resubscribe and
 * disposed on collapse or unbind. PGM commands from the nested adapter go back to the playback
 * listener together with the device MAC.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.pgmControls

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.utils.enums.AlarmConnectionState
import br.com.pelretra.guardianrefactor.databinding.ItemPgmDeviceBinding
import br.com.pelretra.guardianrefactor.modules.pgm.PgmListener
import br.com.pelretra.guardianrefactor.modules.pgm.PgmsListAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackListener
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.AlarmContainerConstants.DISABLED_ALPHA
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.AlarmContainerConstants.ENABLED_ALPHA
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class PgmControlsViewHolder(
    val binding: ItemPgmDeviceBinding,
    val listener: PlaybackListener
) : RecyclerView.ViewHolder(binding.root), PgmListener, Unbindable {

    private var alarmDevice: AlarmDevice? = null

    private var pgmsDisposable: Disposable? = null

    fun bind(
        device: AlarmDevice,
        arePgmsVisible: Boolean
    ) {
        alarmDevice = device
        binding.name.text = alarmDevice?.description ?: ""
        binding.model.text = alarmDevice?.getModel?.toString() ?: ""
        // The lambda captures this device, but the adapter position is read when the click
        // happens, not at bind time.
        binding.layout.setOnClickListener { setupListener(device) }
        setupItemVisibility(device, arePgmsVisible)
    }

    /**
     * Both cases where the device is not ready pass false explicitly, so only a connected device
     * with PGMs relies on the listener's default for that argument.
     */
    private fun setupListener(device: AlarmDevice) {
        if (device.connectionState.value != AlarmConnectionState.CONNECTED) {
            listener.onAlarmDevicePressed(absoluteAdapterPosition, false)
        } else if (device.getPgms.isEmpty()) {
            listener.onAlarmDevicePressed(absoluteAdapterPosition, hasPgms = false)
        } else {
            listener.onAlarmDevicePressed(absoluteAdapterPosition)
        }
    }

    private fun setupItemVisibility(device: AlarmDevice, arePgmsVisible: Boolean) {
        // Only this branch touches the PGM list and the arrow icon; a dimmed row changes nothing
        // but its alpha.
        if (device.connectionState.value == AlarmConnectionState.CONNECTED && device.getPgms.isNotEmpty()) {

            binding.layout.alpha = ENABLED_ALPHA
            setupPgmList(arePgmsVisible)

        } else {
            binding.layout.alpha = DISABLED_ALPHA
        }
    }

    private fun setupPgmsObserver(pgmsAdapter: PgmsListAdapter) {
        // Disposing first stops a rebound holder from feeding an adapter it has already replaced.
        pgmsDisposable?.dispose()
        // Work is subscribed on IO and results are delivered on the main thread because submitList
        // updates the UI; with no device stored, the disposable becomes null.
        pgmsDisposable = alarmDevice?.getPgmStatusObservable
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { pgmsAdapter.submitList(it) }
    }

    fun setupPgmList(arePgmsVisible: Boolean) {
        binding.pgmList.apply {
            if (arePgmsVisible) {
                // Each expand creates a fresh adapter, with this holder as its PgmListener.
                val pgmsAdapter = PgmsListAdapter(this@PgmControlsViewHolder).also { adapter = it }

                // Seeds the list with the current PGMs so rows appear before the observable emits.
                pgmsAdapter.submitList(alarmDevice?.getPgms)

                setupPgmsObserver(pgmsAdapter)

                setHasFixedSize(true)
            } else {
                // Collapsing stops the updates and detaches the adapter.
                pgmsDisposable?.dispose()
                adapter = null
            }
        }
        setEndIcon(arePgmsVisible)
    }

    private fun setEndIcon(isVisible: Boolean) {
        val icon = if (isVisible) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        binding.endIcon.apply {
            setImageDrawable(AppCompatResources.getDrawable(itemView.context, icon))
            // The content id uses a one-based position, so position 0 gives "1".
            ContentDescriptionValues.setContentId(this, "ALARM_DEVICE", (absoluteAdapterPosition + 1).toString())
        }
    }

    override fun unbind() {
        pgmsDisposable?.dispose()
    }

    override fun onClick(pgm: Pgm) {
    }

    override fun onSendCommand(index: Int, isActivated: Boolean) {
        // The command is dropped when there is no device or it has no MAC.
        alarmDevice?.getMacAddress?.let { listener.onPgmPressed(it, index, isActivated) }
    }
}
