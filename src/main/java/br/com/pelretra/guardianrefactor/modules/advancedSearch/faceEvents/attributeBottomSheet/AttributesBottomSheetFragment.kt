/*
 * A bottom sheet that lists the face attributes from its arguments bundle and closes after one is
 * picked. newInstance packs the list and the selected index into the bundle and attaches the click
 * callback. onCreateView inflates the binding, and onViewCreated then fills in the title and the
 * adapter. A tap goes from the view holder through the adapter's callback to
 * onAttributeFromRecyclerViewClicked, which forwards it and dismisses the sheet.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.attributeBottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogBottomSheetAttributesBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments.FaceEventsSearchFragment
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes

class AttributesBottomSheetFragment : BaseBottomSheetFragment() {

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onViewCreated reads it.
     */
    private lateinit var binding: DialogBottomSheetAttributesBinding
    private lateinit var callbackRecyclerViewClick: (FaceAttributes) -> Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments give an empty list and index 0, so the sheet still opens, with no rows
        // and the fallback title.
        val attributes = arguments?.getParcelableArrayList<FaceAttributes>(ATTRIBUTES)
            ?: arrayListOf()
        val selectedAttribute = arguments?.getInt(SELECTED_ATTRIBUTE) ?: 0

        // The title comes from the first attribute only; for example, an empty list falls back to
        // R.string.refine_your_search.
        binding.bottomSheetTitle.text = getString(
            attributes.firstOrNull()?.getBottomSheetTitle() ?: R.string.refine_your_search
        )
        setupRecyclerView(attributes, selectedAttribute)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogBottomSheetAttributesBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    private fun setupRecyclerView(attributes: ArrayList<FaceAttributes>, selectedAttribute: Int) {
        val adapter = AttributesAdapter(::onAttributeFromRecyclerViewClicked)

        with(binding.attributesRecyclerView) {
            setHasFixedSize(false)
            this.adapter = adapter
        }

        with(adapter) {
            this.selectedAttribute = selectedAttribute
            addAttributes(attributes)
        }
    }

    private fun onAttributeFromRecyclerViewClicked(attribute: FaceAttributes) {
        // The isInitialized check avoids an UninitializedPropertyAccessException when the callback
        // was never set. If no FaceEventsSearchFragment is found either, the tap is dropped, but
        // the sheet still closes.
        if (::callbackRecyclerViewClick.isInitialized) callbackRecyclerViewClick(attribute)
        else parentFragmentManager.fragments.filterIsInstance<FaceEventsSearchFragment>().firstOrNull()?.filterSelected(attribute)
        dismiss()
    }

    companion object {
        const val TAG = "ATTRIBUTES_BOTTOM_SHEET"
        const val ATTRIBUTES = "ATTRIBUTES"
        const val SELECTED_ATTRIBUTE = "SELECTED_ATTRIBUTE"

        fun newInstance(
            attributes: ArrayList<FaceAttributes>,
            selectedAttribute: Int,
            callbackRecyclerViewClick: (FaceAttributes) -> Unit
        ): AttributesBottomSheetFragment {

            val bundle = Bundle().apply {
                putParcelableArrayList(ATTRIBUTES, attributes)
                putInt(SELECTED_ATTRIBUTE, selectedAttribute)
            }
            // Only newInstance sets callbackRecyclerViewClick; a click on an instance made
            // otherwise (restored by the system) goes to the restored search fragment.
            return AttributesBottomSheetFragment().apply {
                arguments = bundle
                this.callbackRecyclerViewClick = callbackRecyclerViewClick
            }
        }
    }
}
