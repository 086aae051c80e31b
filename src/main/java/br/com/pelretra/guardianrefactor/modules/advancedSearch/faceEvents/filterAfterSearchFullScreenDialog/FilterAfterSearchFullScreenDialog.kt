/*
 * Shows a full-screen dialog that narrows face-event results after a search. It reads the search
 * type, an optional similarity range and two filter models from its arguments. It builds five
 * attribute rows for FilterAfterSearchAdapter: gender, age, beard, glasses and mask. The
 * similarity slider is shown only for FACE_RECOGNITION. Row selections and slider releases change
 * filtersAfterSearch in place, and the apply button hands that same object to the host activity's
 * listener, then dismisses. setupArguments must run before setupView, and setupToolbar must run
 * before setupListeners.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.filterAfterSearchFullScreenDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogFilterAfterSearchBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.utils.extensions.setDisabledAlpha
import br.com.pelretra.guardianrefactor.video.models.FaceEventFiltersModel
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters.Age
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters.Beard
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters.Gender
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters.Glasses
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters.Mask
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt

class FilterAfterSearchFullScreenDialog : AppCompatDialogFragment() {
    private lateinit var binding: DialogFilterAfterSearchBinding
    private lateinit var advancedSearchType: AdvancedSearchType

    /**
     * Null when newInstance got no range; setupSimilarityView then falls back to 80 and 99.
     */
    private var similarityRange: Pair<Int, Int>? = null
    /**
     * Choices made before the search; when one is set, its row is preselected with that value
     * instead of the after-search one.
     */
    private var filtersBeforeSearch: FaceEventFiltersModel? = null
    /**
     * Edited in place by filterAfterSearchApplied and the slider, then passed as is to the
     * listener on apply.
     */
    private var filtersAfterSearch: FaceEventFiltersModel? = null

    private var applyButton: MaterialButton? = null

    /**
     * Cast on first use, which is the apply click; a host activity that does not implement the
     * interface throws ClassCastException there.
     */
    private val listener: FilterAfterSearchDialogListener by lazy { activity as FilterAfterSearchDialogListener }

    /**
     * One list row: every option of one attribute plus the value of the preselected option, or
     * null when none is set.
     */
    data class FilterAfterSearchRecyclerViewItem(
        var attributesList: ArrayList<FaceAttributes>,
        var selectedAttribute: Int? = null
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setStyle(
            STYLE_NORMAL,
            R.style.FullScreenDialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DialogFilterAfterSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: advancedSearchType is lateinit and is read by setupView, and
        // applyButton is only assigned in setupToolbar, so wiring listeners first would leave the
        // apply button without a click handler.
        setupArguments()
        setupView()
        setupListeners()
    }

    private fun setupArguments() {
        // The hard cast throws if the argument is missing; newInstance always stores it under this
        // same literal key.
        advancedSearchType = arguments?.getSerializable("ADVANCED_SEARCH_TYPE") as AdvancedSearchType
        // The safe cast yields null when no range was stored.
        similarityRange = (arguments?.getSerializable(SIMILARITY_RANGE)) as? Pair<Int, Int>
        filtersBeforeSearch = arguments?.getParcelable(FILTERS_BEFORE_SEARCH)
        filtersAfterSearch = arguments?.getParcelable(FILTERS_AFTER_SEARCH)
    }

    private fun setupView() {
        setupToolbar()
        setupRecyclerView()
        setupSimilarityView()
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationOnClickListener { dismiss() }
            // Stays null if the menu item's action view is not a MaterialButton, in which case
            // setupListeners wires no apply action.
            applyButton = menu.findItem(R.id.applyButton).actionView as? MaterialButton
        }
    }

    private fun setupSimilarityView() {
        if (advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
            // For example, with no range and no saved similarity, the bounds are 80 and 99 and the
            // slider starts at 80.
            val minSimilarity = similarityRange?.first ?: 80
            val maxSimilarity = similarityRange?.second ?: 99
            val currentSimilarity = filtersAfterSearch?.similarity ?: minSimilarity

            binding.apply {
                similarityLayout.visibility = View.VISIBLE

                similaritySlider.apply {
                    setLabelFormatter { it.roundToInt().toString() }
                    value = currentSimilarity.toFloat()
                    // A minimum of 99 leaves at most the 99 to 99.1 span, so the slider and its
                    // value text are disabled.
                    isEnabled = minSimilarity != 99
                    valueFrom = minSimilarity.toFloat()
                    // valueTo must stay above valueFrom even when both bounds are equal
                    valueTo = maxSimilarity.toFloat() + 0.1F
                    setDisabledAlpha(0.25F)
                }

                similarityValue.apply {
                    text = getString(R.string.similarity_value, currentSimilarity.toString())
                    isEnabled = minSimilarity != 99
                    setDisabledAlpha(0.25F)
                }

                // Inside binding.apply the binding's view shadows the Pair field, so this sets the
                // view's text.
                similarityRange.text =
                    getString(R.string.similarity_range_filter, minSimilarity, maxSimilarity)
            }
        } else binding.similarityLayout.visibility = View.GONE
    }

    private fun setupRecyclerView() {
        val beforeSearch = filtersBeforeSearch
        val afterSearch = filtersAfterSearch
        // If either model is missing, no adapter is attached and the list stays empty.
        if (beforeSearch != null && afterSearch != null) {
            val linearLayoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            val adapter = FilterAfterSearchAdapter(
                ::filterAfterSearchApplied,
                beforeSearch,
                afterSearch
            )
            binding.attributesRecyclerView.apply {
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                this.adapter = adapter
            }.also { adapter.addAttributesList(createListItems()) }
        }
    }

    private fun createListItems(): ArrayList<FilterAfterSearchRecyclerViewItem> {
        val beforeSearch = filtersBeforeSearch
        val afterSearch = filtersAfterSearch
        return if (beforeSearch != null && afterSearch != null) {
            // The pre-search value wins; the after-search value is used only when no gender was
            // chosen before the search.
            val gender = beforeSearch.gender ?: afterSearch.gender
            val age = beforeSearch.age ?: afterSearch.age
            val beard = beforeSearch.beard ?: afterSearch.beard
            val glasses = beforeSearch.glasses ?: afterSearch.glasses
            val mask = beforeSearch.mask ?: afterSearch.mask
            arrayListOf(
                FilterAfterSearchRecyclerViewItem(
                    Gender.getAllOptions(),
                    gender?.value
                ),
                FilterAfterSearchRecyclerViewItem(
                    Age.getAllOptions(),
                    age?.value
                ),
                FilterAfterSearchRecyclerViewItem(
                    Beard.getAllOptions(),
                    beard?.value
                ),
                FilterAfterSearchRecyclerViewItem(
                    Glasses.getAllOptions(),
                    glasses?.value
                ),
                FilterAfterSearchRecyclerViewItem(
                    Mask.getAllOptions(),
                    mask?.value
                )
            )
        } else arrayListOf()
    }

    private fun setupListeners() {
        binding.similaritySlider.apply {
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {}

                override fun onStopTrackingTouch(slider: Slider) {
                    // Similarity is stored only when the finger lifts, while the change listener
                    // below updates the label on every move.
                    filtersAfterSearch?.similarity = slider.value.roundToInt()
                }
            })
            addOnChangeListener { _, value, _ ->
                binding.similarityValue.text =
                    getString(R.string.similarity_value, value.roundToInt().toString())
            }
        }
        applyButton?.setOnClickListener {
            // Sends the mutated model, or null if the argument was missing.
            listener.applyFiltersAfterSearch(filtersAfterSearch)
            dismiss()
        }
    }

    /**
     * An ALL choice is stored as null, which clears that attribute's filter. A null argument
     * matches no branch and changes nothing.
     */
    private fun filterAfterSearchApplied(faceAttribute: FaceAttributes?) {
        when (faceAttribute) {
            is Gender -> filtersAfterSearch?.gender =
                if (faceAttribute == Gender.ALL) null else faceAttribute
            is Age -> filtersAfterSearch?.age =
                if (faceAttribute == Age.ALL) null else faceAttribute
            is Beard -> filtersAfterSearch?.beard =
                if (faceAttribute == Beard.ALL) null else faceAttribute
            is Glasses -> filtersAfterSearch?.glasses =
                if (faceAttribute == Glasses.ALL) null else faceAttribute
            is Mask -> filtersAfterSearch?.mask =
                if (faceAttribute == Mask.ALL) null else faceAttribute
        }
    }

    /**
     * Must be implemented by the activity that hosts this dialog.
     */
    interface FilterAfterSearchDialogListener {
        fun applyFiltersAfterSearch(filtersAfterSearchToApply: FaceEventFiltersModel?)
    }

    companion object {
        const val TAG = "FILTER_AFTER_SEARCH_DIALOG"

        private const val FILTERS_BEFORE_SEARCH = "FILTERS_BEFORE_SEARCH"
        private const val FILTERS_AFTER_SEARCH = "FILTERS_AFTER_SEARCH"
        private const val SIMILARITY_RANGE = "SIMILARITY_RANGE"

        fun newInstance(
            advancedSearchType: AdvancedSearchType,
            similarityRange: Pair<Int, Int>?,
            filtersBeforeSearch: FaceEventFiltersModel,
            filtersAfterSearch: FaceEventFiltersModel
        ) = FilterAfterSearchFullScreenDialog().apply {
            arguments = Bundle().also {
                it.putSerializable("ADVANCED_SEARCH_TYPE", advancedSearchType)
                // The key is left out when the range is null, so setupArguments reads null and the
                // defaults apply.
                similarityRange?.let { range -> it.putSerializable(SIMILARITY_RANGE, range) }
                it.putParcelable(FILTERS_BEFORE_SEARCH, filtersBeforeSearch)
                it.putParcelable(FILTERS_AFTER_SEARCH, filtersAfterSearch)
            }
        }
    }
}
