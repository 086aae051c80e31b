/*
 * Runs the search form for face events: it fills a channel field, two date fields, an optional
 * similarity slider and five attribute chips, and sends each user choice to the host activity
 * through FaceEventsSearchListener. Its state lives in a FaceEventsViewModel scoped to the
 * activity. Values come back from that model through LiveData observers, which refresh the fields.
 * onViewCreated must create the view model before the observers and listeners are set up, because
 * both read the lateinit field.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentFaceEventsSearchBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.modules.advancedSearch.DisclaimerBottomSheet
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.FaceEventsActivity
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.FaceEventsViewModel
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.attributeBottomSheet.AttributesBottomSheetFragment
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class FaceEventsSearchFragment : Fragment() {

    private lateinit var binding : FragmentFaceEventsSearchBinding
    /**
     * Lazy cast of the host activity, done on first use. A host that does not implement
     * FaceEventsSearchListener fails with ClassCastException when the first event is forwarded.
     */
    private val listener by lazy { activity as FaceEventsSearchListener }
    private lateinit var viewModel : FaceEventsViewModel
    /**
     * Read on every access, so each date format uses the locale set at that moment.
     */
    private val appLocale: Locale
        get() = LanguageHelper.getAppLocale()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFaceEventsSearchBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /**
     * setupViewModel runs first because registerObservers and setupListeners both dereference the
     * lateinit viewModel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        registerObservers()
        setupListeners()
        setupView()
    }

    private fun setupView() {
        //region Advanced Search Type
        if(viewModel.advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
            binding.similarityLayout.visibility = View.VISIBLE

            // The range text shows the bounds 50 and 99; the slider's own range is set elsewhere.
            binding.similarityRange.text = context?.getString(R.string.similarity_range_filter, 50, 99)
            // The bubble label shows whole numbers, so a value of 79.6 reads "80", which matches
            // what onStopTrackingTouch reports.
            binding.similaritySlider.setLabelFormatter { value: Float ->
                value.roundToInt().toString()
            }
            binding.similaritySlider.value = SIMILARITY_DEFAULT_VALUE
        } else {
            binding.similarityLayout.visibility = View.GONE
        }
        //endregion

        //region Chip Group
        binding.chipGroup.children.forEach { view ->
            (view as Chip).isCheckable = false
        }
        //endregion

        //region EditText
        binding.editTextEventStart.inputType = InputType.TYPE_NULL
        // TYPE_NULL keeps the keyboard closed; focusing these fields only tells the listener to
        // open its date picker.
        binding.editTextEventEnd.inputType = InputType.TYPE_NULL
        binding.editTextChannel.apply {
           setTextIsSelectable(true)
           setTextIsSelectable(false)
           isFocusableInTouchMode = true
           isFocusable = true
           isClickable = true

           // The field stays focusable so the focus listener fires, but no keyboard opens, because
           // the channel is chosen by the host rather than typed.
           showSoftInputOnFocus = false
       }
        //endregion
    }

    private fun setupViewModel() {
        // Scoped to the activity, so the activity and any other fragment using the same owner
        // share this instance and its LiveData.
        viewModel = ViewModelProvider(requireActivity())[FaceEventsViewModel::class.java]

        arguments?.let { bundle ->
            bundle.getParcelable<ChannelPair?>("SELECTED_CHANNELS")?.let {
                viewModel.setChannel(it)
            }
        }
    }

    private fun setupListeners() {
            // Selection is driven by gaining focus, not by clicks. The observers clear focus once
            // a value arrives, so the next tap can gain focus again and fire once more.
            binding.editTextChannel.setOnFocusChangeListener { _, hasFocus ->
                if(hasFocus) listener.onChannelClicked()
            }

            binding.editTextEventStart.setOnFocusChangeListener { _, hasFocus ->
                if(hasFocus) listener.onEventStartClicked()
            }

            binding.editTextEventEnd.setOnFocusChangeListener { _, hasFocus ->
                if(hasFocus) listener.onEventEndClicked()
            }

            binding.similaritySlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {
                }

                // Only reported when the drag ends, rounded to an Int, so the host gets one value
                // per gesture rather than every step.
                override fun onStopTrackingTouch(slider: Slider) {
                    listener.onSimilaritySelected(slider.value.roundToInt())
                }
            })

            // Fires on every change, including the default value set in setupView, so the readout
            // follows the thumb while dragging.
            binding.similaritySlider.addOnChangeListener { _, value, _ ->
                binding.similarityValue.text = getString(R.string.similarity_value, value.roundToInt().toString())
            }

            binding.disclaimerIcon.setOnClickListener {
                DisclaimerBottomSheet().show(parentFragmentManager, "DisclaimerBottomSheet")
            }


            binding.attributesGenderChip.setOnClickListener {
                // Passes the current filter value, if any, so the sheet can mark it; a null
                // filters object or attribute becomes 0 in showAttributesBottomSheet.
                showAttributesBottomSheet(FaceEventFilters.Gender.getAllOptions(), viewModel.faceEventParams.filters?.gender?.value)
            }

            binding.attributesAgeChip.setOnClickListener {
                showAttributesBottomSheet(FaceEventFilters.Age.getAllOptions(), viewModel.faceEventParams.filters?.age?.value)
            }

            binding.attributesBeardChip.setOnClickListener {
                showAttributesBottomSheet(FaceEventFilters.Beard.getAllOptions(), viewModel.faceEventParams.filters?.beard?.value)
            }

            binding.attributesGlassesChip.setOnClickListener {
                showAttributesBottomSheet(FaceEventFilters.Glasses.getAllOptions(), viewModel.faceEventParams.filters?.glasses?.value)
            }

            binding.attributesMaskChip.setOnClickListener {
                showAttributesBottomSheet(FaceEventFilters.Mask.getAllOptions(), viewModel.faceEventParams.filters?.mask?.value)
            }

    }

    private fun showAttributesBottomSheet(attributes: ArrayList<FaceAttributes>, selectedAttribute: Int?) {
        // filterSelected is passed as the callback, so a choice in the sheet updates the matching
        // chip and is forwarded to the host.
        AttributesBottomSheetFragment.newInstance(attributes, selectedAttribute ?: 0, this::filterSelected).show(parentFragmentManager, "ATTRIBUTES_BOTTOM_SHEET")
    }

    private fun registerObservers() {
        // Each date change refreshes the text field, clears its focus and, when the host is a
        // FaceEventsActivity, copies the date onto that activity.
        viewModel.startDateLiveData.observe(viewLifecycleOwner) { date ->
            updateStartDateAndClearFocus(date)
            (activity as? FaceEventsActivity)?.selectedStartDate = date
        }
        viewModel.endDateLiveData.observe(viewLifecycleOwner) { date ->
            updateEndDateAndClearFocus(date)
            (activity as? FaceEventsActivity)?.selectedEndDate = date
        }

        viewModel.channelLiveData.observe(viewLifecycleOwner) { deviceAndChannelNames ->
            updateChannelSelected(deviceAndChannelNames)
        }
    }

    fun updateStartDateAndClearFocus(date: Calendar?) {
        date?.let {
            // The pattern gives a two-digit day and month, a four-digit year and 24-hour time; a
            // new formatter is built per call with the current app locale.
            binding.editTextEventStart.setText(SimpleDateFormat("dd/MM/yyyy - HH:mm", appLocale).format(it.time))
        }
        // Focus is cleared even when the date is null, so a cancelled pick still lets the next tap
        // refocus and reopen the picker.
        binding.editTextEventStart.clearFocus()
    }

    fun updateEndDateAndClearFocus(date: Calendar?) {
        date?.let {
            binding.editTextEventEnd.setText(SimpleDateFormat("dd/MM/yyyy - HH:mm", appLocale).format(it.time))
        }
        binding.editTextEventEnd.clearFocus()
    }

    private fun updateChannelSelected(deviceAndChannelNames: Pair<String, String>) {
        binding.editTextChannel.apply {
            // The pair's second element is shown first, joined by " - ".
            setText("${deviceAndChannelNames.second} - ${deviceAndChannelNames.first}")
            clearFocus()
        }
    }

    /**
     * Public so the host can release focus when channel selection ends without a new value,
     * letting the next tap fire the focus listener again.
     */
    fun clearChannelSelectedFocus() {
        binding.editTextChannel.clearFocus()
    }


    /**
     * Each of the five filter kinds updates its own chip's label and icon. A FaceAttributes of any
     * other kind changes no chip but is still forwarded to the listener.
     */
    internal fun filterSelected(faceAttribute: FaceAttributes) {
        when(faceAttribute) {
            is FaceEventFilters.Gender -> {
                binding.attributesGenderChip.text = faceAttribute.toString()
                binding.attributesGenderChip.chipIcon = AppCompatResources.getDrawable(requireActivity(), faceAttribute.getChipIconResource())
            }
            is FaceEventFilters.Age -> {
                binding.attributesAgeChip.text = faceAttribute.toString()
                binding.attributesAgeChip.chipIcon = AppCompatResources.getDrawable(requireActivity(), faceAttribute.getChipIconResource())
            }
            is FaceEventFilters.Beard -> {
                binding.attributesBeardChip.text = faceAttribute.toString()
                binding.attributesBeardChip.chipIcon = AppCompatResources.getDrawable(requireActivity(), faceAttribute.getChipIconResource())
            }
            is FaceEventFilters.Glasses -> {
                binding.attributesGlassesChip.text = faceAttribute.toString()
                binding.attributesGlassesChip.chipIcon = AppCompatResources.getDrawable(requireActivity(), faceAttribute.getChipIconResource())
            }
            is FaceEventFilters.Mask -> {
                binding.attributesMaskChip.text = faceAttribute.toString()
                binding.attributesMaskChip.chipIcon = AppCompatResources.getDrawable(requireActivity(), faceAttribute.getChipIconResource())
            }
        }

        listener.filterSelected(faceAttribute)

    }



    companion object {
        /**
         * The channel is stored only when non-null, so setupViewModel finds no argument and leaves
         * the view model's channel as it is.
         */
        fun newInstance(selectedChannel : ChannelPair?) : FaceEventsSearchFragment {
            val bundle = Bundle()
            selectedChannel?.let {
                bundle.putParcelable("SELECTED_CHANNELS", selectedChannel)
            }
            val fragment = FaceEventsSearchFragment()
            fragment.arguments = bundle
            return fragment
        }
        /**
         * Initial slider position for face-recognition searches; it must lie within the slider's
         * range.
         */
        const val SIMILARITY_DEFAULT_VALUE = 80f
    }

    /**
     * Implemented by the host activity, which is reached through the lazy cast above.
     */
    interface FaceEventsSearchListener {
        fun onChannelClicked()
        fun onEventStartClicked()
        fun onEventEndClicked()
        fun onSimilaritySelected(similarity: Int)
        fun filterSelected(faceAttribute: FaceAttributes)
    }
}
