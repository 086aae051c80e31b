/*
 * Shows a device's PGMs, each with a switch, and lets the user rename one by tapping it. The
 * MAC_ADDRESS extra keys the PgmsViewModel, whose LiveData drives the list, the toasts and the
 * loading dialog. Row toggles and renames are passed to the view model. A rename goes through an
 * EditTextDialog whose id carries the PGM index back.
 */
package br.com.pelretra.guardianrefactor.modules.pgm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.databinding.ActivityPgmsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.TextInputArgs

class PgmsActivity : BaseActivity(), PgmListener, EditTextDialog.SubmitInputListener {

    private lateinit var binding: ActivityPgmsBinding
    private var pgmsListAdapter: PgmsListAdapter? = null
    private var viewModel: PgmsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPgmsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without the extra no view model exists, so every viewModel?. call below does nothing and
        // the list stays empty.
        intent.getStringExtra("MAC_ADDRESS")?.let { macAddress ->
            setupViewModel(macAddress)
        }

        setupToolbar()
        setupRecyclerView()
        // Runs after setupRecyclerView so the list observer finds pgmsListAdapter already
        // assigned.
        registerObservers()
    }

    override fun onDestroy() {
        // Detaching the adapter lets RecyclerView recycle its rows, which unbinds their click
        // handlers.
        binding.pgmsList.adapter = null
        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.controls)
        setBackButton()
    }

    private fun setupViewModel(macAddress: String) {
        val viewModelFactory = PgmsViewModelFactory(macAddress)
        viewModel = ViewModelProvider(this, viewModelFactory)[PgmsViewModel::class.java]
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        pgmsListAdapter = PgmsListAdapter(this)
        binding.pgmsList.apply {
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            adapter = pgmsListAdapter
        }
    }

    private fun registerObservers() {
        // Both message streams carry string resource IDs.
        viewModel?.messageLiveData?.observe(this) { showToast(getString(it)) }
        viewModel?.errorMessageLiveData?.observe(this) { showToast(getString(it)) }
        // submitList diffs the new list against the shown one by PGM index.
        viewModel?.pgmsListLiveData?.observe(this) { pgmsListAdapter?.submitList(it) }
        viewModel?.loadingLiveData?.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }
    }

    override fun onSendCommand(index: Int, isActivated: Boolean) {
        viewModel?.sendPgmCommand(index, isActivated)
    }

    override fun onClick(pgm: Pgm) {
        val friendlyName = pgm.friendlyName.orEmpty()
        // The dialog is prefilled with the friendly name and hinted with the original name. It is
        // tagged with the PGM index as its id.
        val args = TextInputArgs(hint = pgm.name)
        val editTextDialog = EditTextDialog.newInstance(
            R.string.rename_control, friendlyName, pgm.index, args
        )
        showDialogFragment(editTextDialog, "EditTextDialog")
    }

    override fun onInputSubmitted(text: String, id: Int?) {
        // A null id, which comes from a Pgm without an index, skips the rename.
        id?.let { viewModel?.updatePgmName(it, text) }
    }
}
