/*
 * Shows events in a pull-to-refresh RecyclerView backed by an EventsViewModel scoped to the host
 * activity. The host must call setupViewModel before the view is created. Then onViewCreated wires
 * the refresh gesture and adapter, and subscribes to LiveData for loading state, empty state,
 * events and priority events. Callbacks from the listener interfaces (place change, infinite
 * scroll, event click, device updates, tab selection) are forwarded to the ViewModel, most of them
 * only while a Context is attached.
 */
package br.com.pelretra.integrador.modules.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.adapters.EventsAdapter
import br.com.pelretra.integrador.utils.listeneres.CollapseEnabledListener
import br.com.pelretra.integrador.utils.listeneres.DevicesListener
import br.com.pelretra.integrador.utils.listeneres.EventClickListener
import br.com.pelretra.integrador.utils.listeneres.InfiniteScrollListener
import br.com.pelretra.integrador.utils.listeneres.PlaceChangedListener
import br.com.pelretra.integrador.utils.listeneres.TabSelectedListener
import br.com.pelretra.integrador.utils.pokos.PriorityEvent

import kotlinx.android.synthetic.main.fragment_events.*

class EventsFragment : BaseFragment(), PlaceChangedListener, InfiniteScrollListener, EventClickListener,
    DevicesListener, TabSelectedListener {

    companion object {
        const val position = 1
    }

    var collapseEnabledListener: CollapseEnabledListener? = null

    // The getter ignores the backing field, so reading always yields this fixed name and
    // assignments have no visible effect.
    override var screenName: String? = null
        get() = "Dashboard - Eventos"

    var viewModel: EventsViewModel? = null

    // The fragment itself is passed as both constructor arguments of the adapter.
    var adapter = EventsAdapter(this, this)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        // If setupViewModel has not run by now, viewModel is null and every observer registration
        // below is silently skipped.
        registerObservers()
    }

    fun setupViewModel(activity: FragmentActivity) {
        // Scoping to the activity returns the same ViewModel instance to every caller using that
        // activity.
        viewModel = ViewModelProviders.of(activity).get(EventsViewModel::class.java)
    }

    private fun setupView() {
        eventsSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        eventsSwipeRefreshLayout.setOnRefreshListener {
            // Skipped when the fragment is detached, which leaves the spinner state to the loading
            // LiveData.
            context?.let { viewModel?.refreshEvents(it) }
        }

        eventsRecyclerView.adapter = adapter
    }

    private fun registerObservers() {
        // Bound to the view lifecycle so observers are dropped when the view is destroyed and
        // re-added on recreation.
        viewModel?.loadingEventsLiveData?.observe(viewLifecycleOwner, Observer {
            // A null value counts as false, stopping the spinner.
            eventsSwipeRefreshLayout.isRefreshing = it == true
        })

        viewModel?.emptyViewVisibleLiveData?.observe(viewLifecycleOwner, Observer {
            showEmptyStateView(it == true)
        })

        viewModel?.eventsLiveData?.observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored, keeping the adapter's previous list.
            it?.let { adapter.events = it }
        })

        viewModel?.priorityEventsLiveData?.observe(viewLifecycleOwner, Observer {
            it?.let { adapter.priorityEvents = it }
        })
    }

    private fun showEmptyStateView(visible: Boolean) {
        emptyStateLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onPlaceChanged(newPlace: Place?) {
        context?.let { viewModel?.setNewPlace(it, newPlace) }
    }

    override fun onInfiniteScrollTriggered() {
        viewModel?.onInfiniteScrollTriggered()
    }

    override fun eventClicked(localEvent: LocalEvent) {
        // Unlike the other callbacks, context is forwarded even when it is null.
        viewModel?.eventClicked(context, localEvent)
    }

    override fun onDevicesUpdated() {
        context?.let { viewModel?.onDevicesUpdated(it) }
    }

    override fun onTabSelected() {
        // Calls setNewPlace without a place argument.
        context?.let { viewModel?.setNewPlace(it) }
    }

}
