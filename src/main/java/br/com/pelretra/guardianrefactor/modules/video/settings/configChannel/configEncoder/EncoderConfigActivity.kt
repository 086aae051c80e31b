/*
 * Lets the user view and edit the encoder settings of one channel, for both its main stream and
 * its extra stream. onCreate inflates the layout, gives the view model the ChannelPair from the
 * intent extras, sets the toolbar and subscribes to the view model's LiveData. The channel-name
 * row and the two-tab pager stay hidden until the view model reports that the encoder data has
 * loaded. Each "clicked" callback reads the current caps and values from
 * viewModel.channelEncoderConfig and opens a picker dialog. The matching "saved" or "selected"
 * callback passes the choice to a view model setter, whose outcome comes back as a success or
 * error message dialog.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityConfigEncoderBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.BitrateDialog
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.BitrateQualityDialog
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.CompressionDialog
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.FrameRateDialog
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.ResolutionDialog
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.fragments.ExtraStreamFragment
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.fragments.MainStreamFragment
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SaveChangesDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.WarnDialog
import br.com.pelretra.guardianrefactor.utils.helpers.FilterParameter
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputFilter
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputFilterType
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputType
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

import com.google.android.material.tabs.TabLayoutMediator

/**
 * Acts as the hub between the stream fragments, the dialogs and the view model. Each implemented
 * listener interface supplies one group of callbacks, and every callback ends in a dialog or a
 * view model call.
 */
class EncoderConfigActivity :
    BaseActivity(),
    EncoderConfigListener,
    MessageDialog.MessageDialogListener,
    SaveChangesDialog.SaveDialogListener,
    EditTextDialog.SubmitInputListener,
    WarnDialog.SubmitInputListener {

    /**
     * Assigned in setupViewModel. Anything that reads it before that call would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: EncoderConfigViewModel
    private lateinit var binding: ActivityConfigEncoderBinding

    /**
     * The order matters: setupToolbar reads viewModel.channelPair and registerObservers reads
     * viewModel, so setupViewModel must run before both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigEncoderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        registerObservers()
    }

    /**
     * For the toolbar home item this triggers back navigation, then still falls through to super,
     * so the returned value comes from the base implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[EncoderConfigViewModel::class.java]
        // If the activity was started without extras, or without this key, initViewModel receives
        // null.
        viewModel.initViewModel(intent.extras?.getParcelable<ChannelPair>("SELECTED_CHANNELS"))
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.configEncoderToolbar.toolbar)
        setBackButton()
        // The displayed channel number is one-based. For example, channelIndex 0 formats the title
        // with 1 and channelIndex 3 with 4.
        title = getString(R.string.channel_index, viewModel.channelPair.channelIndex + 1)
    }

    /**
     * Runs only from the encoder-loaded observer, so the channel row, tabs and pager are revealed
     * only once data exists. Each emission sets the click listener again, replacing the previous
     * one.
     */
    private fun setupView() {
        with(binding) {
            layoutChannelName.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            viewPager.visibility = View.VISIBLE
            textViewChannelName.text = viewModel.channelName
        }
        binding.layoutChannelName.setOnClickListener {
            onChannelNameClicked()
        }
    }

    /**
     * Builds a fresh adapter and fragment pair every time the encoder-loaded event fires. Tab
     * titles are looked up by position in the same fragmentList that fills the adapter, so
     * position 0 is always main stream and position 1 extra stream.
     */
    private fun setupAdapter() {
        val adapter = EncoderConfigViewPagerAdapter(this)
        val fragmentList = listOf(
            Pair(getString(R.string.main_stream), MainStreamFragment()),
            Pair(getString(R.string.extra_stream), ExtraStreamFragment())
        )
        adapter.fragments.addAll(fragmentList.map { it.second })
        with(binding.viewPager) {
            this.adapter = adapter
            currentItem = 0
            // With only two pages, a limit of 1 keeps both fragments alive while the user switches
            // tabs.
            offscreenPageLimit = 1
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = fragmentList[position].first
        }.attach()
    }

    private fun registerObservers() {
        viewModel.loadingLiveData.observe(
            this,
            {
                // Only true shows the loading dialog. False, or a null emission, dismisses it.
                when (it) {
                    true -> showLoadingDialog()
                    else -> dismissLoadingDialog()
                }
            }
        )
        viewModel.getEncoderSuccessLiveData.observe(
            this,
            {
                setupView()
                setupAdapter()
                // The warning is checked after the pager is built, so it appears on top of the
                // loaded screen.
                if (viewModel.showEncoderWarn) {
                    showWarningDialog()
                }
            }
        )
        viewModel.channelNameLiveData.observe(
            this,
            {
                // The emitted value is ignored and the name is read from viewModel.channelName
                // instead.
                binding.textViewChannelName.text = viewModel.channelName
            }
        )
        viewModel.successLiveData.observe(
            this,
            {
                showConfigSuccessDialog()
            }
        )
        viewModel.errorMessageLiveData.observe(
            this,
            {
                // The emitted value is a string resource id used as the dialog message.
                showConfigErrorDialog(it)
            }
        )
    }

    // region DialogRegion
    private fun showConfigErrorDialog(error: Int) {
        val dialog = MessageDialog.newInstance(
            title = R.string.default_error_title,
            message = error
        )
        // The error dialog, the success dialog and the video-disable confirmation all use the tag
        // "MessageDialog".
        showDialogFragment(dialog, "MessageDialog")
    }

    private fun showConfigSuccessDialog() {
        val dialog = MessageDialog.newInstance(
            title = R.string.success,
            message = R.string.config_saved
        )
        showDialogFragment(dialog, "MessageDialog")
    }

    private fun showWarningDialog() {
        val dialog = WarnDialog.newInstance(
            false,
            R.string.encoder_config_warning
        )
        showDialogFragment(dialog, "WarnDialog")
    }
    // endregion

    // region DialogListenerRegion
    override fun onChannelNameClicked() {
        // Prefills the field with the current name and caps its length at the
        // channel_name_max_length integer resource. The submitted text arrives in
        // onInputSubmitted(text, id).
        val dialog = EditTextDialog.newInstance(
            title = R.string.channel_name,
            input = viewModel.channelName,
            textInputArgs = TextInputArgs(
                inputValidatorType = TextInputType.CHANNEL_NAME,
                textInputFilters = listOf(
                    TextInputFilter(
                        filterType = TextInputFilterType.LENGTH_FILTER,
                        filterParameter = FilterParameter.FilterLength(
                            resources.getInteger(R.integer.channel_name_max_length)
                        )
                    )
                )
            )
        )
        showDialogFragment(dialog, "EditTextDialog")
    }

    override fun onCompressionClicked(isMainStream: Boolean) {
        // If the encoder config has not loaded yet (null), nothing opens and the tap is silently
        // ignored. The when picks the caps list and the current value from the main or the extra
        // stream.
        viewModel.channelEncoderConfig?.let { channelConfig ->
            val (compressionArray, actualSelection) = when (isMainStream) {
                true -> Pair(
                    channelConfig.mainStreamEncoderCaps.compressions,
                    channelConfig.mainStreamEncoderInfo.compression
                )
                else -> Pair(
                    channelConfig.extraStreamEncoderCaps.compressions,
                    channelConfig.extraStreamEncoderInfo.compression
                )
            }
            // The caps list is copied into an ArrayList for the dialog, and the stored compression
            // value is mapped to a VideoCompression to mark the current choice.
            val dialog = CompressionDialog.newInstance(
                ArrayList(compressionArray),
                VideoCompression.fromValue(actualSelection),
                isMainStream
            )
            showDialogFragment(dialog, "VideoCompressionDialog")
        }
    }

    override fun onCompressionSaved(selectedCompression: VideoCompression?, isMainStream: Boolean) {
        // A null selection is dropped, so the stored compression stays as it was.
        selectedCompression?.let { compression ->
            viewModel.setCompression(compression, isMainStream)
        }
    }

    override fun onResolutionClicked(isMainStream: Boolean) {
        viewModel.channelEncoderConfig?.let { channelConfig ->
            val (resolutionArray, actualSelection) = when (isMainStream) {
                // The current resolution is not stored as an enum. It is derived from the stream's
                // width and height through VideoResolution.fromResolution.
                true -> Pair(
                    channelConfig.mainStreamEncoderCaps.resolutions,
                    VideoResolution.fromResolution(
                        channelConfig.mainStreamEncoderInfo.resWidth,
                        channelConfig.mainStreamEncoderInfo.resHeight
                    )
                )
                else -> Pair(
                    channelConfig.extraStreamEncoderCaps.resolutions,
                    VideoResolution.fromResolution(
                        channelConfig.extraStreamEncoderInfo.resWidth,
                        channelConfig.extraStreamEncoderInfo.resHeight
                    )
                )
            }
            val dialog = ResolutionDialog.newInstance(ArrayList(resolutionArray), actualSelection, isMainStream)
            showDialogFragment(dialog, "ResolutionDialog")
        }
    }

    override fun onResolutionSaved(selectedResolution: VideoResolution?, isMainStream: Boolean) {
        // As with compression, a null resolution leaves the config unchanged.
        selectedResolution?.let { resolution ->
            viewModel.setResolution(resolution, isMainStream)
        }
    }

    override fun onFrameRateClicked(isMainStream: Boolean) {
        viewModel.channelEncoderConfig?.let { channelConfig ->
            val (intArray, actualSelection) = when (isMainStream) {
                true -> Pair(
                    channelConfig.mainStreamEncoderCaps.fpsList,
                    channelConfig.mainStreamEncoderInfo.fps
                )
                else -> Pair(
                    channelConfig.extraStreamEncoderCaps.fpsList,
                    channelConfig.extraStreamEncoderInfo.fps
                )
            }
            // The fps list and the current fps are passed as stored. isMainStream is carried
            // through so the answer updates the right stream.
            val dialog = FrameRateDialog.newInstance(intArray, actualSelection, isMainStream)
            showDialogFragment(dialog, "FrameRateDialog")
        }
    }

    override fun onFrameRateSelected(selectedFrameRate: Int, isMainStream: Boolean) {
        viewModel.setFrameRate(selectedFrameRate, isMainStream)
    }

    override fun onQualityClicked(isMainStream: Boolean) {
        viewModel.channelEncoderConfig?.let { channelConfig ->
            val (qualityType, actualSelection) = when (isMainStream) {
                // The quality dialog needs both the bitrate type and the quality. Both come back
                // together in onQualitySelected.
                true -> Pair(
                    channelConfig.mainStreamEncoderInfo.bitrateType,
                    channelConfig.mainStreamEncoderInfo.bitrateQuality
                )
                else -> Pair(
                    channelConfig.extraStreamEncoderInfo.bitrateType,
                    channelConfig.extraStreamEncoderInfo.bitrateQuality
                )
            }
            val dialog = BitrateQualityDialog.newInstance(qualityType, actualSelection, isMainStream)
            showDialogFragment(dialog, "VideoQualityDialog")
        }
    }

    override fun onQualitySelected(selectedType: Int, selectedQuality: Int, isMainStream: Boolean) {
        viewModel.setBitrateQuality(selectedType, selectedQuality, isMainStream)
    }

    override fun onBitRateClicked(isMainStream: Boolean) {
        viewModel.channelEncoderConfig?.let { channelConfig ->
            val (bitrateArray, acceptedValues, actualSelection) = when (isMainStream) {
                // The second element is a two-value range [minBitrate, maxBitrate] taken from the
                // caps. For example, caps with min 32 and max 6144 give intArrayOf(32, 6144),
                // passed to the dialog together with the preset list and the current bitrate.
                true -> Triple(
                    channelConfig.mainStreamEncoderCaps.bitrateList,
                    intArrayOf(
                        channelConfig.mainStreamEncoderCaps.minBitrate,
                        channelConfig.mainStreamEncoderCaps.maxBitrate
                    ),
                    channelConfig.mainStreamEncoderInfo.bitrate
                )
                else -> Triple(
                    channelConfig.extraStreamEncoderCaps.bitrateList,
                    intArrayOf(
                        channelConfig.extraStreamEncoderCaps.minBitrate,
                        channelConfig.extraStreamEncoderCaps.maxBitrate
                    ),
                    channelConfig.extraStreamEncoderInfo.bitrate
                )
            }
            val dialog = BitrateDialog.newInstance(bitrateArray, actualSelection, acceptedValues, isMainStream)
            showDialogFragment(dialog, "BitrateDialog")
        }
    }

    override fun onBitrateSaved(selectedBitrate: Int, isMainStream: Boolean) {
        // The bitrate is passed on as received, with no null check because the value is a non-null
        // Int.
        viewModel.setBitrate(selectedBitrate, isMainStream)
    }

    // endregion

    // region SwitchListenerRegion
    override fun onVideoSwitchClicked(actualState: Boolean) {
        // When video is currently on, turning it off needs confirmation: Continue reaches
        // onSaveButtonClicked, which calls setVideoState(false), and Cancel changes nothing. When
        // video is currently off, it is turned on at once without a dialog.
        if (actualState) {
            val dialog = SaveChangesDialog.newInstance(
                title = R.string.attention,
                message = R.string.disable_video_stream_alert,
                positiveButton = R.string.continue_text,
                negativeButton = R.string.cancel
            )
            showDialogFragment(dialog, "MessageDialog")
        } else {
            viewModel.setVideoState(true)
        }
    }

    override fun onAudioSwitchClicked(actualState: Boolean, isMainStream: Boolean) {
        // The new audio state is the inverse of the reported current state. For example,
        // actualState true sends false for that stream.
        viewModel.setAudioState(!actualState, isMainStream)
    }
    // endregion

    // region DialogActionListenerRegion
    override fun messageDialogListenerOnPositiveButtonClicked() {
        // Both the success and the error message dialogs end here. The activity closes only when
        // the view model has set finishActivity; otherwise it stays open.
        if (viewModel.finishActivity) {
            finish()
        }
    }

    override fun onCancelButtonClicked() {
        // Do nothing
    }

    override fun onSaveButtonClicked() {
        // Reached only after the user confirms the video-disable dialog opened in
        // onVideoSwitchClicked.
        viewModel.setVideoState(false)
    }

    override fun onInputSubmitted(text: String, id: Int?) {
        // The id is ignored because only the channel-name dialog uses this callback here.
        viewModel.updateChannelName(text)
    }

    override fun onInputSubmitted(dontShowMessageAgain: Boolean) {
        // Only a ticked "don't show again" is stored through the view model; otherwise the warning
        // stays enabled for next time.
        if (dontShowMessageAgain) {
            viewModel.shouldNotShowEncoderConfigWarningDialog()
        }
    }
    // endregion
}
