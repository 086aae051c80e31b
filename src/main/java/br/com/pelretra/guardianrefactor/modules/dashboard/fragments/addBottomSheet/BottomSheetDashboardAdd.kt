/*
 * A bottom sheet that shows a title and a list of menu rows, each of which runs its own action
 * when tapped. newInstance packs the title resource, the items and a dismiss flag into the
 * fragment arguments. onViewCreated reads them back and hands the items and a callback to the
 * adapter. After any row's action runs, that callback closes the sheet if the flag is true.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.addBottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.BottomSheetDashboardAddBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.utils.models.GenericRecyclerViewMenuItem

class BottomSheetDashboardAdd: BaseBottomSheetFragment() {
    private lateinit var binding: BottomSheetDashboardAddBinding

    companion object {
        const val TAG = "BottomSheetDashboardAdd"
        private const val TITLE = "TITLE"
        private const val ITEMS = "ITEMS"
        private const val SHOULD_DISMISS_ON_CALLBACK = "SHOULD_DISMISS_ON_CALLBACK"

        /**
         * The title is a string resource id, and the list is stored with putSerializable, so every
         * item must be serializable. Callers that omit the last argument get a sheet that closes
         * after a tap.
         */
        fun newInstance(
            title: Int,
            items: ArrayList<GenericRecyclerViewMenuItem>,
            shouldDismissOnCallback: Boolean = true,
        ): BottomSheetDashboardAdd {
            val bundle = Bundle()
            bundle.putInt(TITLE, title)
            bundle.putSerializable(ITEMS, items)
            bundle.putBoolean(SHOULD_DISMISS_ON_CALLBACK, shouldDismissOnCallback)

            val instance = BottomSheetDashboardAdd()
            instance.arguments = bundle

            return instance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This must be assigned before onViewCreated runs, because the lateinit binding is read
        // there and in setupView.
        binding = BottomSheetDashboardAddBinding.inflate(layoutInflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the fragment has no arguments, the title falls back to R.string.add.
        val title = arguments?.getInt(TITLE) ?: R.string.add
        @Suppress("UNCHECKED_CAST")
        val items = arguments?.getSerializable(ITEMS) as? ArrayList<GenericRecyclerViewMenuItem> ?: arrayListOf()

        setupView(title)

        setupAdapter(items) {
            onCallback()
        }
    }

    private fun onCallback() {
        // Without arguments, or when the key is absent, getBoolean yields false and the sheet
        // stays open after a tap.
        if (arguments != null && arguments!!.getBoolean(SHOULD_DISMISS_ON_CALLBACK)) {
            dismiss()
        }
    }

    private fun setupView(title: Int) {
        with(binding) {
            titleTextView.text = getString(title)
        }
    }

    private fun setupAdapter(items: ArrayList<GenericRecyclerViewMenuItem>, onItemCallbackInvoked: () -> Unit) {
        with(binding.itemsRecyclerView) {
            // The list never changes after creation, so the RecyclerView can skip re-measuring
            // itself when the adapter content changes.
            setHasFixedSize(true)
            this.adapter = BottomSheetDashboardAddAdapter(items, onItemCallbackInvoked)
        }
    }
}
