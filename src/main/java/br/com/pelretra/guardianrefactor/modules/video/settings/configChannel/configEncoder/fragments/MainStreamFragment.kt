/*
 * Shows the main-stream encoder settings of a channel and routes row taps to the hosting activity
 * with isMainStream = true. It shares the activity-scoped EncoderConfigViewModel. setupView paints
 * the rows once from channelEncoderConfig.mainStreamEncoderInfo, and an observer on
 * encoderConfigLiveData repaints them for each new config. It does not set the video row's
 * visibility or the video switch, so those keep whatever the layout declares.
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

class MainStreamFragment : Fragment() {

    /**
     * Activity-scoped, so this fragment reads the same config object that other fragments of the
     * activity observe.
     */
    private lateinit var viewModel: EncoderConfigViewModel
    private lateinit var binding: FragmentConfigEncoderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentConfigEncoderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViewModel has to run first, because the three calls after it read the lateinit
        // viewModel.
        setupViewModel()
        setupView()
        setupListeners()
        registerObservers()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(EncoderConfigViewModel::class.java)
    }

    private fun setupView() {

        // A missing config or mainStreamEncoderInfo leaves every row at its layout default until
        // LiveData emits.
        viewModel.channelEncoderConfig?.mainStreamEncoderInfo?.let { mainStreamEncoderInfo ->

            binding.textViewCompression.text =
                VideoCompression.fromValue(mainStreamEncoderInfo.compression).toString()

            binding.textViewResolution.text =
                VideoResolution.fromResolution(
                    mainStreamEncoderInfo.resWidth,
                    mainStreamEncoderInfo.resHeight
                ).toString()

            binding.textViewFrames.text = getString(R.string.fps, mainStreamEncoderInfo.fps)

            // A bitrateType of exactly 0 means constant bitrate. Any other value shows the
            // variable level built from bitrateQuality.
            binding.textViewQuality.text =
                if (mainStreamEncoderInfo.bitrateType == 0) {
                    getString(R.string.constant)
                } else {
                    getString(R.string.bitrate_variable_level, mainStreamEncoderInfo.bitrateQuality)
                }
            binding.textViewBitrate.text =
                getString(R.string.kbps, mainStreamEncoderInfo.bitrate)

            // When the main-stream caps report no audio compression, the switch is disabled and
            // its row dimmed to 0.4 alpha. With no caps at all, neither is changed.
            viewModel.channelEncoderConfig?.mainStreamEncoderCaps?.let { caps ->
                binding.audioSwitchBtn.isEnabled = caps.audioCompressions
                binding.layoutAudio.alpha = if (caps.audioCompressions) {
                    1.0f
                } else {
                    0.4f
                }
            }

            binding.audioSwitchBtn.isChecked =
                mainStreamEncoderInfo.audioEnabled
        }
    }

    private fun setupListeners() {

        // A null result, when the activity does not implement the listener, makes each click
        // handler below a silent no-op.
        val listener = activity as? EncoderConfigListener

        binding.run {
            layoutCompression.setOnClickListener {
                listener?.onCompressionClicked(isMainStream = true)

            }

            layoutResolution.setOnClickListener {
                listener?.onResolutionClicked(isMainStream = true)
            }

            layoutFrames.setOnClickListener {
                listener?.onFrameRateClicked(isMainStream = true)
            }

            layoutQuality.setOnClickListener {
                listener?.onQualityClicked(isMainStream = true)
            }

            layoutBitrate.setOnClickListener {
                listener?.onBitRateClicked(isMainStream = true)
            }

            layoutAudio.setOnClickListener {
                audioSwitchBtn.isChecked
                // Sends the state the switch shows now. Any toggle reaches the screen only through
                // a later config on encoderConfigLiveData.
                listener?.onAudioSwitchClicked(
                    actualState = audioSwitchBtn.isChecked,
                    isMainStream = true
                )
            }
        }
    }

    private fun registerObservers() {
        val binding = this.binding

        // The observer lives as long as the fragment's view, and it receives the current value as
        // soon as it is registered if one is already set.
        viewModel.encoderConfigLiveData.observe(viewLifecycleOwner) { value ->
            value.mainStreamEncoderInfo.let { mainStreamEncoderInfo ->
                binding.textViewCompression.text =
                    VideoCompression.fromValue(mainStreamEncoderInfo.compression).toString()

                binding.textViewFrames.text = getString(R.string.fps, mainStreamEncoderInfo.fps)

                // When the pair maps to UNKNOWN, only the part of its toString before the first "
                // - " is shown. If there is no separator, the whole string is kept.
                binding.textViewResolution.text =
                    if ((VideoResolution.fromResolution(
                                mainStreamEncoderInfo.resWidth,
                                mainStreamEncoderInfo.resHeight
                            )) != VideoResolution.UNKNOWN
                    ) {
                        VideoResolution.fromResolution(
                            mainStreamEncoderInfo.resWidth,
                            mainStreamEncoderInfo.resHeight
                        ).toString()

                    } else {
                        VideoResolution.fromResolution(
                            mainStreamEncoderInfo.resWidth,
                            mainStreamEncoderInfo.resHeight
                        ).toString().split(" - ").first()
                    }
                binding.textViewQuality.text =
                    if (mainStreamEncoderInfo.bitrateType == 0) {
                        getString(R.string.constant)

                    } else {
                        getString(
                            R.string.bitrate_variable_level,
                            mainStreamEncoderInfo.bitrateQuality
                        )
                    }
                binding.textViewBitrate.text =
                    getString(R.string.kbps, mainStreamEncoderInfo.bitrate)

                // The video switch is not synced here, unlike in the extra-stream screen.
                binding.audioSwitchBtn.isChecked = mainStreamEncoderInfo.audioEnabled
            }
        }
    }
}
