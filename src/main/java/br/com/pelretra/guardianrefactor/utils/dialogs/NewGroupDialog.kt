/*
 * Shows a dialog that hosts a NewGroupFragment form and submits its group through a GroupViewModel
 * scoped to this dialog. Confirm hands the child's group to onGroupSubmitted; when the view model
 * reports an updated group, its id is posted as a fragment result under TAG with key GROUP_ID and
 * the dialog closes. Loading state drives the loading overlay, and error messages go to the
 * listener.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogNewGroupBinding
import br.com.pelretra.guardianrefactor.modules.base.LoadableDialogFragment
import br.com.pelretra.guardianrefactor.modules.group.GroupFormListener
import br.com.pelretra.guardianrefactor.modules.group.GroupViewModel
import br.com.pelretra.guardianrefactor.modules.group.newGroup.NewGroupFragment

class NewGroupDialog : LoadableDialogFragment(), GroupFormListener {

    companion object {
        const val TAG = "NewGroupDialog"
        const val GROUP_ID = "GROUP_ID"

        /**
         * A listener set here lives only in this instance's field; a dialog recreated by the
         * system starts with it null and falls back to the activity in onCreate.
         */
        fun newInstance(listener: NewGroupDialogListener? = null): NewGroupDialog {
            val dialog = NewGroupDialog()
            dialog.listener = listener
            return dialog
        }
    }

    interface NewGroupDialogListener {
        fun onGroupOperationError(@StringRes errorMessage: Int)
    }

    private var listener: NewGroupDialogListener? = null

    private lateinit var viewModel: GroupViewModel
    private lateinit var binding: DialogNewGroupBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.AlertDialogTheme)

        setHasOptionsMenu(true)

        // Only when no listener was passed is the hosting activity used; if the activity does not
        // implement the interface, errors are dropped.
        if (listener == null) {
            listener = activity as? NewGroupDialogListener
        }

        viewModel = ViewModelProvider(this).get(GroupViewModel::class.java).also {
            it.origin = TAG
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DialogNewGroupBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the fragment manager has already restored the child form, so it is
        // reused rather than replaced with an empty one; the confirm listener captures this same
        // instance.
        val newGroupFragment = childFragmentManager.fragments.filterIsInstance<NewGroupFragment>().firstOrNull()
            ?: NewGroupFragment.newInstance(3)

        childFragmentManager.beginTransaction().replace(binding.container.id, newGroupFragment).commit()

        setupListeners(newGroupFragment)
        registerObservers()
    }

    private fun setupListeners(newGroupFragment: NewGroupFragment) {
        binding.bottomButtons.cancel.setOnClickListener {
            dismiss()
        }

        binding.bottomButtons.confirm.setOnClickListener {
            viewModel.onGroupSubmitted(newGroupFragment.group)
        }
    }

    private fun registerObservers() {
        viewModel.onGroupUpdatedLiveEvent.observe(this) { groupId ->
            parentFragmentManager.setFragmentResult(TAG, bundleOf(GROUP_ID to groupId))
            dismiss()
        }

        viewModel.loadingLiveData.observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        viewModel.onErrorLiveData.observe(this) { message ->
            listener?.onGroupOperationError(message)
        }
    }

    override fun onFormChanged(isFormValid: Boolean) {
        binding.bottomButtons.confirm.isEnabled = isFormValid
    }

}
