package br.com.pelretra.guardianrefactor.utils.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.annotation.FloatRange
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import br.com.pelretra.guardianrefactor.R

/**
 * Rotates the view with an overshoot animation, disabling clicks while it runs
 */
fun View.animateWithRotation(
    rotationValue: Float,
    duration: Long = 200,
    onAnimationEnd: () -> Unit = { }
) {
    // withLayer keeps a hardware layer only for the length of the animation.
    ViewCompat
        .animate(this)
        .setInterpolator(OvershootInterpolator())
        .setDuration(duration)
        .rotation(rotationValue)
        .withLayer()
        .setListener(object : ViewPropertyAnimatorListener {
            override fun onAnimationStart(view: View) {
                // Blocks repeated taps from starting a second rotation while this one runs.
                setClickable(false)
            }

            override fun onAnimationEnd(view: View) {
                setClickable(true)
                // The callback runs only on normal completion; a cancelled animation restores
                // clicks but skips it.
                onAnimationEnd()
            }

            override fun onAnimationCancel(view: View) {
                setClickable(true)
            }
        })
        .start()
}

/**
 * Sets view visibility with a simple alpha fade
 */
fun View.setVisibilityWithFade(
    isVisible: Boolean,
    duration: Long = 200
) {
    // Showing restarts from fully transparent so the fade-in is always visible; hiding fades from
    // the current alpha.
    alpha = if (isVisible) 0f else alpha
    // A shown view ends at 0.95, not fully opaque.
    val targetAlpha = if (isVisible) .95f else 0f

    // Make the view visible so that the fade-in can be seen
    if (isVisible) {
        visibility = View.VISIBLE
    }

    ViewCompat
        .animate(this)
        .alpha(targetAlpha)
        .setDuration(duration)
        .setListener(object : ViewPropertyAnimatorListener {
            override fun onAnimationStart(view: View) {
                // Do nothing
            }

            override fun onAnimationEnd(view: View) {
                if (isVisible.not()) {
                    // GONE is applied only after the fade-out finishes; a cancelled fade leaves
                    // the view VISIBLE.
                    this@setVisibilityWithFade.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(view: View) {
                // Do nothing.
            }
        })
        .start()
}

fun View.setVisibilityOnMotionLayout(
    shouldShow: Boolean
) {
    // The parent must be a MotionLayout, otherwise this cast throws ClassCastException.
    val motionLayout = parent as MotionLayout
    val visibility = if (shouldShow) View.VISIBLE else View.GONE

    // Every constraint set is updated so the visibility holds across all states and transitions,
    // not just the current one.
    motionLayout.constraintSetIds.forEach { setId ->
        val constraintSet = motionLayout.getConstraintSet(setId)

        constraintSet?.run {
            setVisibility(this@setVisibilityOnMotionLayout.id, visibility)
            applyTo(motionLayout)
        }
    }
}

fun View.copyToClipboard(
    copiedData: String
) {
    val context = this.context
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    clipboard.run {
        val clip = ClipData.newPlainText("CopiedData", copiedData)
        setPrimaryClip(clip)
    }

    // Android 13 and above provide visual clipboard copy feedback.
    if (Build.VERSION_CODES.S_V2 >= Build.VERSION.SDK_INT) {
        val message = context.getString(R.string.copied_content)
        context.showToast(message)
    }
}

/**
 * Updates the view's enabled state along with its alpha to visually indicate its enabled state.
 *
 * @param isEnabled A Boolean indicating whether the view should be enabled or disabled.
 * @param alpha The alpha value to be set when the view is disabled. Default is 0.5.
 */
fun View.updateAlphaEnabledState(isEnabled: Boolean, @FloatRange(0.0, 1.0) alpha: Float = 0.5f) {
    // Must be set before setDisabledAlpha, which reads isEnabled to choose the alpha.
    this.isEnabled = isEnabled
    setDisabledAlpha(alpha)
}

/**
 * Sets the alpha of a view based on its enabled state.
 *
 * This function modifies the alpha value of the view, reducing its transparency when disabled.
 * When the view is enabled, the alpha is set to 1.0 (fully opaque).
 * When the view is disabled, the alpha is set to the provided `alphaValue`.
 *
 * @param alphaValue The alpha value to be set when the view is disabled (must be between 0.0 and 1.0).
 *
 */
fun View.setDisabledAlpha(
    @FloatRange(0.0, 1.0) alphaValue: Float
) {
    val alpha = if (isEnabled) 1f else alphaValue
    this.alpha = alpha
}

/**
 * Return a default StateListDrawable, serves to provide feedback in the state of components such as buttons, check boxes, etc
 */
fun selectedStateBackground(context: Context, selectedDrawableId: Int, unselectedDrawableId: Int): StateListDrawable {

    val selectedStateDrawable = AppCompatResources.getDrawable(
        context,
        selectedDrawableId
    )

    val unselectedStateDrawable = AppCompatResources.getDrawable(
        context,
        unselectedDrawableId
    )

    val drawable = StateListDrawable()

    drawable.addState(intArrayOf(android.R.attr.state_selected), selectedStateDrawable)
    // The negated state matches whenever the view is not selected, so exactly one drawable applies
    // at a time.
    drawable.addState(intArrayOf(-android.R.attr.state_selected), unselectedStateDrawable)

    return drawable
}

fun View.hideKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}
