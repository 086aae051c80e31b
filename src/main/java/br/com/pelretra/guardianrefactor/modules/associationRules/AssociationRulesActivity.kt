/*
 * Screen that lists association rules and lets the user add, edit or delete them. The adapter is
 * built from the view model's list. Adding or editing opens AddAssociationRuleActivity, and the
 * rule it returns goes to viewModel.updateRule; the view model then emits on ruleUpdatedLiveData
 * and the adapter applies the change. Deleting first shows a confirm dialog, whose callback passes
 * the id to viewModel.deleteRuleWithId and ends in ruleDeletedLiveData. After each change the list
 * and the empty-state text are shown or hidden again from the view model's current list.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.databinding.ActivityAssociationRulesBinding
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.AddAssociationRuleActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast

class AssociationRulesActivity :
    BaseActivity(),
    AssociationRulesListener,
    ConfirmDeleteDialog.DeleteListener {
    private lateinit var binding: ActivityAssociationRulesBinding
    private lateinit var viewModel: AssociationRulesViewModel
    private lateinit var rulesAdapter: AssociationRulesAdapter

    /**
     * Registered as a field initializer so it happens before the activity reaches STARTED, which
     * registerForActivityResult requires.
     */
    private val addAssociationResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleAssociationResult(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAssociationRulesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Scoped to this activity, so the same view model instance survives configuration changes.
        viewModel = ViewModelProvider(this)[AssociationRulesViewModel::class.java]

        // Must come before setupObservers, because the observers use the lateinit rulesAdapter
        // created in setupView.
        setupView()
        setupObservers()
    }

    override fun onDestroy() {
        // Detaches the adapter, which holds this activity as its listener, before the activity is
        // destroyed.
        binding.rulesAssociationRecyclerView.adapter = null
        super.onDestroy()
    }

    private fun setupView() {
        setupToolbar()
        setupFabButton()
        setupRecyclerView()
        updateRulesLayoutVisibility()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.customToolbar.toolbar)
        setCloseButton()
        title = getString(R.string.association_rules)
    }

    private fun setupFabButton() {
        binding.associationRulesFab.setOnClickListener {
            openAddAssociationRuleScreen()
        }
    }

    private fun setupRecyclerView() {
        // Both the adapter and updateRulesLayoutVisibility read from
        // viewModel.getAssociationRules(), so the empty state is only correct if that list
        // reflects the adapter's updates.
        val rules = viewModel.getAssociationRules()

        rulesAdapter = AssociationRulesAdapter(rules, this)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        binding.rulesAssociationRecyclerView.layoutManager = layoutManager
        binding.rulesAssociationRecyclerView.adapter = rulesAdapter

        setupScrollListener(layoutManager)
    }

    private fun setupObservers() {
        viewModel.loadingLiveData.observe(this) { loading ->
            if (loading) showLoadingDialog() else dismissLoadingDialog()
        }

        viewModel.errorMessageLiveData.observe(this) { messageId ->
            showToast(getString(messageId))
        }

        viewModel.ruleUpdatedLiveData.observe(this) { rule ->
            rulesAdapter.updateRule(rule)
            // Rechecked after each update, so the first added rule hides the "no associations"
            // text.
            updateRulesLayoutVisibility()
        }

        viewModel.ruleDeletedLiveData.observe(this) { rule ->
            rulesAdapter.deleteRule(rule)
            updateRulesLayoutVisibility()
        }
    }

    private fun setupScrollListener(layoutManager: LinearLayoutManager) {
        binding.rulesAssociationRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step, including small ones, so the FAB tracks the position
                // continuously.
                setFabButtonExpandedState(layoutManager)
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    // Shrinks the FAB once the list is scrolled past its first item
    private fun setFabButtonExpandedState(layoutManager: LinearLayoutManager) {
        val fabButton = binding.associationRulesFab

        // On an empty list this returns RecyclerView.NO_POSITION (-1), which falls into the extend
        // branch, as position 0 does.
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItem > 0) {
            fabButton.shrink()
        } else {
            fabButton.extend()
        }
    }

    private fun openAddAssociationRuleScreen(rule: AssociationRule? = null) {
        val intent = Intent(this, AddAssociationRuleActivity::class.java)

        // With no rule the screen opens in add mode; with a rule the edit flag and the rule are
        // added. ORIGIN is set in both cases.
        if (rule != null) {
            intent.putExtra("IN_EDIT_MODE", true)
            intent.putExtra("ASSOCIATION_RULE", rule)
        }
        intent.putExtra("ORIGIN", "AssociationRulesActivity")
        addAssociationResult.launch(intent)
    }

    private fun showConfirmDeleteDialog(rule: AssociationRule) {
        // Only the id reaches the dialog, and it comes back through onDeleteItemConfirmed.
        val dialog =
            ConfirmDeleteDialog.newInstance(
                id = rule.id,
                titleRes = R.string.remove_association_dialog_title,
                messageRes = R.string.remove_association_dialog_description,
            )
        showDialogFragment(dialog, "DeleteDialog")
    }

    private fun updateRulesLayoutVisibility() {
        val thereAreRules = viewModel.getAssociationRules().isNotEmpty()
        binding.rulesAssociationRecyclerView.visibility = if (thereAreRules) View.VISIBLE else View.GONE
        binding.textNoAssociations.visibility = if (thereAreRules) View.GONE else View.VISIBLE
    }

    override fun onEditRuleSelected(rule: AssociationRule) {
        openAddAssociationRuleScreen(rule)
    }

    override fun onDeleteRuleSelected(rule: AssociationRule) {
        showConfirmDeleteDialog(rule)
    }

    private fun handleAssociationResult(result: ActivityResult?) {
        // The result code is not checked. A result with no data or no rule extra, such as a plain
        // back press, leaves the list unchanged.
        val rule = result?.data?.getParcelableExtra<AssociationRule>("ASSOCIATION_RULE")
        rule?.let { viewModel.updateRule(it) }
    }

    override fun onDeleteItemConfirmed(
        id: Int?,
        type: HomeItemType?,
    ) {
        // A null id is ignored, so nothing is deleted.
        id?.let { viewModel.deleteRuleWithId(it) }
    }
}
