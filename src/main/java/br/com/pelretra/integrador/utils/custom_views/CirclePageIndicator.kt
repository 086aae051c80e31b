/*
 * Draws a centred row of dots, one per page of the attached ViewPager, with the current page's dot
 * highlighted. setViewPager registers this view as the pager's page-change listener and copies the
 * pager's current item. After that, onPageSelected keeps currentPage in step and requests a
 * redraw. onDraw reads the adapter's page count on every pass, so a change in the count shows on
 * the next redraw.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

import br.com.pelretra.integrador.utils.dpToPx

/**
 * The grid pages' indicator (activity_playback): one dot per page of the ViewPager, the current
 * page's dot in selectedColor.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    var fades = true
    var selectedColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    private var viewPager: ViewPager? = null
    private var currentPage = 0
    private val radius = 4.dpToPx()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPager(viewPager: ViewPager) {
        // Detaching from the previous pager first stops an old pager from still moving currentPage
        // after the indicator is given a new one.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        currentPage = viewPager.currentItem
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is fixed at four radii (twice a dot's diameter) whatever the parent offers,
        // while the width is the spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (radius * 4).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.count ?: 0
        // Nothing is drawn with no pager, no adapter or a single page.
        if (count <= 1) return
        val spacing = radius * 3
        // Dots are three radii apart and centred as a group: with width 300 px, radius 8 px and 5
        // pages, spacing is 24, start is (300 − 96) / 2 = 102, and the centres fall at 102, 126,
        // 150, 174 and 198.
        val start = (width - spacing * (count - 1)) / 2
        for (page in 0 until count) {
            paint.color = if (page == currentPage) selectedColor else Color.GRAY
            canvas.drawCircle(start + page * spacing, height / 2f, radius, paint)
        }
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
