/*
 * Builds the PTZ panel, a ConstraintLayout that inflates its binding to hold a tab bar, a
 * ViewPager2 of seven fragments and a timeline button. setupPtzFragments fills the pages from the
 * hosting activity: it pairs each fragment with an icon tab in one list, hands the fragments to a
 * PtzPageAdapter and links tabs to pages by position. updatePresetFragmentDeleteButton finds the
 * preset page among the activity's fragments and throws if none is attached yet. setupListeners
 * forwards timeline clicks to a PtzListener.
 */
package br.com.pelretra.guardianrefactor.modules.ptz

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemPtzContainerBinding
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.OsdMenuFragment
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.PanFragment
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.PatternFragment
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.PresetFragment
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.PtzControlsFragment
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.ScanFragment
import br.com.pelretra.guardianrefactor.modules.ptz.fragments.TourFragment
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues

import com.google.android.material.tabs.TabLayoutMediator

/**
 * This class represents the PTZ screen.
 */
class PtzContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr,
) {

    /**
     * Receives the timeline button's clicks once passed to setupListeners.
     */
    interface PtzListener {
        fun onTimelineButtonPressed()
    }

    /**
     * Inflated with attachToParent true, so the layout's views become children of this container.
     */
    private val binding: ItemPtzContainerBinding =
        ItemPtzContainerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Empty until setupPtzFragments fills it; index i holds both the tab icon and the page for
     * position i, which the tab mediator relies on.
     */
    private var fragmentList: List<Pair<ImageView, Fragment>> = listOf()

    /**
     * This method sets up each PTZ feature and its layout.
     * The first screen will be the PTZ default.
     */
    fun setupPtzFragments(activity: FragmentActivity) {
        val adapter = PtzPageAdapter(activity)
        // This order fixes both tab and page order, with the controls page at position 0.
        fragmentList = listOf(
            Pair(createImageView(R.drawable.ic_ptz_menu, "CONTROLS"), PtzControlsFragment.newInstance()),
            Pair(createImageView(R.drawable.ic_ptz_preset, "PRESET"), PresetFragment.newInstance()),
            Pair(createImageView(R.drawable.ic_ptz_tour, "TOUR"), TourFragment.newInstance()),
            Pair(createImageView(R.drawable.ic_ptz_scan, "SCAN"), ScanFragment.newInstance()),
            Pair(createImageView(R.drawable.ic_ptz_pattern, "PATTERN"), PatternFragment.newInstance()),
            Pair(createImageView(R.drawable.ic_ptz_pan, "PAN"), PanFragment.newInstance()),
            Pair(createImageView(R.drawable.ic_ptz_osd, "OSD"), OsdMenuFragment.newInstance()),
        )
        adapter.fragments.addAll(fragmentList.map { it.second })

        binding.viewPagerPtzMenus.apply {
            // Equals the page count, so with at most six pages between any two, every fragment
            // stays created while another is shown.
            offscreenPageLimit = 7
            setCurrentItem(0)
            this.adapter = adapter
            // Swiping is off, so pages change only by selecting tabs.
            isUserInputEnabled = false
        }
        // Must follow the adapter assignment, since attach fails on a ViewPager2 without an
        // adapter.
        TabLayoutMediator(binding.tabLayout, binding.viewPagerPtzMenus) { tab, position ->
            tab.customView = fragmentList[position].first
        }.attach()
    }

    /**
     * This helper method finds the current activity instance of Preset feature to access
     * the action to update its UI state.
     */
    fun updatePresetFragmentDeleteButton(activity: FragmentActivity) {
        (activity.supportFragmentManager.fragments.find { fragment ->
            fragment is PresetFragment
        } as PresetFragment).updateDeleteButtonState()
    }

    private fun createImageView(@DrawableRes iconId: Int, tab: String): ImageView = ImageView(context).apply {
        setImageResource(iconId)
        // The tab shows only its icon; the content id names it (PTZ_TAB_PRESET).
        ContentDescriptionValues.setContentId(this, "PTZ_TAB", tab)
        imageTintList =
            AppCompatResources.getColorStateList(context, R.color.color_ptz_tab_layout_buttons)
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        ).apply {
            // This container needs a parent by now; each edge constraint takes the parent's layout
            // direction value as its target.
            startToStart = this@PtzContainer.parent.layoutDirection
            endToEnd = this@PtzContainer.parent.layoutDirection
            topToTop = this@PtzContainer.parent.layoutDirection
            bottomToBottom = this@PtzContainer.parent.layoutDirection
        }
    }

    /**
     * Each call replaces the previous click listener, so only the latest PtzListener is notified.
     */
    fun setupListeners(ptzListener: PtzListener) {
        binding.timelineButton.setOnClickListener {
            ptzListener.onTimelineButtonPressed()
        }
    }
}
