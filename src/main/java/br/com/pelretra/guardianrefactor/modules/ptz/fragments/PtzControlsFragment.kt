/*
 * Turns joystick, arrow, slider and button input into pan-tilt-zoom calls on a PlaybackViewModel
 * shared with the hosting activity. onCreateView inflates the binding and fetches the view model,
 * then wires every listener, so both lateinit fields must be set before any listener can run. The
 * zoom, focus and iris sliders act as spring-return controls: reaching either end sends a stop and
 * then a direction command, and letting go sends a stop and animates the thumb back to the middle.
 * Movement speed is held only as the text of currentSpeedTextView and is parsed on each joystick
 * or arrow call. A text watcher keeps the speed buttons within speedPtz.
 */
package br.com.pelretra.guardianrefactor.modules.ptz.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentPtzControlsBinding
import br.com.pelretra.guardianrefactor.modules.ptz.JoystickView
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel
import br.com.pelretra.guardianrefactor.utils.enums.GuardianSeekBarProgress

class PtzControlsFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentPtzControlsBinding

    /**
     * Scoped to the activity, so every fragment that asks the same activity's provider for
     * PlaybackViewModel gets this instance.
     */
    private lateinit var viewModel: PlaybackViewModel

    /**
     * Inclusive speed bounds: first is the minimum (1) and second the maximum (8), checked by the
     * text watcher in setupListeners.
     */
    private val speedPtz = Pair(1,8)

    /**
     * The speed lives only in the view text; toInt throws NumberFormatException if the text is not
     * a whole number, such as an empty string.
     */
    private fun getSpeedAsInt(): Int {
        return binding.currentSpeedTextView.text.toString().toInt()
    }

    companion object {
        fun newInstance() = PtzControlsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment system adds the returned root to the
        // container itself.
        binding = FragmentPtzControlsBinding.inflate(layoutInflater, container, false)

        // requireActivity throws if the fragment is not attached, which cannot happen inside
        // onCreateView.
        viewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)

        // Runs after both fields are assigned, since the listener bodies read binding and
        // viewModel.
        setupListeners()
        setupSliderZoom()
        setupSliderFocus()
        setupSliderIris()

        return binding.root
    }

    private fun setupSliderZoom(){
        with(binding.sliderZoom.seekBar){

            // A thumbOffset of 0 lets the thumb extend no further than the ends of the track.
            this.thumb = AppCompatResources.getDrawable(context, R.drawable.thumb_zoom)
            this.thumbOffset = 0
            this.setOnSeekBarChangeListener(object: android.widget.SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                     seekBar?.let {
                        // Only the exact END and START values send commands; stop goes out first
                        // so that a command still running is ended before the new direction
                        // starts.
                        when (progress) {
                            GuardianSeekBarProgress.END.progress -> {
                                viewModel.ptzHandleZoomSlider(PtzCommand.CONTROLS_STOP)
                                viewModel.ptzHandleZoomSlider(PtzCommand.IN)
                            }
                            GuardianSeekBarProgress.START.progress -> {
                                viewModel.ptzHandleZoomSlider(PtzCommand.CONTROLS_STOP)
                                viewModel.ptzHandleZoomSlider(PtzCommand.OUT)
                            }
                            else -> {
                                // Every value between the ends sends nothing, including the values
                                // passed through while the release animation runs back to MIDDLE.
                                it.isEnabled = true
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                    // Releasing anywhere always sends stop, even if an end was never reached and
                    // no command was started.
                    viewModel.ptzHandleZoomSlider(PtzCommand.CONTROLS_STOP)
                   // Animates the "progress" property through setProgress over 100 ms, so the
                   // slider springs back to MIDDLE and is ready for the next push.
                   ObjectAnimator.ofInt(seekBar, "progress", GuardianSeekBarProgress.MIDDLE.progress)
                        .setDuration(100)
                        .start()

                }
            })
        }
    }

    private fun setupSliderFocus(){
        with(binding.sliderFocus.seekBar){

            this.thumb = AppCompatResources.getDrawable(context, R.drawable.thumb_focus)
            this.thumbOffset = 0
            this.setOnSeekBarChangeListener(object: android.widget.SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                    seekBar?.let {
                        // Same spring-return scheme as zoom, with ADD at END and DEC at START.
                        when (progress) {
                            GuardianSeekBarProgress.END.progress -> {
                                viewModel.ptzHandleFocusSlider(PtzCommand.CONTROLS_STOP)
                                viewModel.ptzHandleFocusSlider(PtzCommand.ADD)
                            }
                            GuardianSeekBarProgress.START.progress -> {
                                viewModel.ptzHandleFocusSlider(PtzCommand.CONTROLS_STOP)
                                viewModel.ptzHandleFocusSlider(PtzCommand.DEC)
                            }
                            else -> {
                                it.isEnabled = true
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                    viewModel.ptzHandleFocusSlider(PtzCommand.CONTROLS_STOP)
                    ObjectAnimator.ofInt(seekBar, "progress", GuardianSeekBarProgress.MIDDLE.progress)
                        .setDuration(100)
                        .start()


                }
            })
        }
    }

    private fun setupSliderIris(){
        with(binding.sliderIris.seekBar){

            this.thumb = AppCompatResources.getDrawable(context, R.drawable.thumb_iris)
            this.thumbOffset = 0
            this.setOnSeekBarChangeListener(object: android.widget.SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                    seekBar?.let {
                        // Same as focus, but routed to the iris handler.
                        when (progress) {
                            GuardianSeekBarProgress.END.progress -> {
                                viewModel.ptzHandleIrisSlider(PtzCommand.CONTROLS_STOP)
                                viewModel.ptzHandleIrisSlider(PtzCommand.ADD)
                            }
                            GuardianSeekBarProgress.START.progress -> {
                                viewModel.ptzHandleIrisSlider(PtzCommand.CONTROLS_STOP)
                                viewModel.ptzHandleIrisSlider(PtzCommand.DEC)
                            }
                            else -> {
                                it.isEnabled = true
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                    viewModel.ptzHandleIrisSlider(PtzCommand.CONTROLS_STOP)
                    ObjectAnimator.ofInt(seekBar, "progress", GuardianSeekBarProgress.MIDDLE.progress)
                        .setDuration(100)
                        .start()

                }
            })
        }
    }

    private fun setupListeners(){

        binding.joystick.setOnJostickMovedListener(object : JoystickView.JoystickMovedListener{
            // x and y only count at exactly -10 or 10; any other value adds no bit for that axis.
            override fun onMoved(x: Int, y: Int) {

                // Direction bits: 1 = up, 2 = down, 4 = right, 8 = left
                var command = 0b0000000


                // Example: x = 10 and y = -10 gives (1 shl 2) or (1 shl 0) = 5, meaning right and
                // up; x = -10 and y = 10 gives 8 or 2 = 10.
                when(x){
                    -10 -> { command = command or (0b00001 shl 3)}
                    10 -> { command = command or (0b00001 shl 2)}
                }



                when(y){
                    -10 -> { command = command or (0b00001 shl 0)}
                    10 -> { command = command or (0b00001 shl 1)}
                }

                // Sent on every move event with the current speed, even when command is 0 because
                // neither axis is at its limit.
                viewModel.movePtz(command, getSpeedAsInt())
            }

            // Releasing the joystick always ends movement, whatever command was last sent.
            override fun onReleased() {
                viewModel.stopMovePtz()
            }

        })

        binding.ptzArrowTop.setOnClickListener {
            // Arrow clicks send a named direction and the current speed through a separate handler
            // instead of the joystick bitmask.
            viewModel.ptzHandleJoystickArrows(PtzCommand.UP, getSpeedAsInt())
        }

        binding.ptzArrowDown.setOnClickListener {
            viewModel.ptzHandleJoystickArrows(PtzCommand.DOWN, getSpeedAsInt())
        }

        binding.ptzArrowRight.setOnClickListener {
            viewModel.ptzHandleJoystickArrows(PtzCommand.RIGHT, getSpeedAsInt())
        }

        binding.ptzArrowLeft.setOnClickListener {
            viewModel.ptzHandleJoystickArrows(PtzCommand.LEFT, getSpeedAsInt())
        }

        binding.sliderZoom.minusButton.setOnClickListener {
            // Buttons send a single command through the button handler with no stop before it,
            // unlike the sliders.
            viewModel.ptzHandleZoomButton(PtzCommand.OUT)
        }

        binding.sliderZoom.plusButton.setOnClickListener {
            viewModel.ptzHandleZoomButton(PtzCommand.IN)
        }
        binding.sliderFocus.minusButton.setOnClickListener {
            viewModel.ptzHandleFocusButton(PtzCommand.DEC)
        }

        binding.sliderFocus.plusButton.setOnClickListener {
            viewModel.ptzHandleFocusButton(PtzCommand.ADD)
        }
        binding.sliderIris.minusButton.setOnClickListener {
            viewModel.ptzHandleIrisButton(PtzCommand.DEC)
        }

        binding.sliderIris.plusButton.setOnClickListener {
            viewModel.ptzHandleIrisButton(PtzCommand.ADD)
        }

        binding.speedMinusButton.setOnClickListener {
            // The buttons change the speed only by rewriting the text, which triggers the watcher
            // below to re-check both bounds.
            if (binding.speedMinusButton.isEnabled)
                binding.currentSpeedTextView.text = (getSpeedAsInt()-1).toString()
        }

        binding.speedPlusButton.setOnClickListener {
            if(binding.speedPlusButton.isEnabled)
                binding.currentSpeedTextView.text = (getSpeedAsInt()+1).toString()
        }
        // The enabled state follows the text only after its first change; before that it is
        // whatever the layout sets.
        binding.currentSpeedTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Example: text "8" gives 8 < 8 false, so plus is disabled and dimmed to 0.24,
                // while minus stays enabled because 8 > 1.
                binding.speedPlusButton.isEnabled =  getSpeedAsInt() < speedPtz.second
                binding.speedPlusButton.alpha = if(binding.speedPlusButton.isEnabled){
                    1f
                }else{
                    .24f
                }

                // At "1" minus is disabled, so a click cannot take the speed below speedPtz.first.
                binding.speedMinusButton.isEnabled =  getSpeedAsInt() > speedPtz.first
                binding.speedMinusButton.alpha = if(!binding.speedMinusButton.isEnabled){
                    .24f
                }else{
                    1f
                }

            }
        })
    }



}
