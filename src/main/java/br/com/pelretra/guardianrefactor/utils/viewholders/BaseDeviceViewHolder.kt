/*
 * Base RecyclerView holder for device cards that manages a group-name label in the card header.
 * The label can collapse to a fixed narrow width that shows only the group colour, or expand to
 * fit the name. setupGroupLabel must run on each bind before the label is shown or hidden. It
 * stores the colour, measures the name, sets the starting width and text colour, and builds both
 * animator sets. showGroupName and hideGroupName then only play those sets, and they do nothing
 * while the sets are still null. Subclasses supply the loading indicators and can stop the
 * animators with clearGroupNameAnimators.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.TextPaint
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemCardHeaderBinding
import br.com.pelretra.guardianrefactor.group.Group

abstract class BaseDeviceViewHolder(
    binding: ViewBinding,
    private val cardHeaderBinding: ItemCardHeaderBinding,
    private val groupNameCallback: ((Int) -> Unit)? = null
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    @Suppress("MagicNumber")
    companion object {
        /**
         * Duration in milliseconds for each width and text-colour animation.
         */
        private const val ANIMATION_DURATION = 150L
    }

    /**
     * Colour used for the label background, and as the text colour that hides the name. It keeps
     * this default until a group is set.
     */
    private var colorRes: Int = R.color.transparent
    private var showAnimatorSet: AnimatorSet? = null
    private var hideAnimatorSet: AnimatorSet? = null
    /**
     * Expanded label width in pixels, capped by the max-width dimension. While it is null,
     * setupGroupNameAnimatorsSet builds no sets.
     */
    private var groupNameSize: Int? = null

    fun showGroupName() {
        // end() jumps the opposite set to its final values first, so the two sets never drive the
        // width at the same time.
        hideAnimatorSet?.end()
        showAnimatorSet?.start()
    }

    fun hideGroupName() {
        showAnimatorSet?.end()
        // The hide set has no colour animation, so the text is matched to the background at once
        // and stays invisible while the label shrinks.
        cardHeaderBinding.groupNameLabel.setTextColor(itemView.context.getColor(colorRes))
        hideAnimatorSet?.start()
    }

    fun setupGroupLabel(group: Group?, isGroupNameVisible: Boolean) {
        with(cardHeaderBinding) {
            if (group != null) {
                colorRes = group.groupColor.colorRes
                groupNameLabel.visibility = View.VISIBLE
                groupNameLabel.text = group.name
                groupNameLabel.setBackgroundColor(itemView.context.getColor(colorRes))
                // setupGroupNameAnimatorsSet reads this measurement, so it must be taken before
                // that call.
                groupNameSize = getGroupNameTextSize(group.name)
                setupGroupNameInitialState(isGroupNameVisible)
                setupGroupNameAnimatorsSet()
                // absoluteAdapterPosition is read when the click happens, so it follows later
                // moves of the item. A null callback ignores the click.
                root.setOnClickListener {
                    groupNameCallback?.invoke(absoluteAdapterPosition)
                }
            } else {
                groupNameLabel.visibility = View.GONE
            }
        }
    }

    abstract fun hideCardLoading()
    abstract fun showCardLoading()

    /**
     * Listeners are removed before end() so that jumping to the final values does not fire their
     * end callbacks.
     */
    protected fun clearGroupNameAnimators() {
        showAnimatorSet?.removeAllListeners()
        showAnimatorSet?.end()
        hideAnimatorSet?.removeAllListeners()
        hideAnimatorSet?.end()
    }

    private fun setupGroupNameInitialState(isGroupNameVisible: Boolean) {
        with(cardHeaderBinding.groupNameLabel) {
            if (isGroupNameVisible) {
                // The label text was set to the group name just before this call, so this gives
                // the same width as groupNameSize.
                layoutParams.width = getGroupNameTextSize(text.toString())
                setTextColor(context.getColor(R.color.white))
                requestLayout()
            } else {
                // In the collapsed state the text colour equals the background, so only a coloured
                // strip shows.
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.group_name_collapsed)
                setTextColor(context.getColor(colorRes))
                requestLayout()
            }
        }
    }

    private fun setupGroupNameAnimatorsSet() {
        groupNameSize?.let { maxSize ->
            with(cardHeaderBinding.groupNameLabel) {
                val minSize = resources.getDimensionPixelSize(R.dimen.group_name_collapsed)

                // For example, with a collapsed width of 16 px and a measured width of 120 px, the
                // width grows from 16 to 120 over 150 ms.
                val showAnim = ValueAnimator.ofInt(minSize, maxSize)
                        .setDuration(ANIMATION_DURATION)

                val hideAnim = ValueAnimator.ofInt(maxSize, minSize).setDuration(ANIMATION_DURATION)

                // ObjectAnimator calls setTextColor through the "textColor" property, and
                // ArgbEvaluator blends from the group colour to white channel by channel.
                val showTextColorAnimation = ObjectAnimator.ofObject(
                    this,
                    "textColor",
                    ArgbEvaluator(),
                    context.getColor(colorRes),
                    Color.WHITE
                ).setDuration(ANIMATION_DURATION)

                showAnim.addUpdateListener {
                    // Each frame writes the new width, then requestLayout makes it take effect.
                    layoutParams.width = showAnim.animatedValue as Int
                    requestLayout()
                }
                hideAnim.addUpdateListener {
                    layoutParams.width = hideAnim.animatedValue as Int
                    requestLayout()
                }
                showAnimatorSet = AnimatorSet().apply {
                    // An interpolator set on an AnimatorSet applies to each of its child
                    // animations.
                    interpolator = AccelerateDecelerateInterpolator()
                    // The width finishes growing before the text fades to white, so the name never
                    // appears inside a label that is still narrow.
                    play(showAnim).before(showTextColorAnimation)
                }
                hideAnimatorSet = AnimatorSet().apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    play(hideAnim)
                }
            }
        }
    }

    /**
     * Measures the name in the label's font and size and adds the padding on both sides. For
     * example, 100 px of text with 8 px padding gives 116 px, reduced to the max width if that is
     * smaller.
     */
    private fun getGroupNameTextSize(groupName: String): Int {
        with(itemView) {
            val typeface =
                ResourcesCompat.getFont(context, R.font.nunito_sans_700)
            val textSize =
                resources.getDimensionPixelSize(R.dimen.group_name_text_size).toFloat()
            val paint = TextPaint().apply {
                this.typeface = typeface
                this.textSize = textSize
            }
            val padding = resources.getDimensionPixelSize(R.dimen.group_name_text_padding) * 2
            return (paint.measureText(groupName).toInt() + padding).coerceAtMost(
                resources.getDimensionPixelSize(R.dimen.group_name_max_width)
            )
        }
    }
}
