/*
 * Shows the extra-stream encoder settings of one channel (compression, resolution, frame rate,
 * quality, bitrate, audio and video switches) and sends taps on each row to the hosting activity.
 * The activity-scoped EncoderConfigViewModel is the shared source. setupView fills the rows once
 * from its channelEncoderConfig snapshot, and an observer on encoderConfigLiveData rewrites them
 * whenever a new config is published. Clicks change nothing here: they call EncoderConfigListener
 * with isMainStream = false, and the shown values only move when the view model publishes again.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentConfigEncoderBinding
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigListener
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigViewModel
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

class ExtraStreamFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so any fragment of the same activity gets
     * this same instance and config.
     */
    private lateinit var viewModel: EncoderConfigViewModel
    private lateinit var binding: FragmentConfigEncoderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Declares that this fragment takes part in the options menu, although no menu callbacks
        // are overridden in this class.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToParent false, because the fragment manager attaches the returned
        // root itself.
        binding = FragmentConfigEncoderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setupView and registerObservers read viewModel, and reading that lateinit
        // before setupViewModel would throw UninitializedPropertyAccessException.
        setupViewModel()
        setupView()
        setupListeners()
        registerObservers()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(EncoderConfigViewModel::class.java)
    }

    private fun setupView() {
        // If channelEncoderConfig or its extraStreamEncoderInfo is null, the whole block is
        // skipped. The rows then keep their layout defaults until the observer delivers a config.
        viewModel.channelEncoderConfig?.extraStreamEncoderInfo?.let { extraStreamEncoderInfo ->

            binding.layoutVideo.visibility = View.VISIBLE

            binding.videoSwitchBtn.isChecked = extraStreamEncoderInfo.videoEnabled

            binding.textViewCompression.text =
                VideoCompression.fromValue(extraStreamEncoderInfo.compression).toString()

            binding.textViewResolution.text =
                VideoResolution.fromResolution(
                    extraStreamEncoderInfo.resWidth,
                    extraStreamEncoderInfo.resHeight
                ).toString()

            binding.textViewFrames.text = getString(R.string.fps, extraStreamEncoderInfo.fps)

            // A bitrateType of 0 shows the constant label. Any other value, for example 1 with
            // bitrateQuality 4, formats bitrate_variable_level with 4.
            binding.textViewQuality.text =
                if (extraStreamEncoderInfo.bitrateType == 0) {
                    getString(R.string.constant)
                } else {
                    getString(R.string.bitrate_variable_level, extraStreamEncoderInfo.bitrateQuality)
                }

            binding.textViewBitrate.text =
                getString(R.string.kbps, extraStreamEncoderInfo.bitrate)

            // Caps are optional, and when they are absent the audio switch keeps its layout state.
            // When audioCompressions is false, the switch is disabled and the audio row drops to
            // 40% opacity, while its checked state is still set below.
            viewModel.channelEncoderConfig?.extraStreamEncoderCaps?.let { caps ->
                binding.audioSwitchBtn.isEnabled = caps.audioCompressions
                binding.layoutAudio.alpha = if (caps.audioCompressions) {
                    1.0f
                } else {
                    0.4f
                }
            }

            binding.audioSwitchBtn.isChecked = extraStreamEncoderInfo.audioEnabled

        }
    }

    private fun setupListeners() {
        // Resolved once. If the activity does not implement EncoderConfigListener, every click
        // below does nothing.
        val listener = activity as? EncoderConfigListener

        binding.run {
            layoutCompression.setOnClickListener {
                listener?.onCompressionClicked(isMainStream = false)
            }

            layoutResolution.setOnClickListener {
                listener?.onResolutionClicked(isMainStream = false)
            }

            layoutFrames.setOnClickListener {
                listener?.onFrameRateClicked(isMainStream = false)
            }

            layoutQuality.setOnClickListener {
                listener?.onQualityClicked(isMainStream = false)
            }

            layoutBitrate.setOnClickListener {
                listener?.onBitRateClicked(isMainStream = false)
            }

            layoutAudio.setOnClickListener {
                audioSwitchBtn.isChecked
                // Reports the switch's current checked state without toggling it, so the switch
                // only changes when the observer applies audioEnabled from a new config.
                listener?.onAudioSwitchClicked(
                    actualState = audioSwitchBtn.isChecked,
                    isMainStream = false
                )
            }

            layoutVideo.setOnClickListener {
                videoSwitchBtn.isChecked
                // Unlike the other callbacks, this one carries no stream flag.
                listener?.onVideoSwitchClicked(actualState = videoSwitchBtn.isChecked)
            }
        }

    }

    private fun registerObservers() {
        val binding = this.binding

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed. LiveData also
        // hands a new observer the latest value, which can at once replace what setupView wrote.
        // extraStreamEncoderInfo is treated as non-null here, unlike in setupView.
        viewModel.encoderConfigLiveData.observe(viewLifecycleOwner) { value ->
            value.extraStreamEncoderInfo.let { extraStreamEncoderInfo ->
                binding.textViewCompression.text =
                    VideoCompression.fromValue(extraStreamEncoderInfo.compression).toString()

                binding.textViewFrames.text = getString(R.string.fps, extraStreamEncoderInfo.fps)

                // A resolution that maps to UNKNOWN is cut to the text before the first " - " in
                // its toString, and a known one is shown whole. fromResolution is called again in
                // each branch.
                binding.textViewResolution.text =
                     if ((
                            VideoResolution.fromResolution(
                                extraStreamEncoderInfo.resWidth,
                                extraStreamEncoderInfo.resHeight
                            )
                        ) != VideoResolution.UNKNOWN) {
                        VideoResolution.fromResolution(
                            extraStreamEncoderInfo.resWidth,
                            extraStreamEncoderInfo.resHeight
                        ).toString()

                    } else {
                        VideoResolution.fromResolution(
                            extraStreamEncoderInfo.resWidth,
                            extraStreamEncoderInfo.resHeight
                        ).toString().split(" - ").first()
                    }
                binding.textViewQuality.text =
                    if (extraStreamEncoderInfo.bitrateType == 0) {
                        getString(R.string.constant)
                    } else {
                        getString(
                            R.string.bitrate_variable_level,
                            extraStreamEncoderInfo.bitrateQuality
                        )
                    }
                binding.textViewBitrate.text =
                        getString(R.string.kbps, extraStreamEncoderInfo.bitrate)
                binding.audioSwitchBtn.isChecked = extraStreamEncoderInfo.audioEnabled
                binding.videoSwitchBtn.isChecked = extraStreamEncoderInfo.videoEnabled
            }
        }
    }
}
