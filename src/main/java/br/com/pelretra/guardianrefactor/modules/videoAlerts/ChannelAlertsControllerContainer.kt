/*
 * Custom layout that hosts the alerts fragment for one channel and passes timeline button taps to
 * a listener supplied by the caller. After construction, setupView must be called. It builds the
 * fragment from the channel's device id and index and places it into the binding's fragment slot
 * through the activity's fragment manager. Then it wires the button.
 */
package br.com.pelretra.guardianrefactor.modules.videoAlerts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.pelretra.guardianrefactor.databinding.ItemAlertsControllerContainerBinding
import br.com.pelretra.guardianrefactor.video.models.ChannelModel

class ChannelAlertsControllerContainer : ConstraintLayout {

    private val binding = ItemAlertsControllerContainerBinding.inflate(LayoutInflater.from(context), this, true)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    fun setupView(alertsListener: AlertsListener, channel: ChannelModel) {
        // The transaction only runs when the context is an AppCompatActivity; otherwise no
        // fragment is placed, but the listener is still attached.
        val channelAlertsFragment = ChannelAlertsFragment.newInstance(
            channel.deviceId,
            channel.index
        )

        (context as? AppCompatActivity)
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(binding.channelAlertsFragment.id, channelAlertsFragment)
            ?.commit()

        setupListeners(alertsListener)
    }

    private fun setupListeners(alertsListener: AlertsListener) {
        binding.timelineButton.setOnClickListener {
            alertsListener.onTimelineButtonPressed()
        }
    }

    interface AlertsListener {
        fun onTimelineButtonPressed()
    }
}
