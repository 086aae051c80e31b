/*
 * Shows the signed-in user's name and email, with an edit action in the options menu. When the
 * view is created, the fragment sets the title, gets a ProfileViewModel scoped to itself, binds to
 * its user and loading LiveData, and registers on the default EventBus. Each resume asks the view
 * model to load the profile again. A "TOKEN_REFRESHED" bus message is passed to the view model so
 * that a load rejected with 401 can be retried.
 */
package br.com.pelretra.integrador.modules.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.User
import br.com.pelretra.integrador.modules.base.BaseFragment
import br.com.pelretra.integrador.utils.events.MessageEvent

import kotlinx.android.synthetic.main.fragment_profile.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment: BaseFragment() {

    /**
     * The getter ignores the backing field, so the reported name is always this fixed string,
     * whatever is assigned.
     */
    override var screenName: String? = null
        get() = "Meu Perfil"
    var viewModel: ProfileViewModel? = null


    @SuppressLint("InflateParams")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Without this call, onCreateOptionsMenu is never invoked and the edit item does not
        // appear.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_profile, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.menu_profile, menu)
        return super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false when the fragment is detached, so the item is not consumed.
        val context = context ?: return false
        when (item?.itemId) {
            R.id.menuEdit -> viewModel?.onEditProfileClicked(context)
        }
        // Items other than menuEdit are also reported as handled.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        // Must run before registerObservers, which does nothing while viewModel is still null.
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        registerObservers()
        // Paired with the unregister in onDestroyView, so events arrive only while the views
        // exist.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the edit screen, so saved edits show up.
        viewModel?.fetchUserProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    private fun setupView() {
        activity?.setTitle(R.string.my_profile)
    }

    private fun registerObservers() {
        // viewLifecycleOwner stops updates when the view is destroyed. A null user leaves the old
        // text in place.
        viewModel?.userLiveData?.observe(viewLifecycleOwner, Observer<User> { user ->
            if (user != null) {
                nameTextView.text = user.name
                emailTextView.text = user.email
            }
        })

        // A null value counts as false and dismisses the dialog.
        viewModel?.showLoadingDialogLiveData?.observe(viewLifecycleOwner, Observer { show ->

            if (show == true) {

                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
    }

    /**
     * MAIN delivers on the UI thread, where the view model's LiveData can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.message == "TOKEN_REFRESHED") {
            viewModel?.onTokenRefreshed()
        }
    }
}
