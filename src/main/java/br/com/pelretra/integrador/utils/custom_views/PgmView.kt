/*
 * Displays one Pgm as a row with names, an on/off switch and low-battery and connection-failure
 * icons, and reports user actions to a PgmListener. The constructor inflates the layout first
 * because the synthetic view references resolve against it. setUp then stores the Pgm and listener
 * and pushes its status into the views. setChecked mutes the switch listener while changing the
 * switch, so only user toggles reach onCheckedChanged.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.utils.helpers.ViewHelper
import br.com.pelretra.integrador.utils.listeneres.PgmListener
import kotlinx.android.synthetic.main.view_pgm.view.*

class PgmView : LinearLayout {

    private var pgm: Pgm? = null
    private var listener: PgmListener? = null
    private var isChecked = false

    var hasLowBattery = false
        set(value) {
            lowBatteryStatusImageView.visibility = if(value) View.VISIBLE else View.GONE
            field = value
        }

    var hasCommunicationError = false
        set(value) {
            pgmConnFailure.visibility = if (value) {
                View.VISIBLE
            } else {
                View.GONE
            }
            field = value
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_pgm, this, true)

        // Consumes every long click by returning true, but forwards it only once a Pgm has been
        // set.
        setOnLongClickListener {
            pgm?.let { pgm ->
                listener?.onPgmLongClicked(pgm)
            }
            return@setOnLongClickListener true
        }
    }

    fun setChecked(value: Boolean) {
        pgmSwitch.setOnCheckedChangeListener(null)
        pgmSwitch.isChecked = value
        isChecked = value
        pgmSwitch.setOnCheckedChangeListener {_, checked ->
            onCheckedChanged(checked)
        }
    }

    // Reads the stored Pgm's activation status, not the switch or the isChecked field; false when
    // there is no Pgm or status.
    fun isChecked(): Boolean {
        return pgm?.status?.isActivated ?: false
    }

    fun setUp(
        pgm: Pgm?,
        listener: PgmListener,
        addMarginEnd: Boolean = false
    ) {
        this.pgm = pgm
        this.listener = listener

        // With a null Pgm only the references change, so a reused view keeps the previous Pgm's
        // texts and icons.
        pgm?.let {
            setupName(it)
            nameTextView.text = it.name
            setChecked(it.status?.isActivated == true)
            hasLowBattery = it.status?.hasLowBattery == true
            hasCommunicationError = it.status?.hasCommunicationError == true
        }

        if (addMarginEnd) {
            val params = this.pgmSeparator.layoutParams as? RelativeLayout.LayoutParams
            params?.setMargins(0, 0, ViewHelper.dipToPx(24, this.context), 0)
            this.pgmSeparator.layoutParams = params
        }
    }

    private fun setupName(pgm: Pgm) {
        // A null or blank friendly name puts the plain name in the main text and hides the
        // secondary name line; otherwise both lines show.
        if (pgm.friendlyName.isNullOrBlank()) {
            friendlyNameTextView.text = pgm.name
            nameTextView.visibility = View.GONE
        } else {
            friendlyNameTextView.text = pgm.friendlyName
            nameTextView.visibility = View.VISIBLE
        }
    }

    private fun onCheckedChanged(checked: Boolean) {
        pgm?.let {
            listener?.onPgmCheckedChanged(it, checked)
        }
    }

}
