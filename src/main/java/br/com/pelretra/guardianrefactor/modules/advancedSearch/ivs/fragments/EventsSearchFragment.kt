/*
 * Builds the event search form (channel, start and end date, event type, event filter) whose
 * fields are pickers rather than typed inputs. Touching a field forwards a callback to the host
 * activity through VideoIntelligenceSearchListener, and the chosen values come back through
 * LiveData on the activity-scoped EventsViewModel, whose observers write them into the fields.
 * onCreateView creates the binding, the view model and the dropdown adapters; onViewCreated then
 * wires the listeners, input types and observers, and last applies the defaults. The event filter
 * is enabled only for three event types; for the others it is forced to PEOPLE_AND_VEHICLE and
 * covered by an overlay that shows a toast.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.fragments

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentVideoIntelligenceSearchBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.DisclaimerBottomSheet
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.EventsActivity
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.EventsViewModel
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EventsSearchFragment : Fragment() {

    private lateinit var binding: FragmentVideoIntelligenceSearchBinding
    private lateinit var viewModel: EventsViewModel

    private val appLocale: Locale
        get() = LanguageHelper.getAppLocale()

    /**
     * Cast on first use, so the host activity must implement VideoIntelligenceSearchListener or
     * the first callback throws ClassCastException.
     */
    private val listener: VideoIntelligenceSearchListener by lazy { activity as VideoIntelligenceSearchListener }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentVideoIntelligenceSearchBinding.inflate(layoutInflater, container, false)

        setupViewModel()
        setupAdapters()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListener()
        setupInputType()
        registerObservers()
        setupView()
    }

    private fun setupViewModel() {
        // Scoped to the activity, so this instance is shared with the activity and anything else
        // using it there, and their updates reach the observers below.
        viewModel = ViewModelProvider(requireActivity()).get(EventsViewModel::class.java)
        // The key must match newInstance; with no channel stored, the view model is left as it is.
        arguments?.let { bundle ->
            val selectedChannel = bundle.getParcelable<ChannelPair>("SELECTED_CHANNELS")
            selectedChannel?.let {
                viewModel.setChannel(it)
            }
        }
    }

    private fun setupAdapters() {
        binding.autocompleteEventType.setAdapter(setupAutoCompleteAdapter(R.array.event_types))
        // The list position itself is passed to fromValue, so reordering R.array.event_types
        // changes which type each row sends.
        binding.autocompleteEventType.setOnItemClickListener { _, _, position, _ ->

            listener.onEventTypeClicked(EventTypeIvs.fromValue(position))

            updateFiltersState(EventTypeIvs.fromValue(position))

            binding.inputLayoutEventType.clearFocus()
        }

        binding.autocompleteEventFilter.setAdapter(setupAutoCompleteAdapter(R.array.event_filters))
        binding.autocompleteEventFilter.setOnItemClickListener { _, _, position, _ ->
            listener.onEventFilterClicked(EventFilter.fromValue(position))
            binding.autocompleteEventFilter.clearFocus()
        }
    }

    private fun setupView() {
        // Shows the first array entry while telling the listener ALL_EVENTS, so that entry and
        // ALL_EVENTS must stay the same choice; the false argument keeps setText from opening the
        // filtering dropdown.
        val defaultEventType = binding.autocompleteEventType.adapter.getItem(0) as? String
        binding.autocompleteEventType.setText(defaultEventType, false)
        listener.onEventTypeClicked(EventTypeIvs.ALL_EVENTS)
        updateFiltersState(EventTypeIvs.ALL_EVENTS)

        setupEditTextChannel()

        binding.autocompleteEventFilter.setDropDownBackgroundResource(R.color.design_default_color_background)
        binding.autocompleteEventType.setDropDownBackgroundResource(R.color.design_default_color_background)
    }

    private fun setupEditTextChannel() {
        binding.editTextChannel.apply {
            // Toggling selectability alters the view's focus and click flags, so the three lines
            // after it set them again explicitly.
            setTextIsSelectable(true)
            setTextIsSelectable(false)
            isFocusableInTouchMode = true
            isFocusable = true
            isClickable = true
            // No keyboard appears on focus, so gaining focus only serves to trigger
            // onChannelClicked.
            showSoftInputOnFocus = false
        }
    }

    private fun setupAutoCompleteAdapter(items: Int): ArrayAdapter<String> {
        return ArrayAdapter(
            requireContext(), R.layout.list_item,
            resources.getStringArray(items)
        )
    }

    private fun setupListener() {
        binding.disclaimerIcon.setOnClickListener {
            showDisclaimerBottomSheet()
        }

        // Fires only on gaining focus, so each observer clears focus after a value arrives, which
        // lets the next tap fire again.
        binding.editTextChannel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) listener.onChannelClicked()
        }

        binding.editTextEventStart.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) listener.onEventStartClicked()
        }

        binding.editTextEventEnd.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) listener.onEventEndClicked()
        }

        // This overlay is visible only while the filter is disabled and catches taps meant for the
        // dropdown beneath it.
        binding.inputLayoutEventFilterFakeView.setOnClickListener {
            Toast.makeText(
                context, getString(R.string.message_event_filter_disabled),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showDisclaimerBottomSheet() {
        DisclaimerBottomSheet().show(parentFragmentManager, "DisclaimerBottomSheet")
    }

    private fun setupInputType() {
        // TYPE_NULL blocks typing, so these fields change only through pickers, dropdown clicks or
        // the observers.
        binding.editTextEventStart.inputType = InputType.TYPE_NULL
        binding.editTextEventEnd.inputType = InputType.TYPE_NULL
        binding.autocompleteEventType.inputType = InputType.TYPE_NULL
        binding.autocompleteEventFilter.inputType = InputType.TYPE_NULL
    }

    private fun registerObservers() {
        // Bound to viewLifecycleOwner, so observers go away with the view and are added again when
        // it is recreated; the date is also copied to the activity when it is an EventsActivity.
        viewModel.startDateLiveData.observe(this.viewLifecycleOwner) { selectedDate ->
            updateStartDateAndClearFocus(selectedDate)

            (activity as? EventsActivity)?.selectedStartDate = selectedDate
        }

        viewModel.endDateLiveData.observe(this.viewLifecycleOwner) { selectedDate ->
            updateEndDateAndClearFocus(selectedDate)

            (activity as? EventsActivity)?.selectedEndDate = selectedDate
        }

        viewModel.channelLiveData.observe(this.viewLifecycleOwner) { deviceAndChannelNames ->
            updateChannelSelected(deviceAndChannelNames)
        }
    }

    private fun updateFiltersState(eventType: EventTypeIvs) {
        // In this branch the listener is not notified, so it keeps whatever filter it last
        // received while the blank field gets the first entry.
        if (eventType == EventTypeIvs.SMART_DETECTION ||
            eventType == EventTypeIvs.CROSS_LINE ||
            eventType == EventTypeIvs.CROSS_REGION
        ) {
            binding.autocompleteEventFilter.clearFocus()
            val defaultEventFilter = binding.autocompleteEventFilter.adapter.getItem(0) as? String
            val text  = binding.autocompleteEventFilter.text
            if (text.isNullOrBlank()) {
                binding.autocompleteEventFilter.setText(defaultEventFilter, false)
            }
            enableEventFilter(true)
        } else {
            // Clearing the text here is what lets the blank check above fill in the default again
            // when an enabling type is later picked.
            listener.onEventFilterClicked(EventFilter.PEOPLE_AND_VEHICLE)
            binding.autocompleteEventFilter.setText(null);
            enableEventFilter(false)
        }
    }

    private fun enableEventFilter(shouldActive: Boolean) {
        // For example, false makes the overlay VISIBLE and dims the layout to alpha 0.5; true
        // hides the overlay and restores alpha 1.0.
        binding.inputLayoutEventFilterFakeView.visibility =
            if (!shouldActive) View.VISIBLE else View.GONE
        binding.inputLayoutEventFilter.alpha = if (shouldActive) 1.0f else 0.5f
    }

    /**
     * A null date only clears focus and leaves the old text; otherwise the text is day/month/year,
     * a dash, then 24-hour hours and minutes in the app locale.
     */
    fun updateStartDateAndClearFocus(date: Calendar?) {
        date?.let {
            binding.editTextEventStart.apply {
                setText(SimpleDateFormat("dd/MM/yyyy - HH:mm", appLocale).format(date.time))
                clearFocus()
            }
        } ?: run {
            binding.editTextEventStart.clearFocus()
        }
    }

    fun updateEndDateAndClearFocus(date: Calendar?) {
        date?.let {
            binding.editTextEventEnd.apply {
                setText(SimpleDateFormat("dd/MM/yyyy - HH:mm", appLocale).format(date.time))
                clearFocus()
            }
        } ?: run {
            binding.editTextEventEnd.clearFocus()
        }
    }

    private fun updateChannelSelected(deviceAndChannelNames: Pair<String, String>) {
        binding.editTextChannel.apply {
            // The second value is shown first, so Pair("A", "B") is displayed as "B - A".
            setText("${deviceAndChannelNames.second} - ${deviceAndChannelNames.first}")
            clearFocus()
        }

    }

    /**
     * Lets the host drop focus without a value arriving, so a later tap fires onChannelClicked
     * again.
     */
    fun clearChannelSelectedFocus() {
        binding.editTextChannel.clearFocus()
    }

    companion object {
        const val TAG = "IVS_SEARCH_FRAGMENT"
        /**
         * A null channel still yields a non-null, empty Bundle, which setupViewModel reads as
         * having no channel to set.
         */
        fun newInstance(selectedChannel: ChannelPair?): EventsSearchFragment {
            val arguments = Bundle().apply {
                selectedChannel?.let {
                    putParcelable("SELECTED_CHANNELS", it)
                }
            }

            return EventsSearchFragment().apply {
                this.arguments = arguments
            }
        }
    }

    /**
     * Callbacks the host activity must implement; this fragment raises them when a field gains
     * focus or a dropdown row is picked.
     */
    interface VideoIntelligenceSearchListener {
        fun onChannelClicked()
        fun onEventStartClicked()
        fun onEventEndClicked()
        fun onEventTypeClicked(type: EventTypeIvs)
        fun onEventFilterClicked(filter: EventFilter)
    }
}
