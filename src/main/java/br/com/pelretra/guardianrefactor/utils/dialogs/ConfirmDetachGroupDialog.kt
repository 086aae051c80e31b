/*
 * Asks the user to confirm removing a device from its group, with the current group name shown in
 * bold. The device id and DeviceType are required arguments; the name comes from looking the
 * device up in VideoManager or AlarmManager and then its groupId in GroupManager. On "yes" the id
 * and type go to a DetachListener from newInstance, or else the host activity if it implements the
 * interface; "no" only dismisses.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.asHtmlBold
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import br.com.pelretra.guardianrefactor.video.VideoManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConfirmDetachGroupDialog : AppCompatDialogFragment() {

    private var listener: DetachListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // getInt yields 0 for a missing key, so this throws only when there are no arguments at
        // all, not when ID alone is absent.
        val id = arguments?.getInt(ID) ?: throw IllegalArgumentException("ID cannot be null")
        val type = arguments?.getParcelable<DeviceType>(ITEM_TYPE)
            ?: throw IllegalArgumentException("Type cannot be null")

        // ELETRICFIER_DEVICE is looked up through AlarmManager, the same as ALARM_DEVICE. A
        // missing device, groupId or group leaves the name null.
        val currentGroupName = when (type) {
            DeviceType.VIDEO_DEVICE -> VideoManager.getVideoDeviceById(id)?.groupId?.let {
                GroupManager.getGroupById(it)?.name
            }

            DeviceType.ALARM_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.groupId?.let {
                GroupManager.getGroupById(it)?.name
            }

            DeviceType.ELETRICFIER_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.groupId?.let {
                GroupManager.getGroupById(it)?.name
            }
        }
        // The formatted string carries HTML bold markup that spannedHtml turns into styled text;
        // with no context the message becomes an empty string.
        val message = context?.getString(
            R.string.detach_group_confirmation,
            currentGroupName?.asHtmlBold()
        )?.spannedHtml() ?: ""

        return activity?.let {
            // A listener given to newInstance takes precedence; the activity is used only when it
            // implements DetachListener.
            val listener = this.listener ?: (it as? DetachListener)

            MaterialAlertDialogBuilder(it)
                .setTitle(R.string.remove_from_group)
                .setMessage(message)
                .setPositiveButton(R.string.yes) { _, _ ->
                    listener?.onDetachGroupConfirmed(id, type)
                    dismiss()
                }
                .setNegativeButton(R.string.no) { _, _ -> dismiss() }
                .create()
        } ?: throw IllegalArgumentException("Activity cannot be null")
    }


    companion object {
        const val TAG = "DetachGroupDialog"
        const val ID = "ID"
        const val ITEM_TYPE = "ITEM_TYPE"

        fun newInstance(
            id: Int,
            itemType: DeviceType,
            listener: DetachListener? = null
        ) = ConfirmDetachGroupDialog().apply {
            // Not stored in the bundle, so it is lost when the fragment is recreated and the
            // activity fallback applies.
            this.listener = listener
            arguments = Bundle().apply {
                putInt(ID, id)
                putParcelable(ITEM_TYPE, itemType)
            }
        }
    }

    interface DetachListener {
        fun onDetachGroupConfirmed(deviceId: Int, type: DeviceType)
    }
}
