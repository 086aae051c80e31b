/*
 * Shows the alarm outputs of one video device as an expandable list and turns row taps and output
 * toggles into view model calls. onCreate inflates the layout, sets up the toolbar, starts the
 * view model with the device id from the intent, then subscribes to its LiveData. Each list
 * emission refills one list instance that the adapter shares, and the adapter is created on the
 * first emission. Taps travel from the view holder through AlarmOutputsListener back here, where
 * expansion is set on the adapter and output commands go to the view model.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.core.view.children
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityAlarmOutputsListBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

class AlarmOutputsActivity : BaseActivity(), AlarmOutputsListener, MessageDialog.MessageDialogListener {

    private lateinit var binding: ActivityAlarmOutputsListBinding
    private lateinit var viewModel: AlarmOutputsViewModel
    /**
     * Stays null until the first list emission, so the menu and tap handlers reach it through safe
     * calls.
     */
    private var adapter: AlarmOutputsAdapter? = null
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val alarmOutputs: MutableList<AlarmOutputItem> = mutableListOf()
    private var refreshButton: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlarmOutputsListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupViewModel()
        setupObservers()
    }

    /**
     * Falls back to an empty string when the intent carries no such extra.
     */
    private fun getVideoDeviceId(): String {
        return intent.getStringExtra("VIDEO_DEVICE_ID") ?: ""
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.alarm_output)
        setCloseButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_refresh, menu)
        menu.findItem(R.id.refresh).setIcon(R.drawable.ic_refresh_sync)
        menu.children.firstOrNull()?.isVisible = true
        refreshButton = menu

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }

        R.id.refresh -> {
            viewModel.updateAlarmOutputsListStates(getVideoDeviceId())
            // Assigning null through the adapter's setter collapses whichever row is expanded;
            // with none expanded it does nothing.
            adapter?.expandedDevicePosition = null
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    private fun setupAdapter() {
        adapter = AlarmOutputsAdapter(alarmOutputs, this)
        binding.alarmOutputListRecyclerView.adapter = adapter
    }

    private fun setupViewModel() {
        viewModel =
            ViewModelProvider(this@AlarmOutputsActivity)[AlarmOutputsViewModel::class.java]

        viewModel.onCreate(getVideoDeviceId())
    }

    private fun setupObservers() {
        with(viewModel) {
            loadingLiveData.observe(this@AlarmOutputsActivity) { isLoading ->
                if (isLoading) showLoadingDialog() else dismissLoadingDialog()
            }

            alarmOutputsListLiveData.observe(this@AlarmOutputsActivity) { updatedList ->
                alarmOutputs.clear()
                alarmOutputs.addAll(updatedList)

                // Built only once; later emissions reuse it because it reads the shared list.
                if (adapter == null) setupAdapter()

                // A single-row list is routed to position 0 through the toggling setter, which
                // expands it when no row is marked expanded.
                if (updatedList.size == 1) adapter?.expandedDevicePosition = 0

                // A full rebind is used because any part of the list contents may have changed.
                adapter?.notifyDataSetChanged()
            }

            errorMessageLiveData.observe(this@AlarmOutputsActivity) { error ->
                showErrorDialog(R.string.default_error_title, error)
            }

            messageLiveData.observe(this@AlarmOutputsActivity) { message ->
                this@AlarmOutputsActivity.showToast(getString(message))
            }

            updateAlarmOutputsToggleButtonLiveData.observe(this@AlarmOutputsActivity) {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun showErrorDialog(@StringRes title: Int, @StringRes description: Int) {
        showDialogFragment(
            MessageDialog.newInstance(
                title,
                description,
                R.string.understood
            ),
            "MessageDialog",
            true
        )
    }

    /**
     * isExpanded is the state the tap asks for; permission is checked before the error flag, so a
     * row lacking both only shows the authorization message.
     */
    override fun onAlarmOutputPressed(
        index: Int,
        isExpanded: Boolean,
        hasError: Boolean,
        hasPermission: Boolean
    ) {
        when {
            !hasPermission -> this@AlarmOutputsActivity.showToast(
                getString(R.string.you_not_authorized)
            )

            hasError -> this@AlarmOutputsActivity.showToast(
                getString(R.string.operation_default_error)
            )

            else -> {
                // Example: with row 2 open, tapping row 4 passes 4, closing 2 and opening 4;
                // tapping row 2 again passes false, so null closes it.
                adapter?.expandedDevicePosition = if (isExpanded) index else null
                binding.alarmOutputListRecyclerView.scrollToPosition(index)
            }
        }
    }

    override fun onOutputStateChanged(
        deviceId: String,
        output: GenericOutputAlarm,
        selectedAlarmOutputIndex: Int,
        buttonCallback: () -> Unit
    ) {
        viewModel.sendAlarmOutputCommand(
            deviceId,
            output,
            selectedAlarmOutputIndex,
            buttonCallback,
        )
    }

    /**
     * Closing the error dialog ends the screen only when the list is still empty.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {
        if (alarmOutputs.isEmpty()) finish()
    }
}
