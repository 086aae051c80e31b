/*
 * Shows a confirmation dialog that lists a device's open, bypassed and flagged sectors and reports
 * the user's choice. newInstance packs an IgnoreBypassInfo into the fragment arguments.
 * onCreateDialog unpacks them, fills the three labels through setupView and builds a Material
 * alert with yes, no and cancel buttons. Yes passes the merged sector list to onSectorsIgnored, no
 * calls onSectorsNotIgnored, and cancel only dismisses. The listener is the one given to
 * newInstance or, when that is null, the host activity if it implements the interface.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.res.ResourcesCompat

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.databinding.DialogIgnoreSectorsBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo
import br.com.pelretra.guardianrefactor.utils.custom.GuardianTypefaceSpan

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class IgnoreBypassDialog : AppCompatDialogFragment() {
    /**
     * Set only by newInstance and never written to the arguments bundle.
     */
    private var listener: IgnoreBypassListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the fragment has no activity this block yields null, and the return below throws
        // instead of building a dialog.
        val dialog = activity?.let { activity ->
            val binding = DialogIgnoreSectorsBinding.inflate(LayoutInflater.from(context))

            // Falls back to the host activity when no listener was passed in
            val listener = listener ?: activity as? IgnoreBypassListener

            // A missing key comes back as an empty list, which is also how newInstance stores a
            // null or empty list: it leaves the key out.
            val openSectors = getSectorsListParcelable(OPEN_SECTORS)
            val bypassedSectors = getSectorsListParcelable(BYPASSED_SECTORS)
            val flaggedToBypass = getSectorsListParcelable(FLAGGED_BYPASS)
            val macAddress = arguments?.getString(MAC_ADDRESS)
            val alarmOperation = arguments?.getSerializable(ALARM_OPERATION) as AlarmDevice.AlarmOperation
            // containsKey keeps an absent index as null, because getInt alone would return 0 both
            // for a stored 0 and for a missing key.
            val partitionIndex = arguments?.takeIf { it.containsKey(PARTITION_INDEX) }?.getInt(PARTITION_INDEX)
            // Set union keeps the first occurrence of equal sectors in open, bypassed, flagged
            // order, so open [A, B], bypassed [B] and flagged [C] give [A, B, C].
            val listCombined = (openSectors union bypassedSectors union flaggedToBypass).toList()

            setupView(binding, openSectors, bypassedSectors, flaggedToBypass)

            MaterialAlertDialogBuilder(activity, R.style.IgnoreBypassDialogStyle)
                .setTitle(R.string.bypass_title)
                .setView(binding.root)
                .setPositiveButton(R.string.yes) { _, _ ->
                    if (macAddress != null) {
                        // Without a MAC address neither callback runs, but the dialog still
                        // closes.
                        listener?.onSectorsIgnored(macAddress, listCombined, alarmOperation, partitionIndex)
                    }

                    dismiss()
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    if (macAddress != null) {
                        listener?.onSectorsNotIgnored(macAddress, alarmOperation, partitionIndex)
                    }

                    dismiss()
                }
                .setNeutralButton(R.string.cancel) { _, _ ->
                    dismiss()
                }
                .create()
        }

        return dialog ?: throw IllegalArgumentException("Activity cannot be null")
    }

    private fun getSectorsListParcelable(key: String): List<Sector> {
        return arguments?.getParcelableArray(key)?.mapNotNull { it as? Sector } ?: emptyList()
    }

    private fun setupView(
        binding: DialogIgnoreSectorsBinding,
        openSectors: List<Sector>,
        bypassedSectors: List<Sector>,
        flaggedToBypass: List<Sector>
    ) {
        val textViewOpenSectorsLabel = binding.openSectorsLabel
        val textViewBypassedSectorsLabel = binding.bypassedSectorsLabel
        val textViewFlaggedToBypassLabel = binding.flaggedToBypassLabel
        // A sector that is both open and bypassed is listed only under bypassed; open [A, B] with
        // bypassed [B] shows just A as open.
        val openSectorsFiltered = openSectors.subtract(bypassedSectors).toList()

        if (openSectorsFiltered.isNotEmpty()) {
            setupTextView(textViewOpenSectorsLabel, getString(R.string.open_sectors), openSectorsFiltered.parseSectorsText())
        }

        if (bypassedSectors.isNotEmpty()) {
            setupTextView(textViewBypassedSectorsLabel, getString(R.string.bypassed_sectors), bypassedSectors.parseSectorsText())
        }

        if (flaggedToBypass.isNotEmpty()) {
            setupTextView(textViewFlaggedToBypassLabel, getString(R.string.flagged_sectors), flaggedToBypass.parseSectorsText())
        }
    }

    /**
     * Uses the friendly name unless it is null or blank, then falls back to name, sorts
     * alphabetically and joins with ", "; friendly names "Porta" and blank with name "Z2" give
     * "Porta, Z2".
     */
    private fun List<Sector>.parseSectorsText(): String {
        return map { sector ->
            sector.friendlyName.let { friendlyName ->
                if (friendlyName.isNullOrBlank()) {
                    sector.name
                } else {
                    friendlyName
                }
            }
        }.sortedBy { it }.joinToString()
    }

    private fun setupTextView(textView: TextView?, textToBold: String, text: String) {
        // A null view is skipped. Views whose list is empty never reach this method, so they keep
        // the visibility set in the layout.
        textView?.apply {
            visibility = View.VISIBLE
            val type = Typeface.create(ResourcesCompat.getFont(context, R.font.nunito_sans_600), Typeface.NORMAL)

            val completeText = "$textToBold $text"
            val spannableString = SpannableString(completeText)

            // The font span covers only indices 0 to the label's length, so the separating space
            // and the sector names keep the view's normal typeface.
            spannableString.setSpan(
                GuardianTypefaceSpan(type),
                0,
                textToBold.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            setText(spannableString)
        }
    }

    interface IgnoreBypassListener {
        fun onSectorsIgnored(
            macAddress: String,
            sectorsToBypass: List<Sector>,
            operation: AlarmDevice.AlarmOperation,
            partitionIndex: Int? = null
        )

        fun onSectorsNotIgnored(
            macAddress: String,
            operation: AlarmDevice.AlarmOperation,
            partitionIndex: Int? = null
        )
    }

    companion object {
        const val TAG = "IgnoreBypassDialog"

        private const val OPEN_SECTORS = "OPEN_SECTORS"
        private const val BYPASSED_SECTORS = "BYPASSED_SECTORS"
        private const val FLAGGED_BYPASS = "FLAGGED_BYPASS"
        private const val MAC_ADDRESS = "MAC_ADDRESS"
        private const val ALARM_OPERATION = "ALARM_OPERATION"
        private const val PARTITION_INDEX = "PARTITION_INDEX"

        fun newInstance(info: IgnoreBypassInfo, listener: IgnoreBypassListener? = null): IgnoreBypassDialog {
            val args = Bundle()

            // Destructuring follows IgnoreBypassInfo's component order, so reordering its
            // properties would send values to the wrong keys.
            val (deviceMacAddress, openSectorsList, bypassedSectorList, flaggedSectorsList, alarmOperation, partitionIndex) = info

            args.setSectorsListParcelable(OPEN_SECTORS, openSectorsList)
            args.setSectorsListParcelable(BYPASSED_SECTORS, bypassedSectorList)
            args.setSectorsListParcelable(FLAGGED_BYPASS, flaggedSectorsList)
            args.putString(MAC_ADDRESS, deviceMacAddress)
            args.putSerializable(ALARM_OPERATION, alarmOperation)
            // Written only when present, which lets onCreateDialog tell an absent index from 0.
            partitionIndex?.let { args.putInt(PARTITION_INDEX, it) }

            val dialog = IgnoreBypassDialog()
            dialog.listener = listener
            dialog.arguments = args

            return dialog
        }

        private fun Bundle.setSectorsListParcelable(key: String, value: List<Sector>?) {
            // Null and empty lists are both left out of the bundle, and the reader turns either
            // into an empty list.
            if (!value.isNullOrEmpty()) {
                putParcelableArray(key, value.toTypedArray())
            }
        }
    }
}
