/*
 * Shows a pull-to-refresh list of places and sends user actions (select, edit, delete, add) to a
 * fragment-scoped view model, then reacts to that model's live data by updating the list, toggling
 * the refresh and loading indicators, and showing delete or error dialogs. onViewCreated sets
 * things up in order: it wires the views, gets the view model, registers observers, then
 * subscribes to the event bus. It unsubscribes in onDestroyView. Place clicks go to
 * myPlacesListener, while every non-null list update goes to placesListListener.
 */
package br.com.pelretra.integrador.modules.manageplace

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.adapters.PlacesAdapter
import br.com.pelretra.integrador.utils.custom_views.MyPlacesListListener
import br.com.pelretra.integrador.utils.events.MessageEvent
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.listeneres.FabClickListener
import br.com.pelretra.integrador.utils.listeneres.SelectPlaceListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ManagePlaceFragment : BaseFragment(), SelectPlaceListener, FabClickListener {

    /**
     * The custom getter always returns this fixed title and ignores any value assigned.
     */
    override var screenName: String? = null
        get() = "Gerenciar Locais"

    var viewModel:ManagePlaceViewModel? = null
    /**
     * The adapter is given this fragment, which implements the select, edit and delete callbacks
     * below.
     */
    var adapter:PlacesAdapter = PlacesAdapter(this)
    /**
     * Both listeners stay null unless set from outside, and then their callbacks are skipped.
     */
    var myPlacesListener: MyPlacesListListener? = null
    var placesListListener: MyPlacesListListener? = null




    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated with no parent, so the root's XML layout params are not applied.
        return inflater.inflate(R.layout.fragment_manage_place, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()

        // setupView runs before this, which works because the refresh lambda reads viewModel only
        // when a refresh happens.
        viewModel = ViewModelProviders.of(this).get(ManagePlaceViewModel::class.java)

        // This must follow the assignment above, or the safe calls would silently register no
        // observers.
        registerObservers()
        // Registering here and unregistering in onDestroyView ties the subscription to the view
        // lifecycle, so a recreated view does not register twice, which EventBus rejects.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        viewModel?.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun setupView() {
        activity?.setTitle(R.string.manage_places)
        val placesRecyclerView = requireView().findViewById<RecyclerView>(R.id.managePlacesRecyclerView)
        placesRecyclerView.adapter = adapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.managePlacesSwipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.managePlacesSwipeRefresh).setOnRefreshListener {
            viewModel?.refreshItems()
        }
    }

    private fun registerObservers() {
        // Observers bound to viewLifecycleOwner are removed when the view is destroyed. The
        // adapter is updated before the listener is told.
        viewModel?.placesLiveData?.observe(viewLifecycleOwner, Observer {places ->
            if (places != null) {
                adapter.items = places

                placesListListener?.onPlacesListUpdated(places)
            }

        })

        viewModel?.showDeletePlaceDialogLiveData?.observe(viewLifecycleOwner, Observer {place ->
            if (place != null) {
                showDeleteDialog(place)
            }
        })

        viewModel?.showDeletePlaceWithDevicesDialogLiveData?.observe(viewLifecycleOwner, Observer {place ->
            if (place != null) {
                showDeleteWithDevicesDialog(place)
            }
        })

        // A null loading value counts as false.
        viewModel?.loadingPlacesLiveData?.observe(viewLifecycleOwner, Observer {isLoading ->
            showLoadingPlaces(isLoading == true)
        })

        viewModel?.showLoadingDialogLiveData?.observe(viewLifecycleOwner, Observer {isLoading ->
            showLoading(isLoading == true)
        })

        // The dialog appears only for true; false or null does nothing.
        viewModel?.showCannotDeleteLastPlaceLiveData?.observe(viewLifecycleOwner, Observer{shouldShow ->
            showCannotDeleteLastPlaceDialog(shouldShow == true)
        })
    }

    private fun showCannotDeleteLastPlaceDialog(shouldShow: Boolean) {
        if (shouldShow) {
            context?.let {context ->
                val dialog = DialogHelper.createErrorDialog(context, context.getString(R.string.cannot_delete_last_place), null)
                dialog.show()
            }
        }
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            showLoadingDialog()
        } else {
            dismissLoadingDialog()
        }
    }

    private fun showLoadingPlaces(isLoading: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.managePlacesSwipeRefresh).isRefreshing = isLoading
    }

    private fun showDeleteDialog(place: Place) {
        // This throws if the fragment has no context, for example when it is detached.
        val message = context?.getString(R.string.delete_place_message, place.name)!!
        // On confirm, the dialog hands the place back to the view model's delete confirmation.
        val dialog = DialogHelper.createPlaceDeleteDialog(context, place, message) {placeToDelete: Place ->
            viewModel?.onDeletePlaceConfirmed(placeToDelete)
        }
        dialog.show()
    }

    private fun showDeleteWithDevicesDialog(place: Place) {
        // This uses the same confirm path as showDeleteDialog, but its message does not include
        // the place name.
        val message = context?.getString(R.string.delete_place_with_devices_message)!!
        val dialog = DialogHelper.createPlaceDeleteDialog(context, place, message) {placeToDelete: Place ->
            viewModel?.onDeletePlaceConfirmed(placeToDelete)
        }
        dialog.show()
    }

    override fun onPlaceSelected(place: Place) {
        myPlacesListener?.onPlaceClicked(place)
    }

    override fun onEditPlaceSelected(place: Place) {
        viewModel?.editPlaceSelected(place, context)
    }

    override fun onDeletePlaceSelected(place: Place) {
        viewModel?.deletePlaceSelected(place)
    }

    override fun onFabClicked() {
        viewModel?.onAddPlaceClicked(context)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only this exact message is acted on, and all other events are ignored. Delivery is on
        // the main thread.
        if (event.message == "TOKEN_REFRESHED") {
            viewModel?.onTokenRefreshed()
        }
    }

}
