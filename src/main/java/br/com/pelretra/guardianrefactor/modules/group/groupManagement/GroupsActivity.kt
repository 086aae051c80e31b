/*
 * Shows the user's groups in a RecyclerView and routes card actions to dialogs. Edit and the add
 * FAB open GroupFullScreenDialog, and delete opens ConfirmDeleteDialog, whose confirmation goes to
 * the GroupViewModel. The adapter is filled once from GroupManager and then kept in step by
 * onGroupUpdate and by the ViewModel's removal event, not reloaded. Each such change sets
 * hasChanges, which becomes RESULT_OK when the screen is left by back or by a toolbar item, so the
 * caller can tell that groups changed.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupManagement

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityGroupsBinding
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.group.GroupFullScreenDialog
import br.com.pelretra.guardianrefactor.modules.group.GroupFullScreenDialog.GroupDialogListener
import br.com.pelretra.guardianrefactor.modules.group.GroupViewModel
import br.com.pelretra.guardianrefactor.utils.decorators.RecyclerItemDecoration
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

class GroupsActivity : BaseActivity(), GroupCardListener, GroupDialogListener, ConfirmDeleteDialog.DeleteListener {

    /**
     * Set only after an update or a removal reaches the list, and never reset while the activity
     * lives.
     */
    private var hasChanges = false
    private lateinit var binding: ActivityGroupsBinding
    private lateinit var viewModel: GroupViewModel

    /**
     * Lazy, so the list is copied from GroupManager on first use in setupGroups. Later
     * GroupManager changes reach it only through updateGroups and onGroupRemoved.
     */
    private val groupsAdapter: GroupsAdapter by lazy {
        GroupsAdapter(
            groups = GroupManager.getGroups().toMutableList(),
            listener = this
        )
    }

    /**
     * Enabled from the start, so every system back press goes through it and sets the result
     * before finishing.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (hasChanges) setResult(RESULT_OK)
            this@GroupsActivity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupsBinding.inflate(layoutInflater).also { setContentView(it.root) }
        viewModel = ViewModelProvider(this)[GroupViewModel::class.java]
        // Capturamos o nome da classe automaticamente
        viewModel.origin = this::class.java.simpleName
        // Registered with this activity as lifecycle owner, so the callback is dropped together
        // with the activity.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        setupToolbar()
        setupFab()
        setupGroups()
        registerObservers()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        title = getString(R.string.groups)
        setBackButton()
    }

    /**
     * The result is recorded before the default handling, so an exit from a toolbar item still
     * reports changes; it is set whichever item was chosen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (hasChanges) setResult(RESULT_OK)
        return super.onOptionsItemSelected(item)
    }

    private fun setupFab() {
        binding.fab.setOnClickListener {
            // Ten groups is the cap: with 10 already stored the FAB only shows a toast and no
            // dialog opens, while with 9 the dialog opens.
            if (GroupManager.getGroupsSize() >= 10){
                showToast(getString(R.string.max_number_of_allowed_groups_reached))
                return@setOnClickListener
            }
            // No group id is passed here, unlike in onClickEdit.
            showDialogFragment(GroupFullScreenDialog.newInstance(listener = this), GROUP_DIALOG_TAG)
        }
    }

    private fun setupGroups() {
        binding.groupList.apply {
            adapter = groupsAdapter
            // The same padding dimension is used for both constructor arguments.
            addItemDecoration(RecyclerItemDecoration(
                resources.getDimension(R.dimen.dashboard_item_start_padding).toInt(),
                resources.getDimension(R.dimen.dashboard_item_start_padding).toInt()
            ))
        }
        updateGroupsLayoutVisibility()
    }

    /**
     * Reads the adapter's count, so it reflects local inserts and removals without asking
     * GroupManager again.
     */
    private val hasGroups: Boolean get() = groupsAdapter.itemCount > 0

    /**
     * Registra os Observers do ViewModel.
     */
    private fun registerObservers() {
        // Carregamento
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) showLoadingDialog() else dismissLoadingDialog()
        }

        // Erros
        viewModel.onErrorLiveData.observe(this) { messageId ->
            showToast(getString(messageId))
        }

        // Exclusão de Grupo
        viewModel.onGroupRemovedLiveEvent.observe(this) { deletedGroupId ->
            groupsAdapter.onGroupRemoved(deletedGroupId)
            hasChanges = true
            updateGroupsLayoutVisibility()
        }
    }

    /**
     * Exactly one of the list and the empty-state text is visible; with zero items only the text
     * shows.
     */
    private fun updateGroupsLayoutVisibility() {
        val hasGroups = hasGroups
        binding.groupList.visibility = if (hasGroups) View.VISIBLE else View.GONE
        binding.textNoGroups.visibility = if (hasGroups) View.GONE else View.VISIBLE
    }

    // --- GroupCardListener ---

    override fun onClickDelete(groupId: Int) {
        val dialog = ConfirmDeleteDialog.newInstance(
            id = groupId,
            messageRes = R.string.remove_group_message
        )
        showDialogFragment(dialog, "DeleteDialog")
    }

    override fun onClickEdit(groupId: Int) {
        val dialog = GroupFullScreenDialog.newInstance(groupId, this)
        showDialogFragment(dialog, GROUP_DIALOG_TAG)
    }

    // --- DeleteListener ---
    override fun onDeleteItemConfirmed(id: Int?, type: HomeItemType?) {
        // Only the id is forwarded and type is ignored. The list changes later, when
        // onGroupRemovedLiveEvent fires.
        viewModel.onGroupSelectedToDelete(id)
    }

    // --- GroupDialogListener ---
    override fun onGroupUpdate(groupId: Int) {
        // If GroupManager has no group with this id, nothing changes and hasChanges keeps its
        // value.
        GroupManager.getGroupById(groupId)?.let { group ->
            groupsAdapter.updateGroups(group)
            hasChanges = true
            updateGroupsLayoutVisibility()
        }
    }

    companion object {
        private const val GROUP_DIALOG_TAG = "GROUP_DIALOG"
    }
}
