/*
 * Shows a full-screen dialog where the user picks one visible video channel as the action of an
 * association rule, then returns it to the parent fragment manager under TAG as a VideoDeviceRule
 * stored in ACTION_RULE. newInstance can seed the arguments with the channel of a rule being
 * edited. onCreateView reads that channel into selectedChannelPair before it builds the button and
 * the list, so the button state and the pre-selected row agree. The adapter calls back through
 * ChannelsListInterface, where clicks and long presses toggle the single selection.
 * onSaveInstanceState writes the selection back into the arguments, so a recreated dialog restores
 * it.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule
import br.com.pelretra.guardianrefactor.databinding.DialogSelectAssociationRuleBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.adapters.VideoChannelsAdapter
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.VideoChannelsItem
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders.ChannelListItem
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import com.google.android.material.button.MaterialButton

class SelectAssociationRuleActionDialog : AppCompatDialogFragment(), ChannelsListInterface {

    companion object {
        const val TAG = "SelectAssociationRuleActionDialog"

        private const val SELECTED_CHANNEL_PAIR = "SELECTED_CHANNEL_PAIR"
        const val ACTION_RULE = "ACTION_RULE"

        fun newInstance(ruleToEdit: VideoDeviceRule? = null): SelectAssociationRuleActionDialog {
            val args = Bundle()

            setupInitialStateByRule(ruleToEdit, args)

            val fragment = SelectAssociationRuleActionDialog()
            fragment.arguments = args
            return fragment
        }

        /**
         * The args stay empty when there is no rule, when AssociationManager finds no device and
         * stream pair for it, or when the device has no id, so the dialog then opens with nothing
         * selected.
         */
        private fun setupInitialStateByRule(ruleToEdit: VideoDeviceRule?, args: Bundle) {
            ruleToEdit ?: return

            val videoChannelPair = AssociationManager.getVideoPairByRule(ruleToEdit) ?: return
            val (videoDevice, videoStream) = videoChannelPair

            args.putParcelable(SELECTED_CHANNEL_PAIR, ChannelPair(videoDevice.getDeviceId ?: return, videoStream.index))
        }
    }

    private var binding: DialogSelectAssociationRuleBinding? = null

    private lateinit var videoChannelsAdapter: VideoChannelsAdapter

    private var selectedChannelPair: ChannelPair? = null

    /**
     * onUpdateSnapshotClicked sets this and onSnapshotUpdated clears it, so a second snapshot
     * request is refused while one is pending.
     */
    private var isUpdatingSnapshot = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    private var selectButton: MaterialButton? = null

    override fun onDestroy() {
        // Detaches the adapter from the list before the fragment is destroyed.
        binding?.recyclerView?.adapter = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val newBinding = DialogSelectAssociationRuleBinding.inflate(inflater, container, false)
        binding = newBinding

        // This must run before setupSelectButton and setupDevicesRecyclerView, since both read
        // selectedChannelPair to set the button's enabled state and the pre-selected row.
        setLocalValues()

        setupSelectButton()
        setupTextContent()
        setupListeners()
        setupDevicesRecyclerView()

        return newBinding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The selection goes into the arguments bundle, not outState, because setLocalValues reads
        // from the arguments; after recreation the last selection comes back, or null if none was
        // picked.
        arguments?.putParcelable(SELECTED_CHANNEL_PAIR, selectedChannelPair)
    }

    private fun setLocalValues() {
        selectedChannelPair = arguments?.get(SELECTED_CHANNEL_PAIR) as? ChannelPair
    }

    private fun setupSelectButton() {
        // The button is the action view of the toolbar's save menu item; if the menu or item is
        // missing, it stays null and the null-checked calls below do nothing.
        selectButton = binding?.toolbar?.menu?.findItem(R.id.save)?.actionView as? MaterialButton
        selectButton?.text = getString(R.string.select)

        selectButton?.setOnClickListener {
            handleSelectedRule()
        }

        updateSelectButton()
    }

    private fun updateSelectButton() {
        // The button is enabled only while a channel is selected; for example, tapping the same
        // channel twice clears selectedChannelPair and disables it again.
        selectButton?.updateAlphaEnabledState(selectedChannelPair != null)
    }

    private fun handleSelectedRule() {
        selectedChannelPair?.let {
            // The stored device id and channel index are resolved against current VideoManager
            // data; if the device or channel no longer exists, no result is sent and the dialog
            // stays open.
            val selectedDevice = VideoManager.getVideoDeviceByDeviceId(it.deviceId) ?: return@let
            val cameraId = selectedDevice.getChannelByIndex(it.channelIndex)?.id ?: return@let

            // The rule pairs the device's getId with the channel's id, not with the ChannelPair's
            // deviceId and index.
            parentFragmentManager.setFragmentResult(
                TAG,
                bundleOf(ACTION_RULE to VideoDeviceRule(selectedDevice.getId, cameraId)))

            dismiss()
        }
    }

    private fun setupListeners() {
        binding?.toolbar?.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setupTextContent() {
        binding?.apply {
            val dialogTitleString = getString(R.string.define_action_rule)
            val dialogDescriptionString = getString(R.string.define_action_rule_description)

            dialogTitle.text = dialogTitleString
            dialogDescription.text = dialogDescriptionString
        }
    }

    private fun setupDevicesRecyclerView() {
        binding?.recyclerView?.apply {
            itemAnimator = null

            layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false)

            setHasFixedSize(true)
        }

        setupVideoAdapter()
    }

    private fun setupVideoAdapter() {
        val videoChannelsList = setupVideoChannelsList()
        videoChannelsAdapter = VideoChannelsAdapter(videoChannelsList, this)
        binding?.recyclerView?.adapter = videoChannelsAdapter
    }

    private fun setupVideoChannelsList(): List<VideoChannelsItem> {
        val selectedChannel = selectedChannelPair

        // Builds one VideoChannelsItem per device, holding only the visible channels, ordered by
        // index.
        return VideoManager.getVideoDevices()
            .map { it.getVideoDeviceModel }
            .map { videoDevice ->
                val deviceId = videoDevice.deviceId
                val deviceName = videoDevice.name

                val channels = videoDevice.channels
                    .filter { it.isVisible }
                    .map { ChannelPair(it.deviceId, it.index) }
                    .sortedBy { it.channelIndex }

                // Only the selected channel is pre-selected, and only if it still belongs to this device
                val selectedChannels: MutableSet<ChannelPair> =
                    if (selectedChannel != null && selectedChannel.deviceId == deviceId &&
                        channels.any { it.channelIndex == selectedChannel.channelIndex }) {
                        mutableSetOf(selectedChannel)
                    } else { mutableSetOf() }

                // This is true exactly when this device's set holds the pre-selected channel.
                val isAllChannelsSelected = selectedChannels.isNotEmpty()

                val channelEntities = channels.map {
                    ChannelListItem(it, selectedChannels.contains(it))
                }

                val selectedChannelsEntities = selectedChannels
                    .map { ChannelListItem(it, true) }
                    .toMutableSet()

                VideoChannelsItem(deviceId, deviceName, channelEntities, selectedChannelsEntities, isAllChannelsSelected)
            }
    }

    private fun onChannelSelected(channel: ChannelPair): Boolean {
        val isSelected: Boolean

        // Lógica para quando já está selecionado
        if (selectedChannelPair == channel) {
            isSelected = false
            selectedChannelPair = null
        // Lógica para quando NÃO está selecionado
        } else {
            isSelected = true
            selectedChannelPair = channel
        }

        // The adapter is told about the tapped channel whether it was selected or cleared; the
        // return value tells the caller which happened.
        videoChannelsAdapter.setSelectedChannel(channel)

        updateSelectButton()

        return isSelected
    }

    override fun onExpandClicked(index: Int, shouldExpand: Boolean) {
        // Only one device row is tracked as expanded; collapsing it clears the position to null.
        videoChannelsAdapter.expandedDevicePosition = if(shouldExpand) index else null
        binding?.recyclerView?.scrollToPosition(index)
    }

    /**
     * A long press toggles the selection exactly like a click.
     */
    override fun onHoldChannel(channelPair: ChannelPair): Boolean {
        return onChannelSelected(channelPair)
    }

    override fun onClickChannel(channelPair: ChannelPair): Boolean {
        return onChannelSelected(channelPair)
    }

    override fun onUpdateSnapshotClicked(): Boolean {
        // Returns true and marks a refresh as pending only when none is already pending;
        // onSnapshotUpdated must run before the next request is allowed.
        val shouldUpdateSnapshot = !isUpdatingSnapshot
        if (shouldUpdateSnapshot) isUpdatingSnapshot = true
        return shouldUpdateSnapshot
    }

    override fun onSnapshotUpdated() {
        isUpdatingSnapshot = false
    }
}
