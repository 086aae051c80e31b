/*
 * Hosts a two-tab pager for a place, with devices at position 0 and events at position 1. It
 * passes the host's FAB clicks and place changes on to each child fragment that implements the
 * matching listener. Page selection goes to PlaceViewModel, whose LiveData shows the FAB only on
 * position 0. The view model must be fetched before the view is set up.
 */
package br.com.pelretra.integrador.modules.place

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.devices.DevicesFragment
import br.com.pelretra.integrador.modules.events.EventsFragment
import br.com.pelretra.integrador.utils.adapters.ViewPagerAdapter
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.helpers.ViewHelper
import br.com.pelretra.integrador.utils.listeneres.CollapseEnabledListener
import br.com.pelretra.integrador.utils.listeneres.DashboardControlsVisibilityListener
import br.com.pelretra.integrador.utils.listeneres.DevicesListener
import br.com.pelretra.integrador.utils.listeneres.FabClickListener
import br.com.pelretra.integrador.utils.listeneres.PlaceChangedListener
import br.com.pelretra.integrador.utils.listeneres.SnackbarActionListener
import br.com.pelretra.integrador.utils.listeneres.TabSelectedListener
import kotlinx.android.synthetic.main.fragment_place.*

class PlaceFragment: Fragment(), FabClickListener, PlaceChangedListener,
    SnackbarActionListener {
    // This can be set before the pager exists. In that case showEventsFragment does nothing and
    // the flag stays true, so setupView applies it once the adapter is attached.
    var shouldShowEventsFragment: Boolean = false
        set(value) {
            field = value
            if (value) showEventsFragment()
        }
    var viewModel: PlaceViewModel? = null
    var collapseEnabledListener: CollapseEnabledListener? = null
    private var fragments: List<Pair<Int, Fragment>> = listOf()
    private var pagerAdapter: ViewPagerAdapter? = null
    var devicesListener: DevicesListener? = null
    var dashboardControlsVisibilityListener: DashboardControlsVisibilityListener? = null

    // True only when the pager's adapter reports at least two pages. A missing view or adapter
    // counts as zero pages, which makes this false.
    private val isViewPagerSetUp get() =
        ((getView()?.findViewById(R.id.viewPager) as? ViewPager)
            ?.adapter
            ?.count ?: 0) >= 2

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_place, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fetched first because setupView and registerObservers both read viewModel and would skip
        // their work while it is null.
        viewModel = ViewModelProviders.of(this).get(PlaceViewModel::class.java)
        setupView()
        registerObservers()
    }


    private fun setupView() {
        tabLayout.setupWithViewPager(viewPager)

        // The adapter is built only when both activity and context exist. Otherwise pagerAdapter
        // stays null and the pager gets no adapter.
        this.activity?.supportFragmentManager?.let { fragmentManager ->
            context?.let {
                pagerAdapter = ViewPagerAdapter(fragmentManager, it)
            }

        }
        val eventsFragment = EventsFragment().apply {
            collapseEnabledListener = this@PlaceFragment.collapseEnabledListener
            this@PlaceFragment.activity?.let { activity -> setupViewModel(activity) }
        }
        val devicesFragment = DevicesFragment().apply {
            dashboardDevicesListener = this@PlaceFragment.devicesListener
            // The devices page reports straight to the events page, so both children are created
            // here together.
            eventDevicesListener = eventsFragment
            collapseEnabledListener = this@PlaceFragment.collapseEnabledListener
        }

        // List order sets the tab positions. Index 1 is events, which matches the fixed 1 used to
        // jump there.
        fragments = listOf(
            R.string.devices to devicesFragment,
            R.string.events to eventsFragment
        )

        pagerAdapter?.fragments = fragments
        viewPager.adapter = pagerAdapter

        view?.findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                viewModel?.pageSelected(position)
                dashboardControlsVisibilityListener?.enableSnackbar(position == 0)
                val frag = fragments.getOrNull(position)?.second
                (frag as? TabSelectedListener)?.onTabSelected()
            }
        })
        if (shouldShowEventsFragment)
            showEventsFragment()
        context?.let {
            ViewHelper.reduceMarginsInTabs(tabLayout, ViewHelper.dipToPx(24, it))
        }
    }


    private fun showEventsFragment() {
        if (isViewPagerSetUp) {
            // Switches pages without animation and reports page 1 to the view model so the FAB
            // hides. Clearing the flag through its setter does not recurse because the new value
            // is false.
            viewPager.setCurrentItem(1, false)
            viewModel?.pageSelected(1)
            shouldShowEventsFragment = false
        }
    }


    private fun registerObservers() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. A null value
        // counts as hidden.
        viewModel?.fabVisibleLiveData?.observe(viewLifecycleOwner,
                Observer<Boolean> { visible ->
                    dashboardControlsVisibilityListener?.setFabVisible(visible ?: false)
                })
    }

    override fun onFabClicked() {
        fragments.map { it.second }.forEach {
            (it as? FabClickListener)?.onFabClicked()
        }
    }

    override fun onPlaceChanged(newPlace: Place?) {
        // User-id tracking starts before the new place, which may be null, is sent to each
        // listening child.
        AnalyticsHelper.startTrackingUserId()
        fragments.map { it.second }.forEach {
            (it as? PlaceChangedListener)?.onPlaceChanged(newPlace)
        }
    }

    override fun onSnackbarActionClicked() {
        // Goes to the events page with the pager's default smooth scroll.
        viewPager.setCurrentItem(1)
    }
}
