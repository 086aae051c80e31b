/*
 * Runs a two-page event search: page 0 is a search form and page 1 lists the results, both held in
 * a ViewPager2 that only code can move. Form taps arrive through the listener callbacks below and
 * are passed to EventsViewModel. The view model's LiveData then drives the loading and error
 * dialogs, permission requests and the switch to the results page. The toolbar search button shows
 * only on the form page and starts the search. Back from the results page returns to the form and
 * clears the list, while back from the form closes with the bookmark ids as the result.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityVideoIntelligenceEventsBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.fragments.EventsFoundFragment
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.fragments.EventsSearchFragment
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs
import com.google.android.material.button.MaterialButton
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Calendar
import java.util.concurrent.TimeUnit
import androidx.fragment.app.Fragment

class EventsActivity : BaseActivity(), EventsSearchFragment.VideoIntelligenceSearchListener,
    SelectChannelsDialog.SelectChannelListener, CalendarDialog.CalendarDialogListener {

    private lateinit var binding: ActivityVideoIntelligenceEventsBinding
    private lateinit var viewModel: EventsViewModel

    /**
     * Holds the pending permission request, which disposes itself once its result arrives.
     */
    private var permissionsDisposable: Disposable? = null
    private var searchButton: MaterialButton? = null
    /**
     * Records which date field opened the calendar, so the dialog's positive and negative
     * callbacks update that same field.
     */
    private var isFromEventStart = true

    /**
     * 86,400,000 ms, the largest gap updateDateField keeps between start and end before it moves
     * the other bound.
     */
    private val _dayInMillis = TimeUnit.DAYS.toMillis(1)

    // A fresh calendar with the current time on every access
    private val _currentTime: Calendar
        get() = Calendar.getInstance()

    /**
     * Both start at creation time as separate Calendar instances, because each read of
     * _currentTime builds a new one.
     */
    var selectedStartDate: Calendar = _currentTime
    var selectedEndDate: Calendar = _currentTime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoIntelligenceEventsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // viewModel must be assigned here before registerObservers and viewModel.onCreate use it.
        setupViewModel()
        setupFragments()
        setupView()
        registerObservers()
        viewModel.onCreate()
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[EventsViewModel::class.java]
    }

    private fun setupFragments() {
        // Order matters: index 0 is the form, seeded with the launching intent's
        // "SELECTED_CHANNELS" extra, and index 1 is the results. currentItem 0/1 and the
        // fragments[0]/[1] lookups below rely on this order.
        val fragments = mutableListOf<Fragment>(
            EventsSearchFragment.newInstance(intent.getParcelableExtra("SELECTED_CHANNELS")),
            EventsFoundFragment()
        )

        // Swiping is off, so pages change only through changeViewPagerItem.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = EventsPageAdapter(
            fragments,
            supportFragmentManager,
            lifecycle
        )
    }

    private fun setupView() {
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.ivsToolbar.toolbar)
        title = getString(R.string.title_search_events)
        setCloseButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // On the form page this finishes with RESULT_OK and the view model's bookmark ids. On the
        // results page it goes back to the form and frees the result list instead of closing.
        if (binding.viewPager.currentItem == 0) {
            val intent = Intent()
            intent.putExtra("BOOKMARK_ID_LIST", viewModel.bookmarkIdList)
            setResult(RESULT_OK, intent)
            super.onBackPressed()
        } else {
            changeViewPagerItem(showEventsSearch = true)
            clearListAndReleaseMemory()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search_for, menu)

        val searchItem = menu.findItem(R.id.search)
        // Search is offered only on the form page. changeViewPagerItem invalidates the menu, so
        // this check runs again after every page change.
        searchItem.isVisible = binding.viewPager.currentItem == 0

        val actionView = searchItem.actionView as MaterialButton
        actionView.setOnClickListener {
            viewModel.searchEvents()
        }
        searchButton = actionView

        return super.onCreateOptionsMenu(menu)
    }

    private fun changeViewPagerItem(showEventsSearch: Boolean) {
        if (showEventsSearch) {
            binding.viewPager.currentItem = 0
            title = getString(R.string.title_search_events)
        } else {
            binding.viewPager.currentItem = 1
            title = getString(R.string.title_events_found)
        }
        // Rebuilds the options menu so onCreateOptionsMenu sets the search item's visibility for
        // the new page.
        invalidateOptionsMenu()
    }

    private fun registerObservers() {
        // Only a true value moves to the results page; false leaves the current page as it is.
        viewModel.eventsFoundSuccessLiveData.observe(this) {
            if (it) {
                changeViewPagerItem(showEventsSearch = false)
            }
        }
        viewModel.loadingLiveData.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
        viewModel.errorLiveData.observe(this) {
            showErrorDialog(it)
        }
        // Each emission pairs a permission name with the action to run once it is granted.
        viewModel.requestPermissionLiveData.observe(this) {
            requestPermission(it.first, it.second)
        }

    }

    private fun requestPermission(permission: String, callback: () -> Unit) {
        // When the result arrives, the subscription disposes itself. It then runs the callback if
        // the permission was granted, or shows a toast if it was denied.
        permissionsDisposable = RxPermissions(this).request(permission)
            ?.subscribe { granted ->
                permissionsDisposable?.dispose()
                if (granted) {
                    callback()
                } else {
                    showToast(getString(R.string.permission_required))
                }
            }
    }

    private fun clearListAndReleaseMemory() {
        // The safe cast skips the fragment-side collapse and clear when the fragment at index 1 is
        // not an EventsFoundFragment. The view model list is cleared either way.
        val fragment = supportFragmentManager.fragments[1] as? EventsFoundFragment

        if (fragment != null) {
            fragment.collapseCard()
            fragment.clearList()
        }

        viewModel.clearList()
        // Asks the runtime to finalize and collect garbage right after the result list is dropped.
        System.runFinalization()
        System.gc()
    }

    private fun showErrorDialog(errorMessage: Int) {
        val dialog = MessageDialog.newInstance(
            title = R.string.default_error_title,
            message = errorMessage
        )
        showDialogFragment(dialog, "MessageDialog")
    }

    private fun showDatePickerDialog() {
        // Opens on the stored date of the field being edited. If that value equals a freshly built
        // now-calendar, it opens on the current time instead; each _currentTime read takes the
        // clock anew.
        val date = if (isFromEventStart) {
            if (selectedStartDate != _currentTime) {
                selectedStartDate
            } else {
                _currentTime
            }
        } else {
            if (selectedEndDate != _currentTime) {
                selectedEndDate
            } else {
                _currentTime
            }
        }

        // Epoch millis are turned into a LocalDateTime in the system default zone. Time and
        // seconds pickers are shown, with no highlighted dates.
        val dialog = CalendarDialog.newInstance(
            selectedDateTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(date.timeInMillis),
                ZoneOffset.systemDefault()
            ),
            shouldShowTimeSelection = true,
            shouldShowSeconds = true,
            shouldHighlightDates = false,
            highlightedDates = mutableSetOf(),
            listener = this
        )

        // The tag check stops a second calendar opening while one is already attached, for example
        // on a double tap.
        if (supportFragmentManager.fragments.none { it.tag == "CalendarDialog" }) {
            showDialogFragment(dialog, "CalendarDialog")
        }
    }

    private fun showSelectChannelDialog() {
        val dialog = SelectChannelsDialog.newInstance(isSingleSelection = true)
        showDialogFragment(dialog, "SELECT_CHANNEL_DIALOG")
    }

    private fun showMessageDialog(@StringRes headerResourceId: Int, @StringRes messageResourceId: Int) {
        val dialog = MessageDialog.newInstance(
            title = headerResourceId,
            message = messageResourceId
        )
        showDialogFragment(dialog, "MessageDialog")
    }

    private fun updateDateField(selectedDate: LocalDateTime, isDateStart: Boolean) {
        // Year to second are taken from the selection and milliseconds are cleared.
        val newDate = Calendar.getInstance()
        newDate.apply {
            set(
                selectedDate.year,
                selectedDate.monthValue - 1,
                selectedDate.dayOfMonth,
                selectedDate.hour,
                selectedDate.minute,
                selectedDate.second
            )
            set(Calendar.MILLISECOND, 0)
        }

        if (isDateStart) {
            viewModel.setStartDate(newDate)
            // If the new start is after the stored end, or more than a day before it, the end is
            // reset to the selected day plus one at the same hour and minute. For example, start
            // 10 Mar 08:00 with end 12 Mar 09:00 makes the end 11 Mar 08:00. The lenient Calendar
            // rolls 31 Jan plus one over to 1 Feb. This five-argument set keeps the end's old
            // seconds and milliseconds.
            if (newDate.timeInMillis > selectedEndDate.timeInMillis || newDate.timeInMillis + _dayInMillis < selectedEndDate.timeInMillis) {
                selectedEndDate.set(
                    selectedDate.year,
                    selectedDate.monthValue - 1,
                    selectedDate.dayOfMonth + 1,
                    selectedDate.hour,
                    selectedDate.minute
                )
                viewModel.setEndDate(selectedEndDate)
            }
        } else {
            viewModel.setEndDate(newDate)
            // Mirror of the start case: an end that is later than start plus a day, or earlier
            // than start, moves the start to the selected day minus one at the same hour and
            // minute. A day of 1 becomes 0, which the lenient Calendar reads as the last day of
            // the previous month.
            if (newDate.timeInMillis > selectedStartDate.timeInMillis + _dayInMillis || newDate.timeInMillis < selectedStartDate.timeInMillis) {
                selectedStartDate.set(
                    selectedDate.year,
                    selectedDate.monthValue - 1,
                    selectedDate.dayOfMonth - 1,
                    selectedDate.hour,
                    selectedDate.minute
                )
                viewModel.setStartDate(selectedStartDate)
            }
        }
    }

    override fun onChannelClicked() {
        // With no devices, a warning replaces the picker and the channel field loses focus so it
        // can be tapped again.
        if (VideoManager.isEmpty()) {
            showMessageDialog(
                headerResourceId = R.string.attention,
                messageResourceId = R.string.no_devices_warning
            )
            val fragment = supportFragmentManager.fragments[0] as? EventsSearchFragment
            fragment?.clearChannelSelectedFocus()
        } else {
            showSelectChannelDialog()
        }
    }

    override fun onEventStartClicked() {
        isFromEventStart = true
        showDatePickerDialog()
    }

    override fun onEventEndClicked() {
        isFromEventStart = false
        showDatePickerDialog()
    }

    override fun onEventTypeClicked(type: EventTypeIvs) {
        viewModel.setEventType(type)
    }

    override fun onEventFilterClicked(filter: EventFilter) {
        viewModel.setEventFilter(filter)
    }

    override fun onChannelsSelected(channels: List<ChannelPair>, position: Int?) {
        // The picker was opened in single-selection mode, so only the first channel is passed on.
        viewModel.setChannel(channels.first())
    }

    override fun onDismiss() {
        // Dismissing the channel picker clears focus on the form's channel field.
        val fragment = supportFragmentManager.fragments[0] as? EventsSearchFragment
        fragment?.clearChannelSelectedFocus()
    }

    override fun onPositiveButtonCLicked(selectedDate: LocalDateTime) {
        updateDateField(selectedDate, isFromEventStart)
    }

    override fun onNegativeButtonClicked() {
        // Cancelling sends null to the field being edited, which clears its focus. The view
        // model's dates stay unchanged.
        if (isFromEventStart) {
            val fragment = supportFragmentManager.fragments[0] as? EventsSearchFragment
            fragment?.updateStartDateAndClearFocus(null)
        } else {
            val fragment = supportFragmentManager.fragments[0] as? EventsSearchFragment
            fragment?.updateEndDateAndClearFocus(null)
        }
    }

    override fun onDateChange(
        selectedMonth: YearMonth,
        callback: (List<HighlightDatesModel>) -> Unit
    ) {
        // Highlighting is turned off in showDatePickerDialog, so every month change is answered
        // with an empty list.
        val highlightedDates = listOf<HighlightDatesModel>()
        callback(highlightedDates)
    }
}
