/*
 * Binds one group card: it fills in the color strip, the name and the device count, builds a new
 * PopupMenu for the overflow button, and sets the card click. Every user action is passed to the
 * GroupCardListener as the group id. Edit, from either the card or the menu, goes to onClickEdit,
 * and only the menu's remove option reaches onClickDelete. Menu actions also log an analytics
 * event before calling the listener.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupManagement

import android.os.Build
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemGroupBinding
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.models.DevicePair

class GroupViewHolder(
    val binding: ItemGroupBinding,
    val listener: GroupCardListener
):RecyclerView.ViewHolder(binding.root) {

    /**
     * Runs again each time the holder is recycled for another group, so all click listeners are
     * replaced and capture the new group's id instead of an earlier one.
     */
    fun bind(group: Group) {
        // The device count comes from GroupManager at bind time, not from the Group object itself.
        val devices = GroupManager.getDevicesForGroupId(group.id)

        setupCardContent(binding, group, devices)
        setupPopupMenu(binding, group)
        setupCardClickListener(binding, group)

        // Content ids use a one-based position, so the first card is tagged "1".
        ContentDescriptionValues.setContentId(binding.groupLayout, "GROUP", (absoluteAdapterPosition + 1).toString())
        ContentDescriptionValues.setContentId(binding.optionsButton, "POPUP_MENU", (absoluteAdapterPosition + 1).toString())
    }

    private fun setupCardContent(
        binding: ItemGroupBinding,
        group: Group,
        devices: List<DevicePair>
    ) {
        binding.color.setBackgroundColor(itemView.resources.getColor(group.groupColor.colorRes, null))
        binding.groupName.text = group.name
        // Zero devices shows the no_devices string instead of the plural form; for example, 3
        // devices passes 3 both as the quantity that picks the plural and as the format argument.
        binding.totalDevices.text = if (devices.isEmpty()) {
            itemView.context.getString(R.string.no_devices)
        } else {
            itemView.resources.getQuantityString(R.plurals.devices, devices.size, devices.size)
        }
    }

    private fun setupPopupMenu(
        binding: ItemGroupBinding,
        group: Group
    ) {
        val optionsMenu = PopupMenu(itemView.context, binding.optionsButton)
        val groupId = group.id

        optionsMenu.menuInflater.inflate(R.menu.menu_group, optionsMenu.menu)

        (optionsMenu.menu as MenuBuilder).setOptionalIconsVisible(true)

        // Content ids for the menu items are only set on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContentDescriptionValues.setMenuContentId(optionsMenu.menu.findItem(R.id.remove), "REMOVE_GROUP", (absoluteAdapterPosition + 1).toString())
            ContentDescriptionValues.setMenuContentId(optionsMenu.menu.findItem(R.id.edit), "EDIT_GROUP", (absoluteAdapterPosition + 1).toString())
        }

        optionsMenu.setOnMenuItemClickListener { it ->
            when (it.itemId) {
                R.id.edit -> {
                    sendOverflowAnalyticsEvent("update")
                    listener.onClickEdit(groupId)
                }

                R.id.remove -> {
                    sendOverflowAnalyticsEvent("delete")
                    listener.onClickDelete(groupId)
                }
            }
            // Returning true marks every menu click as handled, including item ids other than edit
            // and remove.
            true
        }

        binding.optionsButton.setOnClickListener {
            optionsMenu.show()
        }
    }

    private fun sendOverflowAnalyticsEvent(action: String){
        FirebaseAnalyticsHelper.sendOverflowActionEvent("group", action)
    }

    private fun setupCardClickListener(
        binding: ItemGroupBinding,
        group: Group
    ) {
        // A tap anywhere on the card acts like the menu's edit option but sends no analytics
        // event.
        binding.root.setOnClickListener {
            listener.onClickEdit(group.id)
        }
    }
}
