/*
 * Builds a yes/no prompt for deleting an item, set up through a Bundle filled by newInstance. The
 * title and message fall back to defaults when no resource id was passed, and the default message
 * depends on the item type. On "yes" the optional id and type go to a DeleteListener, taken from
 * newInstance or else from the host activity if it implements the interface; "no" only dismisses.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConfirmDeleteDialog : AppCompatDialogFragment() {

    /**
     * Kept only in memory and not in the arguments, so after the framework recreates the fragment
     * it is null and the activity fallback in onCreateDialog is used.
     */
    private var listener: DeleteListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read with get and as? Int so that a missing key gives null, as getInt would give 0
        // instead.
        val itemId = arguments?.get(ID) as? Int
        val itemType = arguments?.getParcelable<HomeItemType>(ITEM_TYPE)
        // For example, newInstance(titleRes = null) writes no TITLE_RES_ID key, the cast gives
        // null and R.string.attention is shown.
        val title = (arguments?.get(TITLE_RES_ID) as? Int) ?: R.string.attention
        val message = (arguments?.get(MESSAGE_RES_ID) as? Int) ?: getDeleteMessageRes(itemType)

        return activity?.let {
            val listener = this.listener ?: (it as? DeleteListener)
            MaterialAlertDialogBuilder(it)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes) { _, _ ->
                    listener?.onDeleteItemConfirmed(itemId, itemType)
                    dismiss()
                }
                .setNegativeButton(R.string.no) { _, _ -> dismiss() }
                .create()
        } ?: throw IllegalArgumentException("Activity cannot be null")
    }

    /**
     * Only BOOKMARK has its own text; every other type, and a null type, gets the generic
     * confirmation.
     */
    private fun getDeleteMessageRes(type: HomeItemType?): Int {
        return when (type) {
            HomeItemType.BOOKMARK -> R.string.bookmark_delete_confirmation
            else -> R.string.delete_confirmation
        }
    }

    companion object {
        const val TAG = "DeleteDialog"
        const val ID = "ID"
        const val ITEM_TYPE = "ITEM_TYPE"
        const val TITLE_RES_ID = "TITLE_RES_ID"
        const val MESSAGE_RES_ID = "MESSAGE_RES_ID"

        fun newInstance(
            id: Int? = null,
            itemType: HomeItemType? = null,
            @StringRes titleRes: Int? = null,
            @StringRes messageRes: Int? = null,
            listener: DeleteListener? = null
        ) = ConfirmDeleteDialog().apply {
            this.listener = listener
            arguments = Bundle().apply {
                // Each value is written only when non-null, so an absent key reads back as null in
                // onCreateDialog and selects the default there.
                id?.let { putInt(ID, it) }
                itemType?.let { putParcelable(ITEM_TYPE, it) }
                titleRes?.let { putInt(TITLE_RES_ID, it) }
                messageRes?.let { putInt(MESSAGE_RES_ID, it) }
            }
        }
    }

    interface DeleteListener {
        fun onDeleteItemConfirmed(id: Int?, type: HomeItemType?)
    }
}
