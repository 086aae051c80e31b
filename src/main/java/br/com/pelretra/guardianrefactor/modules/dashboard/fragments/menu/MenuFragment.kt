/*
 * Shows the dashboard menu: an account card filled from the session's user info, and a vertical
 * list of entries that open other screens or the logout dialog. onViewCreated gets a
 * fragment-scoped MenuViewModel and an activity-scoped SharedDashboardViewModel, then fills the
 * view, observes the menu model, sets listeners and builds the list. The groups and
 * advanced-search screens open through result launchers, and their OK results are passed on to the
 * shared model. Logout goes from the dialog's callback to tryToLogout, and each intent the model
 * emits on logoutLiveData is started before the host activity finishes.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentDashboardMenuBinding
import br.com.pelretra.guardianrefactor.modules.about.AboutActivity
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchActivity
import br.com.pelretra.guardianrefactor.modules.associationRules.AssociationRulesActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.SharedDashboardViewModel
import br.com.pelretra.guardianrefactor.modules.group.groupManagement.GroupsActivity
import br.com.pelretra.guardianrefactor.modules.help.HelpActivity
import br.com.pelretra.guardianrefactor.modules.migration.onboarding.OnboardingNewsActivity
import br.com.pelretra.guardianrefactor.modules.myAccount.MyAccountActivity
import br.com.pelretra.guardianrefactor.modules.settings.SettingsActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.LogoutDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.interfaces.FragmentFactory
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem

/**
 * Serves as listener for both dialogs it shows, so their button presses come back to
 * onLogoutConfirmed and messageDialogListenerOnPositiveButtonClicked.
 */
class MenuFragment : BaseFragment(), LogoutDialog.LogoutListener, MessageDialog.MessageDialogListener {
    companion object : FragmentFactory {
        const val TAG = "MenuFragment"
        override fun newInstance(): Fragment {
            return MenuFragment()
        }
    }

    /**
     * Launchers are created as property initializers because registerForActivityResult must be
     * called before the fragment is created; registering later throws. Only RESULT_OK from the
     * groups screen reloads groups, and a cancel does nothing.
     */
    private val registerActivityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // sharedViewModel is lateinit but set in onViewCreated, and results are delivered only
            // once the fragment is started, which comes after that.
            sharedViewModel.updateGroups()
        }
    }

    /**
     * Forwards the whole advanced search result to the shared model, but only when it is OK.
     */
    private val advancedSearchActivityResultCb: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK)
                sharedViewModel.handleBookmarkResult(result)
        }

    private lateinit var binding: FragmentDashboardMenuBinding
    /**
     * Activity-scoped, so anything that requests it from the same host activity gets this
     * instance.
     */
    private lateinit var sharedViewModel : SharedDashboardViewModel
    private lateinit var viewModel : MenuViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentDashboardMenuBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) keys the menu model to this fragment, and requireActivity() keys
        // the shared one to the host, so both survive configuration changes.
        viewModel = ViewModelProvider(this)[MenuViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[SharedDashboardViewModel::class.java]

        // Both view models are assigned above because the observers and click callbacks set up
        // next use them.
        setupView()
        registerObservers()
        setupListeners()
        setupAdapter()
    }

    private fun setupView() {
        // Name and email are shown only when user info, email, first name and last name are all
        // non-null. Otherwise the card keeps its layout text. Inside the email's run block, this
        // is the email string, which is why the mail text is set to this.
        SessionHelper.wso2UserInfo?.run {
            val userInfo = this
            userInfo.email?.run {
                val name = userInfo.firstName
                val lastName = userInfo.lastName
                if(name != null && lastName != null){
                    // First and last name fill the string resource's two format arguments in that
                    // order.
                    binding.pelretraAccountName.text = getString(R.string.account_user_name, name, lastName)
                    binding.pelretraAccountMail.text = this
                }
            }
        }
    }

    private fun registerObservers(){
        // Observing on viewLifecycleOwner stops delivery when the view is destroyed and avoids
        // duplicate observers when the view is recreated.
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            sharedViewModel.showLoadingDialog(it)
        }
        viewModel.logoutLiveData.observe(viewLifecycleOwner) {
            goToIntentAndFinish(it)
        }
        viewModel.errorMessageLiveData.observe(viewLifecycleOwner){
            // Every error uses the same title, and the emitted value is used as the message
            // resource id.
            showDialogError(R.string.send_command_error_title, it)
        }
    }

    private fun setupListeners() {
        binding.pelretraAccountCard.setOnClickListener {
            startNewActivity(MyAccountActivity::class.java)
        }
    }

    private fun setupAdapter() {
        // Rows appear in the order they are added here, and each callback runs when its row is
        // clicked. Only advanced search and groups use launchers, because only their results are
        // read.
        val items = ArrayList<GenericRecyclerViewMenuItem>()

        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_advanced_search,
            text = R.string.title_advanced_search,
            clickCallback = {
                advancedSearchActivityResultCb.launch(Intent(requireContext(), AdvancedSearchActivity::class.java))
            })
        )

        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_rules,
            text = R.string.association_rule,
            clickCallback = {
                startNewActivity(AssociationRulesActivity::class.java)
            })
        )

        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_group,
            text = R.string.groups,
            clickCallback = {
                registerActivityResultCb.launch(Intent(requireContext(), GroupsActivity::class.java))
            })
        )

        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_settings,
            text = R.string.settings,
            clickCallback = {
                startNewActivity(SettingsActivity::class.java)
            })
        )

        items.add(
            GenericRecyclerViewMenuItem(
                icon = R.drawable.ic_news,
                text = R.string.news,
                clickCallback = {
                    startNewActivity(OnboardingNewsActivity::class.java)
                }
            )
        )

        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_help,
            text = R.string.help,
            clickCallback = {
                startNewActivity(HelpActivity::class.java)
            })
        )

        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_about,
            text = R.string.about,
            clickCallback = {
                startNewActivity(AboutActivity::class.java)
            })
        )

        // Exit does not log out directly. It opens LogoutDialog with this fragment as listener,
        // and logout starts only in onLogoutConfirmed.
        items.add(GenericRecyclerViewMenuItem(
            icon = R.drawable.ic_logout,
            text = R.string.exit,
            clickCallback = {
                showDialogFragment(LogoutDialog.newInstance(listener = this), "LogoutDialog")
            })
        )

        // setHasFixedSize(true) tells the RecyclerView its own size does not depend on adapter
        // content; the list built above is not changed afterwards.
        binding.menuCardRecyclerView.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = MenuAdapter(items)
            overScrollMode = View.OVER_SCROLL_NEVER
            setHasFixedSize(true)
        }
    }

    /**
     * Starts the given screen with no extras and no result handling.
     */
    private fun startNewActivity(activity: Class<out AppCompatActivity>){
        Intent(requireContext(), activity).run {
            startActivity(this)
        }
    }

    /**
     * The intent is started before finish() so the next screen launches while the activity still
     * exists.
     */
    private fun goToIntentAndFinish(intent: Intent){
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Cancelable, so the user can dismiss the error dialog with back or an outside touch.
     */
    private fun showDialogError(title: Int, message: Int){
        val messageDialog = MessageDialog.newInstance(title, message, listener = this)
        showDialogFragment(messageDialog.apply { isCancelable = true }, "MessageDialog")
    }

    /**
     * Passes the context to the menu model. Whatever it then posts to the observed LiveData is
     * handled in registerObservers.
     */
    override fun onLogoutConfirmed() {
        viewModel.tryToLogout(requireContext())
    }

    /**
     * With an empty body, the error dialog's positive button triggers nothing in this fragment.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {

    }
}
