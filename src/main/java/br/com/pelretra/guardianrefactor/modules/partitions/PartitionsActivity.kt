/*
 * Shows a device's partitions in a vertical list and wires user actions to PartitionsViewModel.
 * Adapter activation presses, rename submissions and bypass-dialog choices go to the view model.
 * Its LiveData results come back as adapter updates, toasts, error dialogs or a bypass dialog. The
 * device MAC comes from the intent and is needed before any of this works.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.databinding.ActivityPartitionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo
import br.com.pelretra.guardianrefactor.utils.decorators.RecyclerItemDecoration
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.IgnoreBypassDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs

class PartitionsActivity : BaseActivity(),
    IgnoreBypassDialog.IgnoreBypassListener,
    EditTextDialog.SubmitInputListener,
    PartitionListener {
    private lateinit var binding: ActivityPartitionsBinding

    /**
     * Created only when the intent carries MAC_ADDRESS; every use goes through a safe call, so
     * without that extra all view model calls do nothing.
     */
    private var viewModel: PartitionsViewModel? = null
    private lateinit var partitionsAdapter: PartitionsListAdapter
    /**
     * Set together with viewModel in setupViewModel and passed back to the view model when a
     * rename is submitted.
     */
    private lateinit var macAddress: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPartitionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Order matters: the view model must exist before setupRecyclerView reads its
        // partitionsList and before observers attach, otherwise the list starts empty and nothing
        // is observed.
        setupViewModel()
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        // Detaching the adapter drops the list's reference to it, and the adapter holds this
        // activity as its listener.
        binding.partitionsList.adapter = null
        super.onDestroy()
    }

    /* SETUPS */
    private fun setupView() {
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupViewModel() {
        intent.getStringExtra("MAC_ADDRESS")?.let {
            macAddress = it

            // The factory hands the MAC to the view model; ViewModelProvider keeps the same
            // instance for this activity across configuration changes.
            viewModel = ViewModelProvider(this, PartitionsViewModelFactory(it))
                .get(PartitionsViewModel::class.java)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.partitions)
        setBackButton()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets the view model's list (an empty list when there is no view model), a
        // reference to onActivationPressed, and this activity for rename clicks.
        partitionsAdapter = PartitionsListAdapter(
            viewModel?.partitionsList.orEmpty(),
            ::onActivationPressed,
            listener = this,
        )

        binding.partitionsList.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = partitionsAdapter
            // The same start-padding dimension is passed for both spacing arguments.
            addItemDecoration(
                RecyclerItemDecoration(
                    resources.getDimension(R.dimen.dashboard_item_start_padding).toInt(),
                    resources.getDimension(R.dimen.dashboard_item_start_padding).toInt(),
                ),
            )
        }
    }

    private fun registerObservers() {
        // A null partition index returns from the lambda early, so the adapter is left unchanged.
        viewModel?.processingActivationLiveData?.observe(this) { (partitionIndex, alarmOperation) ->
            partitionsAdapter.setProcessingActivation(partitionIndex ?: return@observe, alarmOperation)
        }
        // Both message and error results close the loading dialog opened in onInputSubmitted
        // before reporting.
        viewModel?.messageLiveData?.observe(this) { resId ->
            dismissLoadingDialog()
            showToast(getString(resId))
        }
        // Applies a confirmed rename to the row with that index; a null index is ignored.
        viewModel?.onUpdatePartitionName?.observe(this) { (partitionIndex, newName) ->
            partitionsAdapter.onUpdatePartitionName(partitionIndex ?: return@observe, newName)
        }
        viewModel?.errorMessageLiveData?.observe(this) { resId ->
            dismissLoadingDialog()
            showDialogError(R.string.send_command_error_title, resId)
        }
        // The user's choice in this dialog returns through onSectorsIgnored or
        // onSectorsNotIgnored.
        viewModel?.showBypassDialogLiveData?.observe(this) {
            showIgnoreBypassDialog(it)
        }
    }

    private fun showDialogError(titleId: Int, bodyId: Int) {
        val messageDialog = MessageDialog.newInstance(
            title = titleId,
            message = bodyId,
        )

        showDialogFragment(messageDialog, "MessageDialog", false)
    }

    private fun showIgnoreBypassDialog(info: IgnoreBypassInfo) {
        showDialogFragment(IgnoreBypassDialog.newInstance(info = info), "IgnoreBypassDialog", false)
    }

    /* TRIGGERS */
    private fun onActivationPressed(index: Int, alarmOperation: AlarmDevice.AlarmOperation) {
        viewModel?.onActivationPressed(index, alarmOperation)
    }

    /* LISTENERS */
    override fun onSectorsIgnored(
        macAddress: String,
        sectorsToBypass: List<Sector>,
        operation: AlarmDevice.AlarmOperation,
        partitionIndex: Int?,
    ) {
        // Without a partition index the choice is dropped and the view model is not called.
        partitionIndex?.let {
            viewModel?.onSectorsIgnored(macAddress, sectorsToBypass, operation, it)
        }
    }

    override fun onSectorsNotIgnored(
        macAddress: String,
        operation: AlarmDevice.AlarmOperation,
        partitionIndex: Int?,
    ) {
        partitionIndex?.let {
            viewModel?.onSectorsNotIgnored(macAddress, operation, it)
        }
    }

    override fun onEditNameClicked(partitionItem: PartitionItem) {
        // The dialog is prefilled with the friendly name, hinted with the plain name, and tagged
        // with the partition index, which comes back as id in onInputSubmitted.
        val editTextDialog = EditTextDialog.newInstance(
            title = R.string.rename_partition,
            input = partitionItem.friendlyName,
            id = partitionItem.index,
            textInputArgs = TextInputArgs(hint = partitionItem.name),
        )

        showDialogFragment(editTextDialog, "EditTextDialog")
    }

    override fun onInputSubmitted(
        text: String,
        id: Int?,
    ) {
        // The loading dialog is shown even when id is null; it closes only when the message or
        // error observer fires.
        showLoadingDialog()

        id?.let {
            viewModel?.onUpdatePartitionName(this.macAddress, it, text)
        }
    }
}
