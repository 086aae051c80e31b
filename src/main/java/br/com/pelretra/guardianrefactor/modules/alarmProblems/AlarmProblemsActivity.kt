/*
 * Shows the alarm problems of one device, named by the MAC_ADDRESS intent extra, either as a list
 * or as an empty-state group. onCreate reads the extra, then creates the view model, builds the
 * toolbar and RecyclerView, and subscribes to the view model's LiveData. That order matters
 * because the adapter needs macAddress, and the observers need both the adapter and the view
 * model. Each list emission picks which view is visible and hands the list to the adapter, while
 * error emissions are string resource ids shown as toasts. Start and stop lifecycle calls are
 * forwarded to the view model.
 */
package br.com.pelretra.guardianrefactor.modules.alarmProblems

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.databinding.ActivityAlarmProblemsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.decorators.RecyclerItemDecoration
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.extensions.setVisibilityWithFade

class AlarmProblemsActivity : BaseActivity() {

    private lateinit var binding: ActivityAlarmProblemsBinding

    private lateinit var macAddress: String
    private lateinit var problemsAdapter: AlarmProblemsListAdapter

    private var viewModel: AlarmProblemsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAlarmProblemsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without the extra the screen cannot work, so it shows a generic error and finishes. The
        // return skips the setup calls, which would otherwise read the uninitialized lateinit
        // macAddress and throw.
        intent.getStringExtra("MAC_ADDRESS")?.let {
            macAddress = it
        } ?: let {
            showToast(getString(R.string.default_error_message))
            finish()
            return
        }

        setupViewModel()
        setupView()
        registerObservers()
    }

    override fun onStart() {
        // The view model hears about the start before super.onStart(); if it is null, this call
        // does nothing.
        viewModel?.onStart()

        super.onStart()
    }

    override fun onStop() {
        viewModel?.onStop()

        super.onStop()
    }

    private fun setupViewModel() {
        // The extra is read a second time here. If it is absent, viewModel stays null, and every
        // later use goes through ?. so it is skipped.
        intent.getStringExtra("MAC_ADDRESS")?.let { macAddress ->
            viewModel = ViewModelProvider(
                this,
                AlarmProblemsViewModel.provideFactory(macAddress)
            ).get(AlarmProblemsViewModel::class.java)
        }
    }

    private fun setupView() {
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.problems_list)
        setCloseButton()
    }

    private fun setupRecyclerView() {
        problemsAdapter = AlarmProblemsListAdapter(macAddress)

        with(binding.problemsRecyclerView) {
            adapter = problemsAdapter

            val verticalPadding = resources.getDimension(R.dimen.alarm_problems_item_vertical_padding).toInt()
            val horizontalPadding = resources.getDimension(R.dimen.alarm_problems_item_horizontal_padding).toInt()
            addItemDecoration(RecyclerItemDecoration(verticalPadding, horizontalPadding))
        }
    }

    private fun registerObservers() {
        viewModel?.problemsListLiveData?.observe(this) { problemsList ->
            setUpdatedProblemsList(problemsList)
        }

        viewModel?.errorMessageLiveData?.observe(this) {
            showToast(getString(it))
        }
    }

    private fun showNoProblemsView() {
        // Checking visibility first keeps repeated empty emissions from re-running the transition
        // on views that are already in this state.
        if (binding.noProblemsGroup.visibility != View.VISIBLE) {
            binding.noProblemsGroup.setVisibilityWithFade(true)
            binding.problemsRecyclerView.setVisibilityWithFade(false)
        }
    }

    private fun showProblemsList() {
        if (binding.problemsRecyclerView.visibility != View.VISIBLE) {
            binding.noProblemsGroup.setVisibilityWithFade(false)
            binding.problemsRecyclerView.setVisibilityWithFade(true)
        }
    }

    private fun setUpdatedProblemsList(problems: List<AlarmProblem>) {
        // An empty list is still passed to submitList so the adapter drops its old rows. For
        // example, going from three problems to none shows the empty group and clears the list.
        if (problems.isEmpty()) {
            showNoProblemsView()
        } else {
            showProblemsList()
        }

        problemsAdapter.submitList(problems)
    }
}
