/*
 * Shows video channels grouped by device and reports the user's pick to the hosting activity
 * through SelectChannelListener, either as one channel at a time or as a multi-selection confirmed
 * with a toolbar button. newInstance packs the channel list, the selection mode and an optional
 * position into the arguments bundle, and setLocalValues reads them back when the view is created.
 * The adapter calls back through ChannelsListInterface for taps, long presses, expansion and
 * snapshot requests. The shared selectedChannels set decides what a tap does and whether the
 * select button is enabled, and it is written back into the arguments so it survives recreation.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentSelectChannelBinding
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.adapters.DevicesListAdapter
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelListItem
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.extensions.smoothSnapToPosition
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import com.google.android.material.button.MaterialButton

class SelectChannelsDialog :
    AppCompatDialogFragment(),
    ChannelsListInterface {
    private lateinit var binding: FragmentSelectChannelBinding
    private lateinit var channelsAdapter: DevicesListAdapter
    /**
     * Resolved from the hosting activity on first use; it is null when the activity does not
     * implement the interface, and every ?. call on it is then skipped.
     */
    private val listener by lazy { activity as? SelectChannelListener }
    /**
     * A set, so a channel pair is never counted twice; its emptiness decides both tap behaviour
     * and the select button state.
     */
    private var selectedChannels = mutableSetOf<ChannelPair>()
    private var visibleDevices = mutableSetOf<String>()
    private var isSingleSelection = false
    private var channels: List<ChannelListItem> = listOf()
    private var selectButton: MaterialButton? = null
    /**
     * Set by onUpdateSnapshotClicked and cleared by onSnapshotUpdated, so a second snapshot
     * request is refused while one is pending.
     */
    private var isUpdatingSnapshot = false
    /**
     * Passed through unchanged to the listener; it stays null when newInstance got no position,
     * because the key is then absent.
     */
    private var position: Int? = null

    private val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Portrait uses the full-screen style and landscape the alert dialog style; the choice is
        // made once, at creation.
        setStyle(STYLE_NORMAL, if (!isLandscape) R.style.FullScreenDialog else R.style.AlertDialogTheme)
    }

    override fun onDestroy() {
        // The adapter holds this fragment as its listener, so it is detached from the RecyclerView
        // here.
        binding.channelsList.adapter = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSelectChannelBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: the button, toolbar and adapter setup all read the fields it fills.
        setLocalValues()
        setupSelectButton()
        setupToolbar()
        setupAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored in arguments rather than outState, so after recreation setLocalValues reads them
        // from the same bundle as the creation arguments.
        arguments?.putParcelableArrayList(SELECTED_CHANNELS, ArrayList(selectedChannels))
        arguments?.putStringArrayList(VISIBLE_DEVICES, ArrayList(visibleDevices))
    }

    // Keeps the list only if every element is of type T, otherwise yields an empty list
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> List<*>.asListOfType(): List<T> =
        if (all { it is T }) this as List<T> else listOf()

    /**
     * A missing key, or a list with any element of the wrong type, yields an empty collection. On
     * first opening SELECTED_CHANNELS is absent, so the selection starts empty; the mode defaults
     * to false and position stays null.
     */
    private fun setLocalValues() {
        selectedChannels =
            ((arguments?.get(SELECTED_CHANNELS) as? List<*>) ?: listOf<Any>())
                .asListOfType<ChannelPair>()
                .toMutableSet()
        visibleDevices =
            ((arguments?.get(VISIBLE_DEVICES) as? List<*>) ?: listOf<Any>())
                .asListOfType<String>()
                .toMutableSet()
        channels = ((arguments?.get(CHANNELS) as? List<*>) ?: listOf<Any>()).asListOfType<ChannelListItem>()
        isSingleSelection = (arguments?.get(IS_SINGLE_SELECTION) as? Boolean) ?: false
        position = (arguments?.get(POSITION) as? Int)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    private fun setupSelectButton() {
        // Single-selection mode has no select button, because a tap picks the channel and closes
        // the dialog.
        if (isSingleSelection) return
        binding.selectChannelToolbar.inflateMenu(R.menu.menu_save)
        // If the menu item has no MaterialButton action view, selectButton stays null and the
        // later calls do nothing.
        selectButton = binding.selectChannelToolbar.menu?.findItem(R.id.save)?.actionView as? MaterialButton
        selectButton?.text = getString(R.string.select)
        selectButton?.setOnClickListener {
            listener?.onChannelsSelected(channels = selectedChannels.toList(), position = position)
            dismiss()
        }
        updateSelectButton()
    }

    private fun updateSelectButton() {
        // Enabled only while at least one channel is selected.
        selectButton?.updateAlphaEnabledState(selectedChannels.isNotEmpty())
    }

    private fun setupToolbar() {
        binding.selectChannelToolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    private fun setupAdapter() {
        // Maps each device id to its channel items; groupBy keeps the order in which devices first
        // appear.
        val devices =
            channels
                .groupBy { it.channelPair.deviceId }
        channelsAdapter =
            DevicesListAdapter(
                items = devices,
                isSingleSelection = isSingleSelection,
                listener = this,
            )
        binding.channelsList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = channelsAdapter
            itemAnimator = null
        }
    }

    override fun onExpandClicked(
        index: Int,
        shouldExpand: Boolean,
    ) {
        channelsAdapter.handleExpansion(index, shouldExpand)
        if (shouldExpand) {
            // Expanding snaps the row into place, while collapsing only scrolls back to it.
            binding.channelsList.smoothSnapToPosition(index)
        } else {
            binding.channelsList.smoothScrollToPosition(index)
        }
    }

    /**
     * With nothing selected, a tap in multi-selection mode acts as a single pick and sends
     * [channel]. Once a long press has started a selection, taps toggle channels instead. The
     * result is false after dismissal, otherwise whether the channel is now selected.
     */
    override fun onClickChannel(channel: ChannelPair): Boolean =
        if (selectedChannels.isEmpty() || isSingleSelection) {
            listener?.onChannelsSelected(listOf(channel), position)
            dismiss()
            false
        } else {
            onChannelSelected(channel)
        }

    /**
     * In multi-selection mode a long press always toggles the channel, which is how a selection
     * begins.
     */
    override fun onHoldChannel(channel: ChannelPair): Boolean =
        if (isSingleSelection) {
            listener?.onChannelsSelected(listOf(channel), position)
            dismiss()
            false
        } else {
            onChannelSelected(channel)
        }

    /**
     * Returns whether the channel ends up selected: a contained channel is removed, giving !true =
     * false; a new one is added, giving true.
     */
    private fun onChannelSelected(channel: ChannelPair): Boolean {
        val selected =
            if (selectedChannels.contains(channel)) {
                !selectedChannels.remove(channel)
            } else {
                selectedChannels.add(channel)
            }
        updateSelectButton()
        return selected
    }

    /**
     * True tells the caller it may start an update; false means one is already running.
     */
    override fun onUpdateSnapshotClicked(): Boolean {
        if (isUpdatingSnapshot) {
            return false
        }
        isUpdatingSnapshot = true
        return true
    }

    override fun onSnapshotUpdated() {
        isUpdatingSnapshot = false
    }

    interface SelectChannelListener {
        fun onChannelsSelected(
            channels: List<ChannelPair>,
            position: Int? = null,
        )

        fun onDismiss()
    }

    companion object {
        private const val SELECTED_CHANNELS: String = "SELECTED_CHANNELS"
        private const val VISIBLE_DEVICES: String = "VISIBLE_DEVICES"
        private const val IS_SINGLE_SELECTION: String = "IS_SINGLE_SELECTION"
        private const val CHANNELS: String = "CHANNELS"
        private const val POSITION: String = "POSITION"

        const val TAG: String = "SELECT_CHANNEL_DIALOG"

        /**
         * In single-selection mode channelsToHide is ignored and every channel of every device is
         * listed.
         */
        fun newInstance(
            isSingleSelection: Boolean,
            channelsToHide: List<ChannelPair>? = null,
            position: Int? = null,
        ): SelectChannelsDialog {
            return Bundle().apply {
                putParcelableArrayList(
                    CHANNELS,
                    if (isSingleSelection) getChannels() else getChannels(channelsToHide ?: listOf()),
                )
                putBoolean(IS_SINGLE_SELECTION, isSingleSelection)
                position?.let { putInt(POSITION, it) }
            }.let {
                return@let SelectChannelsDialog().apply {
                    arguments = it
                }
            }
        }

        /**
         * One item per channel of each video device, keyed by the device serial and the channel
         * index.
         */
        private fun getChannels() =
            arrayListOf<ChannelListItem>().apply {
                VideoManager.getVideoDevices().map { it.getVideoDeviceModel }
                    .flatMap { device ->
                        device.channels.map { channel ->
                            ChannelListItem(ChannelPair(device.serial, channel.index))
                        }
                    }.let { addAll(it) }
            }

        private fun getChannels(channelsToHide: List<ChannelPair>) =
            arrayListOf<ChannelListItem>().apply {
                // Builds deviceId → hidden channel indexes. Inside apply, this[...] looks up that
                // map, while addAll resolves to the outer ArrayList.
                channelsToHide
                    .groupBy { it.deviceId }
                    .mapValues { it.value.map { value -> value.channelIndex } }
                    .apply {
                        VideoManager.getVideoDevices().forEach {
                            val hiddenChannelIndexes = this[it.getDeviceId] ?: listOf()
                            // For example, a device with channels 0, 1 and 2, with (dev, 1)
                            // hidden, yields items (dev, 0) and (dev, 2); a device with nothing
                            // hidden keeps all its channels.
                            val visibleChannelsIndexes = it.getChannels.map { channel -> channel.index }.minus(hiddenChannelIndexes.toSet())
                            visibleChannelsIndexes.map { channelIndex -> ChannelPair(it.getDeviceId, channelIndex) }
                                .let { result -> addAll(result.map { channelPair -> ChannelListItem(channelPair) }) }
                        }
                    }
            }
    }
}
