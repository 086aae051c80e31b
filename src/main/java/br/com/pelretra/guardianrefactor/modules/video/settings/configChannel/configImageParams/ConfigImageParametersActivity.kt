/*
 * Lets the user tune one channel's brightness, contrast, hue and saturation with four sliders
 * while a snapshot or live video of that channel is shown. The view model is built from the
 * channel pair in the intent extras and publishes the image config, snapshot bitmap, error
 * messages and loading flag through LiveData, which the activity observes to update its views.
 * Slider changes are sent to the view model only when a touch ends, rounded to whole numbers.
 * Playback reports its state back through updateHolderState, which switches the snapshot, progress
 * bar and refresh icon. onResume reloads the config and restarts playback, and onStop and
 * onDestroy release the view model's resources.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configImageParams

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityConfigParamsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

import com.google.android.material.slider.Slider

import kotlin.math.roundToInt

class ConfigImageParametersActivity : BaseActivity(), MessageDialog.MessageDialogListener {

    private lateinit var binding: ActivityConfigParamsBinding
    private lateinit var viewModel: ConfigImageParametersViewModel

    /**
     * setupViewModel must run first, because setupToolbar reads viewModel.channelPair and
     * setupView asks the view model for the snapshot. Observers are registered last, which is fine
     * because LiveData delivers its latest value once an observer becomes active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigParamsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupView()
        setupListeners()
        registerObservers()
    }

    /**
     * Runs every time the screen comes back to the foreground, which undoes the release done in
     * onStop. Playback forces a connection through the default and also asks for the view to be
     * updated.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getImageConfig()
        viewModel.setupConnectionObservables()
        playChannel(shouldUpdateView = true)
    }

    override fun onStop() {
        viewModel.releaseResources()
        super.onStop()
    }

    /**
     * releaseResources is called in both onStop and onDestroy, so it can run twice when the
     * activity closes.
     */
    override fun onDestroy() {
        viewModel.releaseResources()
        super.onDestroy()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[ConfigImageParametersViewModel::class.java]
        // The extra may be missing, in which case initViewModel receives null.
        viewModel.initViewModel(intent.extras?.getParcelable<ChannelPair>("SELECTED_CHANNELS"))
    }

    private fun setupView() {
        setupToolbar()
        setupLabelFormatter()
        viewModel.getSnapshot()
        setupVideoSurface()
        setIdleState()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.configParamsToolbar.toolbar)
        // The index is shown with one added, so channelIndex 2 appears in the title as channel 3.
        title = getString(R.string.channel_index, viewModel.channelPair.channelIndex + 1)
        setBackButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, but the call still returns super's result instead of consuming
        // the event.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setupLabelFormatter() {
        // Labels show the same rounding that is sent on release, so 42.6 is displayed as "43" and
        // saved as 43.
        binding.brightnessSlider.setLabelFormatter { value -> value.roundToInt().toString() }
        binding.contrastSlider.setLabelFormatter { value -> value.roundToInt().toString() }
        binding.hueSlider.setLabelFormatter { value -> value.roundToInt().toString() }
        binding.saturationSlider.setLabelFormatter { value -> value.roundToInt().toString() }
    }

    private fun setupListeners() {
        binding.restoreDefaultButton.setOnClickListener { viewModel.setDefaultImageConfig() }
        // Only the end of a drag sends a value, which gives one update per gesture instead of one
        // per step.
        binding.brightnessSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) { /* not used */ }
            override fun onStopTrackingTouch(slider: Slider) {
                viewModel.setBrightnessConfig(slider.value.roundToInt())
            }
        })
        binding.contrastSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) { /* not used */ }
            override fun onStopTrackingTouch(slider: Slider) {
                viewModel.setContrastConfig(slider.value.roundToInt())
            }
        })
        binding.hueSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) { /* not used */ }
            override fun onStopTrackingTouch(slider: Slider) {
                viewModel.setHueConfig(slider.value.roundToInt())
            }
        })
        binding.saturationSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) { /* not used */ }
            override fun onStopTrackingTouch(slider: Slider) {
                viewModel.setSaturationConfig(slider.value.roundToInt())
            }
        })
        // A manual refresh forces a reconnection and leaves shouldUpdateView at its default of
        // false.
        binding.videoView.icRefresh.setOnClickListener { playChannel(forceConnection = true) }
    }

    private fun registerObservers() {
        // Any value outside 0 to 100 is shown as 50. For example, a stored brightness of 130 puts
        // the slider in the middle.
        viewModel.imageLiveData.observe(this) { image ->
            binding.brightnessSlider.value = if(image.brightness.toFloat() in 0F..100F) image.brightness.toFloat() else 50f
            binding.contrastSlider.value = if(image.contrast.toFloat() in 0F..100F) image.contrast.toFloat() else 50f
            binding.hueSlider.value = if(image.hue.toFloat() in 0F..100F) image.hue.toFloat() else 50f
            binding.saturationSlider.value = if(image.saturation.toFloat() in 0F..100F) image.saturation.toFloat() else 50f
        }
        viewModel.snapshotLiveData.observe(this) { snapshot ->
            val snapshotIv = binding.videoView.snapshot
            // FIT_XY stretches the bitmap to fill the view and ignores its aspect ratio.
            snapshotIv.scaleType = ImageView.ScaleType.FIT_XY
            snapshotIv.setImageBitmap(snapshot)
        }
        viewModel.errorLiveData.observe(this) { errorMsgRes ->
            showErrorDialog(errorMsgRes)
        }
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog()
            else dismissLoadingDialog()
        }
    }

    private fun showErrorDialog(errorMsgRes: Int) {
        val dialog = MessageDialog.newInstance(title = R.string.default_error_title, message = errorMsgRes)
        showDialogFragment(dialog = dialog, tag = "MessageDialog")
    }

    /**
     * This is the only dialog listener here, so pressing the positive button on an error dialog
     * closes the activity.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        finish()
    }

    /**
     * Sets the starting layout: add and refresh icons hidden and the spinner showing until a state
     * callback arrives. recordingBorder is nullable, so it is only touched when it is present.
     */
    private fun setupVideoSurface() {
        binding.videoView.apply {
            icAdd.visibility = View.GONE
            icRefresh.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            videoSurface.visibility = View.VISIBLE
            recordingBorder?.visibility = View.INVISIBLE
            noRecordsLayout.visibility = View.GONE
        }
    }

    /**
     * By default a connection is forced and the view is not updated. onResume sets
     * shouldUpdateView to true.
     */
    private fun playChannel(
        forceConnection: Boolean = true,
        shouldUpdateView: Boolean = false
    ) {
        viewModel.playChannel(
            ::updateHolderState,
            binding.videoView.videoSurface,
            forceConnection,
            shouldUpdateView
        )
    }

    /**
     * NO_CAMERA and STOPPED share the stopped look, with the refresh icon showing. Any other state
     * leaves the views as they are.
     */
    fun updateHolderState(state: ChannelStateEnum) {
        when (state) {
            ChannelStateEnum.NO_CAMERA, ChannelStateEnum.STOPPED -> setStoppedState()
            ChannelStateEnum.IDLE -> setIdleState()
            ChannelStateEnum.LOADING -> setLoadingState()
            ChannelStateEnum.PLAYING -> setPlayingState()
            else -> {}
        }
    }

    private fun setIdleState() {
        binding.videoView.apply {
            snapshot.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            icRefresh.visibility = View.GONE
        }
    }

    /**
     * Hides the snapshot and clears the surface background so that video frames show through.
     */
    private fun setPlayingState() {
        binding.videoView.apply {
            snapshot.visibility = View.INVISIBLE
            progressBar.visibility = View.GONE
            videoSurface.background = AppCompatResources.getDrawable(this@ConfigImageParametersActivity, R.color.transparent)
        }
    }

    private fun setStoppedState() {
        binding.videoView.apply {
            snapshot.visibility = View.INVISIBLE
            progressBar.visibility = View.GONE
            icRefresh.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the last snapshot visible under the spinner until playback reports PLAYING.
     */
    private fun setLoadingState() {
        binding.videoView.apply {
            icRefresh.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            videoSurface.visibility = View.VISIBLE
            videoSurface.background = AppCompatResources.getDrawable(this@ConfigImageParametersActivity, R.color.transparent)
            snapshot.visibility = View.VISIBLE
        }
    }
}
