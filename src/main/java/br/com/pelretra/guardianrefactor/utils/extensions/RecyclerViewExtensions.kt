package br.com.pelretra.guardianrefactor.utils.extensions

import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

private const val DEFAULT_JUMP_THRESHOLD = 5
private const val DEFAULT_SPEED_FACTOR = 1F

/**
 * scroll smooth to the given item in the given direction for example to snap the first visible item to the top
 * @param position the index to which the [RecyclerView] will be scrolled
 * @param snapMode the snap mode (SNAP_TO_START the item will be at the start of the list,
 * SNAP_TO_END it will be snapped to the end of the list)
 */
fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {

  // The same snap preference is used for both axes, so this works for vertical and horizontal
  // lists alike.
  val smoothScroller = object : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = snapMode
    override fun getHorizontalSnapPreference(): Int = snapMode
    init {
      targetPosition = position
    }
  }
  // Does nothing when no layout manager is attached.
  layoutManager?.startSmoothScroll(smoothScroller)
}

/**
 * Scrolls smoothly to [position] using a custom [LinearSmoothScroller]. A [LinearLayoutManager] is required,
 * otherwise an IllegalStateException is thrown. If the first visible item is beyond [jumpThreshold],
 * the list first jumps to [jumpThreshold] and the smooth scroll starts after the next layout.
 * @param position end position. The scroller will "land" on this position
 * @param jumpThreshold position the list jumps to before scrolling smoothly when the first visible item is beyond it
 * @param speedFactor divides the scroller's time per pixel; greater values scroll faster.
 */
fun RecyclerView.quickScrollToPosition(
  position: Int = 0,
  jumpThreshold: Int = DEFAULT_JUMP_THRESHOLD,
  speedFactor: Float = DEFAULT_SPEED_FACTOR
) {
  // The jump below needs findFirstVisibleItemPosition and scrollToPositionWithOffset, which only
  // LinearLayoutManager offers.
  val manager = layoutManager as? LinearLayoutManager
    ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")

  fun RecyclerView.smoothScrollToTarget(): RecyclerView {
    val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
      init {
        targetPosition = position
      }

      override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        // A smaller time per pixel means a faster scroll: speedFactor 2 halves it and doubles the
        // speed.
        return super.calculateSpeedPerPixel(displayMetrics) / speedFactor
      }
    }
    manager.startSmoothScroll(smoothScroller)
    return this
  }

  when {
    // Far from the threshold, the list jumps first so the animation stays short. For example, with
    // the first visible item at 40 and a threshold of 5, it jumps to 5 and then animates to
    // position.
    manager.findFirstVisibleItemPosition() > jumpThreshold -> {
      manager.scrollToPositionWithOffset(jumpThreshold, 0)
      addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          view: View,
          left: Int,
          top: Int,
          right: Int,
          bottom: Int,
          oldLeft: Int,
          oldTop: Int,
          oldRight: Int,
          oldBottom: Int
        ) {
          // Removed before scrolling so it fires once; otherwise every later layout would restart
          // the scroll.
          view.removeOnLayoutChangeListener(this)
          // Runs after the jump's layout, so the scroller starts from the new item positions.
          smoothScrollToTarget()
        }
      })
    }
    else -> smoothScrollToTarget()
  }
}

/**
 * Removes the item decorators from the list.
 */
fun RecyclerView.removeDecorators() {
  if (itemDecorationCount > 0) {
    // Removing from the last index down keeps the remaining indices valid.
    for (i in itemDecorationCount - 1 downTo 0) {
      removeItemDecorationAt(i)
    }
  }
}
