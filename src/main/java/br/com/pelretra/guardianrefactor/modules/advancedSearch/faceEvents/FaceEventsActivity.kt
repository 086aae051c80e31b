/*
 * Runs a two-page face event search: page 0 collects the search parameters, and page 1 lists the
 * events found and offers a filter menu. Fragment callbacks and dialog listeners write into
 * FaceEventsViewModel. The search menu button starts viewModel.searchEvents. LiveData observers
 * then switch pages, show or hide the loading dialog, report errors and request permissions. Back
 * on page 1 returns to page 0 and drops the results, while back on page 0 finishes with the
 * bookmark IDs. The options menu is rebuilt for each page through invalidateOptionsMenu.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityFaceEventsBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.filterAfterSearchFullScreenDialog.FilterAfterSearchFullScreenDialog
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments.FaceEventsFoundFragment
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments.FaceEventsSearchFragment
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.FaceEventFiltersModel
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceAttributes
import br.com.pelretra.guardianrefactor.video.utils.enums.FaceEventFilters
import com.google.android.material.button.MaterialButton
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Calendar
import java.util.concurrent.TimeUnit

class FaceEventsActivity : BaseActivity(), FaceEventsSearchFragment.FaceEventsSearchListener,
    SelectChannelsDialog.SelectChannelListener,
    FilterAfterSearchFullScreenDialog.FilterAfterSearchDialogListener, CalendarDialog.CalendarDialogListener {

    private lateinit var binding: ActivityFaceEventsBinding

    private lateinit var viewModel: FaceEventsViewModel

    /**
     * Says which date field the calendar dialog edits. It is set by onEventStartClicked or
     * onEventEndClicked before the dialog opens, and read again when the dialog returns a date.
     */
    private var isFromEventStart = true

    /**
     * Both start at the moment the activity is created. Within this class only updateDate writes
     * into them, when the other end of the range must be moved.
     */
    var selectedStartDate: Calendar = getCurrentTime()
    var selectedEndDate: Calendar = getCurrentTime()

    /**
     * One day, 86,400,000 ms, used as the largest allowed gap between start and end.
     */
    private val _dayInMillis: Long
        get() = TimeUnit.DAYS.toMillis(1)

    private fun getCurrentTime(): Calendar = Calendar.getInstance()

    /**
     * Reassigned each time onCreateOptionsMenu runs on page 0.
     */
    private var searchButton: MaterialButton? = null

    /**
     * Kept so the subscriber can dispose its own subscription after the first permission result.
     */
    private var permissionsDisposable: Disposable? = null

    /**
     * The order matters: setupView sets the title from advancedSearchType, so the view model must
     * be set up first, and observers are registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFaceEventsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViewModel()

        setupFragments()

        setupView()

        registerObservers()
    }

    private fun setupViewModel() {
        // The provider hands back the same view model across configuration changes, so onCreate
        // and the type assignment run again on each activity creation. The non-null cast fails if
        // the extra is missing.
        viewModel = ViewModelProvider(this)[FaceEventsViewModel::class.java].apply {
            onCreate()
            advancedSearchType = intent.getSerializableExtra("ADVANCED_SEARCH_TYPE") as AdvancedSearchType
        }
    }

    private fun setupFragments() {
        // Factories let the adapter create fragments on demand. Index 0 is search and index 1 is
        // found, and this class relies on that order through supportFragmentManager.fragments[0]
        // and [1].
        val fragmentList: MutableList<() -> Fragment> = mutableListOf(
            { FaceEventsSearchFragment.newInstance(intent.getParcelableExtra<ChannelPair>("SELECTED_CHANNELS")) },
            { FaceEventsFoundFragment() }
        )

        binding.viewPager.apply {
            // Swiping is off, so pages change only through changeViewPagerItem.
            isUserInputEnabled = false
            adapter = FaceEventsPageAdapter(fragmentList, supportFragmentManager, lifecycle)
        }
    }

    private fun setupView() {
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        setFindFragmentTitle()
        setCloseButton()
    }

    private fun setFindFragmentTitle() {
        title = if (viewModel.advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
            getString(R.string.title_face_recog_activity)
        } else {
            getString(R.string.title_face_detection_activity)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.filter -> {
                (supportFragmentManager.fragments[1] as? FaceEventsFoundFragment)?.apply {
                    clearSearchBarTextAndFocus()
                    collapseCard()
                }

                viewModel.faceEventParams.filters?.let { filters ->
                    // Lowest and highest similarity among the found events
                    var similarityRange: Pair<Int, Int>? = null

                    // A range is built only for face recognition. Events without a similarity
                    // count as 80 for the minimum and 99 for the maximum. For example,
                    // similarities 85, null and 92 give the pair (80, 99).
                    if (viewModel.advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
                        similarityRange = Pair(
                            viewModel.originalEventsList.minOf { it.filters.similarity ?: 80 },
                            viewModel.originalEventsList.maxOf { it.filters.similarity ?: 99 },
                        )
                    }

                    // Copies are passed so edits in the dialog do not touch the view model until
                    // applyFiltersAfterSearch is called.
                    val dialog = FilterAfterSearchFullScreenDialog.newInstance(
                        viewModel.advancedSearchType,
                        similarityRange,
                        filters.copy(),
                        viewModel.filtersAfterSearch.copy()
                    )

                    showDialogFragment(dialog, "FILTER_AFTER_SEARCH_DIALOG")
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // On the search page, back finishes and returns the bookmark IDs. On the results page, it
        // goes back to search and frees the list.
        if (binding.viewPager.currentItem == 0) {
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("BOOKMARK_ID_LIST", viewModel.bookmarkIdList)
            )
            super.onBackPressed()
        } else {

            changeViewPagerItem(true)
            clearListAndReleaseMemory()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu depends on the current page: a search button on page 0 and a filter item on
        // page 1.
        if (binding.viewPager.currentItem == 0) {
            menuInflater.inflate(R.menu.menu_search_for, menu)

            searchButton = menu.findItem(R.id.search).actionView as MaterialButton

            searchButton?.apply {
                setOnClickListener {
                    viewModel.searchEvents(this@FaceEventsActivity)
                }
            }
        } else {
            menuInflater.inflate(R.menu.menu_filter_button, menu)

            menu.findItem(R.id.filter).apply {
                // The icon shows whether a post-search filter is currently applied.
                icon = if (viewModel.filterAfterSearchApplied()) {
                    AppCompatResources.getDrawable(this@FaceEventsActivity, R.drawable.ic_fr_filter_applied)
                } else {
                    AppCompatResources.getDrawable(this@FaceEventsActivity, R.drawable.ic_fr_filter)
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    private fun changeViewPagerItem(isNewPageFindEvents: Boolean) {
        if (isNewPageFindEvents) {
            binding.viewPager.setCurrentItem(0)
            setFindFragmentTitle()
        } else {
            binding.viewPager.setCurrentItem(1)
            title = getString(R.string.title_events_found)
        }

        // This makes onCreateOptionsMenu run again, so the menu matches the new page.
        invalidateOptionsMenu()
    }

    private fun registerObservers() {
        // Only a true value moves to the results page, and a false value is ignored.
        viewModel.eventsFoundSuccessLiveData.observe(this) {
            if (it) {
                changeViewPagerItem(false)
            }
        }

        viewModel.loadingLiveData.observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        viewModel.errorLiveData.observe(this) {
            showMessageDialog(R.string.default_error_title, it)
        }

        // The pair holds the permission name and the action to run once it is granted.
        viewModel.requestPermissionLiveData.observe(this) { response ->
            requestPermission(response.first) { response.second() }
        }
    }

    /**
     * A denied permission shows a toast and skips onSuccess.
     */
    private fun requestPermission(permission: String, onSuccess: () -> Unit) {
        permissionsDisposable = RxPermissions(this)
            .request(permission)
            ?.subscribe { granted ->
                permissionsDisposable?.dispose()
                if (granted) {
                    onSuccess()
                } else {
                    showToast(getString(R.string.permission_required))
                }
            }
    }

    /**
     * The fragment and the view model both hold the results, so both are cleared before asking the
     * runtime to collect garbage.
     */
    private fun clearListAndReleaseMemory() {
        (supportFragmentManager.fragments[1] as? FaceEventsFoundFragment)?.let {
            it.collapseCard()
            it.clearList()
        }
        viewModel.clearList()

        System.runFinalization()
        System.gc()
    }

    private fun showDatePickerDialog() {
        // The dialog opens on the stored date of the field being edited if it differs from a fresh
        // Calendar for now, otherwise on now. It is converted to LocalDateTime in the system
        // default zone.
        val selectedDateTime = (if (isFromEventStart && selectedStartDate != getCurrentTime()) selectedStartDate
        else if (!isFromEventStart && selectedEndDate != getCurrentTime()) selectedEndDate
        else getCurrentTime()).let { date ->
            LocalDateTime.ofInstant(Instant.ofEpochMilli(date.timeInMillis), ZoneOffset.systemDefault())
        }

        val dialog = CalendarDialog.newInstance(
            selectedDateTime = selectedDateTime,
            shouldShowTimeSelection = true,
            shouldShowSeconds = false,
            highlightedDates = mutableSetOf(),
            listener = this
        )

        showDialogFragment(dialog, "CalendarDialog")
    }

    /**
     * Keeps the end at or after the start and at most one day later, moving the other end to one
     * day from the picked time. Example: with the end on 12 Mar, picking a start of 10 Mar 08:00
     * gives more than a day's gap, so the end becomes 11 Mar 08:00. With the start on 10 Mar,
     * picking an end of 9 Mar 10:00 makes the start 8 Mar 10:00.
     */
    private fun updateDateField(selectedDate: LocalDateTime, isFromEventStart: Boolean) {
        val newDate = createCalendarFrom(selectedDate)

        if (isFromEventStart) {
            viewModel.setStartDate(newDate)

            if ((newDate.timeInMillis > selectedEndDate.timeInMillis) ||
                (newDate.timeInMillis + _dayInMillis < selectedEndDate.timeInMillis)
            ) {
                updateDate(selectedEndDate, selectedDate, 1)
                viewModel.setEndDate(selectedEndDate)
            }
        } else {
            viewModel.setEndDate(newDate)

            if ((newDate.timeInMillis > selectedStartDate.timeInMillis + _dayInMillis) ||
                (newDate.timeInMillis < selectedStartDate.timeInMillis)
            ) {
                updateDate(selectedStartDate, selectedDate, -1)
                viewModel.setStartDate(selectedStartDate)
            }
        }
    }

    private fun createCalendarFrom(selectedDate: LocalDateTime): Calendar {
        // Calendar months are zero-based, hence the minus one. Seconds and milliseconds keep the
        // values of the current instant, because set leaves them unchanged.
        return Calendar.getInstance().apply {
            set(selectedDate.year, selectedDate.monthValue - 1, selectedDate.dayOfMonth,
                selectedDate.hour, selectedDate.minute)
        }
    }

    /**
     * Changes the given Calendar in place. A day of 0 or 32 rolls into the next or previous month
     * under Calendar's lenient default; for example, 1 Apr with an offset of -1 becomes 31 Mar.
     */
    private fun updateDate(calendar: Calendar, selectedDate: LocalDateTime, dayOffset: Int) {
        calendar.set(selectedDate.year, selectedDate.monthValue - 1,
            selectedDate.dayOfMonth + dayOffset, selectedDate.hour, selectedDate.minute)
    }

    private fun showSelectChannelDialog() {
        showDialogFragment(SelectChannelsDialog.newInstance(true), "SELECT_CHANNEL_DIALOG")
    }

    private fun showMessageDialog(@StringRes messageTitle: Int, @StringRes message: Int) {
        val messageDialog = MessageDialog.newInstance(messageTitle, message)

        showDialogFragment(messageDialog, "MessageDialog")
    }

    /**
     * Only the first channel in the list is used, and position is ignored.
     */
    override fun onChannelsSelected(channels: List<ChannelPair>, position: Int?) {
        viewModel.setChannel(channels.first())
    }

    /**
     * The channel field loses focus when the channel dialog closes.
     */
    override fun onDismiss() {
        (supportFragmentManager.fragments[0] as? FaceEventsSearchFragment)?.clearChannelSelectedFocus()
    }

    override fun onChannelClicked() {
        // With no devices, a warning is shown instead of the channel picker.
        if (VideoManager.isEmpty()) {
            showMessageDialog(R.string.attention, R.string.no_devices_warning)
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

    override fun onSimilaritySelected(similarity: Int) {
        // If the filters object is null, the similarity is dropped.
        viewModel.faceEventParams.filters?.similarity = similarity
    }

    override fun filterSelected(faceAttribute: FaceAttributes) {
        // An ALL value is stored as null for its attribute, and attribute types outside the five
        // listed are ignored.
        viewModel.faceEventParams.filters?.let { filters ->
            when (faceAttribute) {
                is FaceEventFilters.Beard -> {
                    filters.beard = if (faceAttribute == FaceEventFilters.Beard.ALL) null else faceAttribute
                }
                is FaceEventFilters.Age -> {
                    filters.age = if (faceAttribute == FaceEventFilters.Age.ALL) null else faceAttribute
                }
                is FaceEventFilters.Gender -> {
                    filters.gender = if (faceAttribute == FaceEventFilters.Gender.ALL) null else faceAttribute
                }
                is FaceEventFilters.Glasses -> {
                    filters.glasses = if (faceAttribute == FaceEventFilters.Glasses.ALL) null else faceAttribute
                }
                is FaceEventFilters.Mask -> {
                    filters.mask = if (faceAttribute == FaceEventFilters.Mask.ALL) null else faceAttribute
                }
                else -> { }
            }
        }
    }

    override fun applyFiltersAfterSearch(filtersAfterSearchToApply: FaceEventFiltersModel?) {
        // A null argument keeps the current filters but still applies them again.
        filtersAfterSearchToApply?.let { viewModel.filtersAfterSearch = it }

        viewModel.applyFiltersAfterSearch()
    }

    /**
     * The date goes to whichever field isFromEventStart named when the dialog was opened.
     */
    override fun onPositiveButtonCLicked(selectedDate: LocalDateTime) = updateDateField(selectedDate, isFromEventStart)

    override fun onNegativeButtonClicked() {
        // Cancelling passes null to the fragment for the field that was being edited.
        if (isFromEventStart) {
            (supportFragmentManager.fragments[0] as? FaceEventsSearchFragment)?.updateStartDateAndClearFocus(null)
        } else {
            (supportFragmentManager.fragments[0] as? FaceEventsSearchFragment)?.updateEndDateAndClearFocus(null)
        }
    }

    override fun onDateChange(selectedMonth: YearMonth, callback: (List<HighlightDatesModel>) -> Unit) {
        // Returns no highlighted dates for any month.
        callback(listOf())
    }
}
