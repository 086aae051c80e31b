/*
 * Shows the details of one alarm event: its sector, partition, date and time, a camera video, two
 * sensor pictures and an animated button for deactivating the alarm. The activity only forwards
 * clicks and dialog input to EventDetailsViewModel and redraws itself from the view model's
 * LiveData streams. The event arrives as an intent extra and is handed to the view model after
 * every observer is registered. The alarm button's Lottie animation and two overlapping text
 * labels are kept in step by listeners that swap the labels as each animation state starts.
 */
package br.com.pelretra.integrador.modules.eventDetails

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.utils.dialogs.EmergencyNumberDialog
import br.com.pelretra.integrador.utils.enums.AlarmButtonState
import br.com.pelretra.integrador.utils.enums.PlayType
import br.com.pelretra.integrador.utils.extensions.hide
import br.com.pelretra.integrador.utils.extensions.setVisible
import br.com.pelretra.integrador.utils.extensions.show

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_event_details.*

import java.text.SimpleDateFormat
import java.util.Locale

class EventDetailsActivity : BaseActivity(), EmergencyNumberDialog.DialogActionListener {

    /**
     * The getter always returns the fixed title, so any value assigned to this property is never
     * read back.
     */
    override var screenName: String? = null
        get() = "Detalhes do Evento"

    var viewModel: EventDetailsViewModel? = null

    /**
     * Length in milliseconds of each label fade in doTextTransition.
     */
    private val ANIMATION_DURATION = 200L
    /**
     * Also used as the fragment tag when the emergency number dialog is shown.
     */
    private val TAG = "EventDetailsActivity"

    internal val ALPHA_ENABLED = 1F
    private var ALPHA_INVISIBLE = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        // The click listeners read viewModel only when clicked, so they can be wired before
        // viewModel is assigned below.
        setupView()

        viewModel = ViewModelProviders.of(this).get(EventDetailsViewModel::class.java)
        // Observers are attached before the event is passed on, so the first values the view model
        // produces reach the screen.
        registerObservers()

        // Without a "localEvent" extra the view model's onCreate is never called, and the screen
        // keeps its layout defaults.
        intent.getParcelableExtra<LocalEvent>("localEvent")?.let {
            viewModel?.onCreate(it, intent.getBooleanExtra("fromEventList", false), this)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel?.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation always opens the dashboard explicitly and closes this screen, rather than
        // returning to whichever screen opened it.
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()

        return true
    }

    private fun setupView() {
        setTitle(getString(R.string.alert))
        showBackButton()

        playerVideoView.setOnClickListener { viewModel?.onPlayerVideoViewClicked(this) }
        playPauseButton.setOnClickListener { viewModel?.onPlayPauseButtonClicked() }
        replayButton.setOnClickListener { viewModel?.onReplayViewClicked() }

        sectorNameTextView.setOnClickListener { viewModel?.onSectorNameClicked(this) }

        callThePoliceAlarmButton.setOnClickListener { viewModel?.onCallEmergencyButtonClicked() }

        deactivateAlarmButton.setOnClickListener { viewModel?.onDeactivateAlarmButtonClicked(this) }

        // The index tells the view model which picture to reload: 0 for the first sensor picture,
        // 1 for the second.
        textRetryPicture.setOnClickListener { viewModel?.retry(0) }
        textRetryPicture2.setOnClickListener { viewModel?.retry(1) }
    }

    private fun registerObservers() {
        viewModel?.videoLiveData?.observe(this, Observer { currentVideo ->
            if (currentVideo != null) {
                // Seeking to the stored time, starting playback and showing the pause icon happen
                // only once setupCamera runs the callback.
                playerVideoView.setupCamera(currentVideo.camera, currentVideo.playType, {
                    currentVideo.time?.toLong()?.let { time ->
                        playerVideoView.playbackTime = time
                    }
                    playerVideoView.playForCurrentType()
                    setPauseIcon()
                })
                // Replay is offered only for recorded playback; a LIVE stream hides it.
                replayButton.visibility = if (currentVideo.playType != PlayType.LIVE) View.VISIBLE else View.GONE

                videoContainer.visibility = View.VISIBLE
            } else {
                videoContainer.visibility = View.GONE
            }
        })

        viewModel?.playingLiveData?.observe(this, Observer { playing ->
            if (playing == true) {
                setPauseIcon()
                // The playing flag drives both the icon and the player, so a true value shows the
                // pause icon and calls pause(false).
                playerVideoView.pause(false)
            } else {
                setPlayIcon()
                playerVideoView.pause(true)
            }
        })

        viewModel?.replayLiveData?.observe(this, Observer {
            playerVideoView.playForCurrentType()
        })

        viewModel?.localEventLiveData?.observe(this, Observer { localEvent ->
            localEvent?.let { setupWithEvent(it) }
        })

        viewModel?.showActionButtonsLiveData?.observe(this, Observer { show ->
            buttonsContainer.visibility = if (show == true) View.VISIBLE else View.GONE
        })

        viewModel?.successMessageLiveData?.observe(this, Observer { message ->
            message?.let { showMessageDialog(it, getString(R.string.success_exclamation)) }
        })

        viewModel?.errorMessageLiveData?.observe(this, Observer { message ->
            message?.let { showErrorDialog(message) }
        })

        viewModel?.loadingLiveData?.observe(this, Observer { loading ->
            if (loading == true) showLoadingDialog(true) else dismissLoadingDialog()
        })

        viewModel?.alarmStateLiveData?.observe(this, Observer { newState ->
            newState?.let {
                // Every new alarm state restarts the Lottie animation with that state's frames.
                animateView(deactivateView, it)
            }
        })

        viewModel?.sensorPictureLoadingLiveData?.observe(this, Observer {
            updatePictureLoadingVisibility(it)
        })

        viewModel?.sensorPictureErrorLiveData?.observe(this, Observer {
            updateSensorPictureError(it)
        })

        viewModel?.sensorPictureBytesLiveData?.observe(this, Observer {
            updateSensorPicture(it)
        })

        viewModel?.sensorPicture2LoadingLiveData?.observe(this, Observer {
            updatePicture2LoadingVisibility(it)
        })

        viewModel?.sensorPicture2ErrorLiveData?.observe(this, Observer {
            updateSensorPicture2Error(it)
        })

        viewModel?.sensorPicture2BytesLiveData?.observe(this, Observer {
            updateSensorPicture2(it)
        })

        viewModel?.showEmergencyNumberDialog?.observe(this, Observer {
            showEmergencyDialog()
        })

        viewModel?.openDialIntent?.observe(this, Observer {
            // The emitted value is ignored; the number is read from the view model at the moment
            // of emission.
            viewModel?.let { model ->
                openDialIntent(model.emergencyNumber)
            }
        })
    }

    private fun setPlayIcon() {
        playPauseButton.setImageDrawable(getDrawable(R.drawable.ic_play))
    }

    internal fun setPauseIcon() {
        playPauseButton.setImageDrawable(getDrawable(R.drawable.ic_pause))
    }

    private fun setupWithEvent(event: LocalEvent) {
        // The sector and partition labels are only ever made visible here, so a null field leaves
        // the label as the layout sets it.
        event.sector?.let { sector ->
            sectorNameTextView.apply {
                visibility = View.VISIBLE
                text = sector.name
            }
        }
        event.partitionCharacter?.let { partition ->
            partitionNameTextView.apply {
                visibility = View.VISIBLE
                text = getString(R.string.partition, partition)
            }
        }
        event.timestamp?.let {
            dateTextView.apply {
                visibility = View.VISIBLE
                // The day text is capitalized, so a weekday or month name in lower case starts
                // with a capital letter.
                text = SimpleDateFormat(getString(R.string.event_date_day_format), Locale.getDefault()).format(it).capitalize()
            }
            hourTextView.apply {
                visibility = View.VISIBLE
                text = SimpleDateFormat(getString(R.string.event_date_hour_format), Locale.getDefault()).format(it)
            }
        } ?: run {
            dateTextView.visibility = View.GONE
            hourTextView.visibility = View.GONE
        }

        sensorPictureTitle.text = getString(R.string.camera_name, event.sector?.name)
        // The picture area appears only when the event has an eventIndex.
        sensorPictureContainer.setVisible(event.eventIndex != null)
    }

    /**
     * Each picture has three streams (loading, error, bytes), and each handler hides the views of
     * the other two states so only one state shows at a time.
     */
    private fun updatePictureLoadingVisibility(isLoading: Boolean?) {
        if (isLoading == true) {
            sensorPictureView.hide()
            sensorPictureError.hide()
            textRetryPicture.hide()
            sensorPictureProgressBar.show()
        } else {
            sensorPictureProgressBar.hide()
        }
    }

    private fun updateSensorPictureError(errorResource: Int?) {
        if (errorResource != null) {
            sensorPictureView.hide()
            sensorPictureProgressBar.hide()
            sensorPictureError.apply {
                text = getString(errorResource)
                show()
            }
            // The retry text appears only alongside an error.
            textRetryPicture.show()
        } else {
            sensorPictureError.hide()
        }
    }

    /**
     * A null list only hides the picture and leaves the progress bar and error views as they are.
     */
    private fun updateSensorPicture(pictureBytes: List<Byte>?) {
        if (pictureBytes != null) {
            sensorPictureProgressBar.hide()
            sensorPictureError.hide()
            textRetryPicture.hide()
            setSensorPicture(pictureBytes)
            sensorPictureView.show()
        } else {
            sensorPictureView.hide()
        }
    }

    /**
     * Same state handling as the first picture, applied to the second picture's views and retry
     * text.
     */
    private fun updatePicture2LoadingVisibility(isLoading: Boolean?) {
        if (isLoading == true) {
            sensorPicture2View.hide()
            sensorPicture2Error.hide()
            textRetryPicture2.hide()
            sensorPicture2ProgressBar.show()
        } else {
            sensorPicture2ProgressBar.hide()
        }
    }

    private fun updateSensorPicture2Error(errorResource: Int?) {
        if (errorResource != null) {
            sensorPicture2View.hide()
            sensorPicture2ProgressBar.hide()
            sensorPicture2Error.apply {
                text = getString(errorResource)
                show()
            }
            textRetryPicture2.show()
        } else {
            sensorPicture2Error.hide()
        }
    }

    private fun updateSensorPicture2(pictureBytes: List<Byte>?) {
        if (pictureBytes != null) {
            sensorPicture2ProgressBar.hide()
            sensorPicture2Error.hide()
            textRetryPicture2.hide()
            setSensorPicture2(pictureBytes)
            sensorPicture2View.show()
        } else {
            sensorPicture2View.hide()
        }
    }

    private fun setSensorPicture(pictureBytes: List<Byte>) {
        // The list of bytes is copied into a ByteArray, which Glide decodes as a bitmap into
        // sensorPicture.
        Glide.with(this)
            .asBitmap()
            .load(pictureBytes.toByteArray())
            .into(sensorPicture)
    }

    private fun setSensorPicture2(pictureBytes: List<Byte>) {
        Glide.with(this)
            .asBitmap()
            .load(pictureBytes.toByteArray())
            .into(sensorPicture2)
    }

    /**
     * The deactivated label fades in while the deactivating label fades out.
     */
    internal fun showDeactivatedAlarmText() {
        doTextTransition(deactivatedText, deactivatingText)
    }

    /**
     * Reverse of showDeactivatedAlarmText: the deactivating label fades in and the deactivated
     * label fades out.
     */
    internal fun hideDeactivatedAlarmText() {
        doTextTransition(deactivatingText, deactivatedText)
    }

    /**
     * Jumps to the resting state with no animation: the deactivating label fully opaque and
     * visible, the deactivated label invisible at alpha 0.
     */
    internal fun restoreDeactivatedButton() {
        clearPreviousAnimations(deactivatedText, deactivatingText)
        deactivatingText.alpha = ALPHA_ENABLED
        deactivatedText.alpha = ALPHA_INVISIBLE
    }

    private fun doTextTransition(visibleText: TextView, invisibleText: TextView) {
        // The helper leaves the incoming label INVISIBLE and the outgoing label VISIBLE, so each
        // fade starts from a known state even when a previous transition was interrupted.
        clearPreviousAnimations(visibleText, invisibleText)

        invisibleText.animate()
            .alpha(ALPHA_INVISIBLE)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The view is hidden only after the fade completes, so it does not vanish
                    // partway through.
                    invisibleText.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                    // A cancelled fade-out is snapped straight to transparent.
                    invisibleText.alpha = ALPHA_INVISIBLE
                }
            })

        // Alpha is forced to 0 first so the fade always runs the full range, 0 to 1.
        visibleText.setAlpha(ALPHA_INVISIBLE)
        visibleText.animate().alpha(ALPHA_ENABLED)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The label becomes VISIBLE when its fade-in starts, while its alpha is still
                    // 0.
                    visibleText.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {
                    visibleText.alpha = ALPHA_ENABLED
                }
            })
    }

    /**
     * Stops running fades on both views and sets their visibility: the first to INVISIBLE, the
     * second to VISIBLE.
     */
    private fun clearPreviousAnimations(firstView: View, secondView: View) {
        firstView.animate().cancel()
        secondView.animate().cancel()
        firstView.visibility = View.INVISIBLE
        secondView.visibility = View.VISIBLE
    }

    private fun showEmergencyDialog() {
        EmergencyNumberDialog().show(supportFragmentManager, TAG)
    }

    private fun openDialIntent(emergencyNumber: String) {
        val dialIntent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // Uri.encode escapes characters such as '#' so they survive in the tel: URI.
        dialIntent.data = Uri.parse("tel:".plus(Uri.encode(emergencyNumber)))
        ContextCompat.startActivity(this, dialIntent, null)
    }

    private fun animateView(animationView: LottieAnimationView?, state: AlarmButtonState) {
        // Old listeners are removed first, so callbacks from a previous state cannot start its
        // loop or swap the labels after a new state has begun.
        animationView?.removeAllAnimatorListeners()

        animationView?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (state.shouldLoop()) {
                    // The loop is restarted in a posted message, not inside the end callback; each
                    // looping pass ends and reaches this point again, so it repeats until a new
                    // state replaces the listener.
                    animationView.post {
                        animationView.setMinAndMaxFrame(state.getLoopStartFrame(), state.getLoopEndFrame())
                        animationView.playAnimation()
                    }
                }

                if (state == AlarmButtonState.DEACTIVATING) {
                    // The view model is told each time a DEACTIVATING pass finishes.
                    viewModel?.onAnimationEnd()
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                when (state) {
                    // The label swap is timed to the start of the animation: ACTIVE fades in the
                    // deactivated text, DEACTIVATING fades it out, and any other state resets both
                    // labels at once.
                    AlarmButtonState.ACTIVE -> showDeactivatedAlarmText()
                    AlarmButtonState.DEACTIVATING -> hideDeactivatedAlarmText()
                    else -> restoreDeactivatedButton()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })

        // The first pass plays the state's start to end frames; only later passes use the loop
        // range.
        animationView?.setMinAndMaxFrame(state.getStartFrame(), state.getEndFrame())
        animationView?.playAnimation()
    }

    override fun onDialogConfirm(text: String) {
        // The number typed into the emergency number dialog goes straight to the view model.
        viewModel?.updateEmergencyNumber(text)
    }
}
