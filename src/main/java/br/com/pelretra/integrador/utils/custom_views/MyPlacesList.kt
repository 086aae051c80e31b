/*
 * Shows up to two places from a list plus a see-more row, lets a host react to clicks, and
 * highlights one row. The layout is inflated in init, and both property setters then look up those
 * rows with findViewById, skipping any row that is absent. Assigning places decides which rows are
 * visible and fills in their names. Assigning listener wires the row clicks, which read places at
 * click time, so the two setters can run in either order. setSelectedPosition always clears every
 * row's color before tinting the chosen one.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place

class MyPlacesList(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each assignment reinstalls the three row click handlers; they call whatever listener is
     * current when tapped, so assigning null silences them without removing them.
     */
    var listener: MyPlacesListListener? = null
        set(value) {
            field = value
            findViewById<LinearLayout?>(R.id.firstPlaceLayout)?.setOnClickListener {
                places.firstOrNull()?.apply {
                    listener?.onPlaceClicked(this)
                }
            }

            findViewById<LinearLayout?>(R.id.secondPlaceLayout)?.setOnClickListener {
                places.getOrNull(1)?.apply {
                    listener?.onPlaceClicked(this)
                }
            }

            findViewById<LinearLayout?>(R.id.seeMoreLayout)?.setOnClickListener {
                listener?.onSeeMoreClicked()
            }
        }

    /**
     * The initializer sets the backing field directly, so the setter's visibility logic runs only
     * on a later assignment. Example: five places show both rows, named from indices 0 and 1, plus
     * see-more; the other three are reachable only through onSeeMoreClicked.
     */
    var places = ArrayList<Place>()
        set(value) {
            field = value
            when (field.size) {
                0 -> {
                    findViewById<LinearLayout?>(R.id.firstPlaceLayout)?.visibility = View.GONE
                    findViewById<LinearLayout?>(R.id.secondPlaceLayout)?.visibility = View.GONE
                    findViewById<LinearLayout?>(R.id.seeMoreLayout)?.visibility = View.GONE
                }
                1 -> {
                    findViewById<LinearLayout?>(R.id.firstPlaceLayout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout?>(R.id.secondPlaceLayout)?.visibility = View.GONE
                    findViewById<LinearLayout?>(R.id.seeMoreLayout)?.visibility = View.GONE
                    findViewById<TextView?>(R.id.firstPlaceTextView)?.text = field.firstOrNull()?.name
                }
                2 -> {
                    findViewById<LinearLayout?>(R.id.firstPlaceLayout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout?>(R.id.secondPlaceLayout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout?>(R.id.seeMoreLayout)?.visibility = View.GONE
                    findViewById<TextView?>(R.id.firstPlaceTextView)?.text = field.firstOrNull()?.name
                    findViewById<TextView?>(R.id.secondPlaceTextView)?.text = field.getOrNull(1)?.name
                }
                else -> {
                    findViewById<LinearLayout?>(R.id.firstPlaceLayout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout?>(R.id.secondPlaceLayout)?.visibility = View.VISIBLE
                    findViewById<LinearLayout?>(R.id.seeMoreLayout)?.visibility = View.VISIBLE
                    findViewById<TextView?>(R.id.firstPlaceTextView)?.text = field.firstOrNull()?.name
                    findViewById<TextView?>(R.id.secondPlaceTextView)?.text = field.getOrNull(1)?.name
                }
            }
        }

    constructor(
        context: Context
    ) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    init {
        setupView()
    }

    /**
     * Positions 0 and 1 tint the mark and name of that row, and 2 tints the see-more text; any
     * other value, such as -1, leaves everything in the dark cleared color.
     */
    fun setSelectedPosition(position: Int) {

        clearSelection()

        val color = ContextCompat.getColor(context, R.color.colorPrimary)

        when (position) {
            0 -> {
                findViewById<TextView?>(R.id.firstPlaceMarkTextView)?.setTextColor(color)
                findViewById<TextView?>(R.id.firstPlaceTextView)?.setTextColor(color)
            }
            1 -> {
                findViewById<TextView?>(R.id.secondPlaceMarkTextView)?.setTextColor(color)
                findViewById<TextView?>(R.id.secondPlaceTextView)?.setTextColor(color)
            }
            2 -> findViewById<TextView?>(R.id.seeMoreTextView)?.setTextColor(color)
        }
    }

    fun clearSelection() {
        val color = ContextCompat.getColor(context, R.color.darkTextColor)
        findViewById<TextView?>(R.id.firstPlaceMarkTextView)?.setTextColor(color)
        findViewById<TextView?>(R.id.firstPlaceTextView)?.setTextColor(color)
        findViewById<TextView?>(R.id.secondPlaceMarkTextView)?.setTextColor(color)
        findViewById<TextView?>(R.id.secondPlaceTextView)?.setTextColor(color)
        findViewById<TextView?>(R.id.seeMoreTextView)?.setTextColor(color)
    }

    private fun setupView() {
        // attachToRoot is true so the rows become children of this view, which the findViewById
        // lookups in the setters rely on; this must run in init before any property is assigned.
        LayoutInflater.from(context).inflate(R.layout.view_my_places_list, this, true)

        if (this.isInEditMode) {
            return
        }
    }

}
