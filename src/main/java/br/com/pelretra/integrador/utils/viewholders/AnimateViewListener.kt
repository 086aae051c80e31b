/*
 * Runs the text swaps and follow-up animation steps for one Lottie button of an
 * AlarmControllerItemViewHolder. When an animation starts in the ACTIVE or DEACTIVATING state, the
 * listener passes a pair of the row's status texts to the holder's doTextTransition, and the
 * selected button decides which pair. When an animation ends, a looping state replays its loop
 * frame range. A DEACTIVATING run also asks the holder for the next state and writes it to the
 * holder field that matches the animation view's id. Repeat and cancel events are ignored.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.animation.Animator

import androidx.appcompat.widget.AppCompatTextView

import br.com.pelretra.guardian.R
import br.com.pelretra.integrador.utils.enums.AlarmButtonState
import br.com.pelretra.integrador.utils.enums.AlarmSelectedButton

import com.airbnb.lottie.LottieAnimationView

class AnimateViewListener(
    private val holder: AlarmControllerItemViewHolder,
    private val state: AlarmButtonState,
    private val animationView: LottieAnimationView,
    private val buttonSelected: AlarmSelectedButton
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator?) {
    }

    override fun onAnimationEnd(p0: Animator?) {
        // shouldLoop decides whether the finished animation replays between loopStartFrame and
        // loopEndFrame instead of stopping.
        if (state.shouldLoop()) {
            // Posting puts the frame range change and the replay on the view's message queue, so
            // they run after this end callback returns.
            animationView.post {
                animationView.setMinAndMaxFrame(state.loopStartFrame, state.loopEndFrame)
                animationView.playAnimation()
            }
        }

        // Only DEACTIVATING moves on to a next state here; for other states the holder's state
        // fields stay as they are.
        if (state == AlarmButtonState.DEACTIVATING) {
            val nextState = holder.goToNextState(state, animationView, buttonSelected)
            // The view id decides which of the three holder fields gets nextState; for any other
            // id the value is discarded.
            when (animationView.id) {
                R.id.activateView -> {
                    holder.activateViewState = nextState
                }
                R.id.partialView -> {
                    holder.partialViewState = nextState
                }
                R.id.deactivateView -> {
                    holder.deactivateViewState = nextState
                }
            }
        }
    }

    override fun onAnimationCancel(p0: Animator?) {
    }

    override fun onAnimationStart(p0: Animator?) {
        // Only ACTIVE and DEACTIVATING swap texts; any other state starts its animation with the
        // texts unchanged.
        when (this.state) {
            AlarmButtonState.ACTIVE -> doActiveTextTransition(buttonSelected)
            AlarmButtonState.DEACTIVATING -> doDeactivatingTextTransition(buttonSelected)
        }
    }

    private fun doDeactivatingTextTransition(buttonSelected: AlarmSelectedButton) {
        when (buttonSelected) {
            AlarmSelectedButton.ACTIVATED -> {
                holder.doTextTransition(
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.activatingText),
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.activatedText)
                )
            }
            AlarmSelectedButton.DEACTIVATED -> {
                holder.doTextTransition(
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.deactivatingText),
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.deactivatedText)
                )
            }
            AlarmSelectedButton.PARTIAL -> {
                holder.doTextTransition(
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.partialText),
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.partialActivatedText)
                )
            }
        }
    }

    /**
     * Passes each pair in the reverse order of doDeactivatingTextTransition, so ACTIVATED gives
     * activatedText first and activatingText second, and the two states mirror each other.
     */
    private fun doActiveTextTransition(buttonSelected: AlarmSelectedButton) {
        when (buttonSelected) {
            AlarmSelectedButton.ACTIVATED -> {
                holder.doTextTransition(
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.activatedText),
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.activatingText)
                )
            }
            AlarmSelectedButton.DEACTIVATED -> {
                holder.doTextTransition(
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.deactivatedText),
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.deactivatingText)
                )
            }
            AlarmSelectedButton.PARTIAL -> {
                holder.doTextTransition(
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.partialActivatedText),
                    holder.itemView.findViewById<AppCompatTextView>(br.com.pelretra.integrador.R.id.partialText)
                )
            }
        }
    }
}
