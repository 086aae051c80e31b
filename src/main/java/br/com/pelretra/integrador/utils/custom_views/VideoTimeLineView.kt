/*
 * A scrolling vertical timeline for video playback whose center line marks the current time, with
 * buttons to pick a date and a zoom interval. The time at the center (middleTime) is first derived
 * from the adapter's endTime, the view height and the scroll offset. Every scroll event then moves
 * it by dy times the milliseconds per pixel. A background timer scrolls one pixel per
 * pixelInterval so the timeline follows real time unless paused. Settled user scrolls, date picks
 * and the first center-time change after loading ends are reported through the listener lambdas.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.SDK.Utils.toCalendar
import br.com.pelretra.integrador.utils.dpToPx
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper

import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.view_timeline_video.view.*

import timber.log.Timber

class VideoTimeLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Pixels that stand for one adapter interval in pixelInterval; e.g. at 88 px a 5-minute
         * interval gives 300000 / 88 → 3409 ms per pixel.
         */
        var CELL_SIZE = 44.dpToPx()
    }

    private var timeObservable = PublishSubject.create<Long>()
    private var dialog: Dialog? = null

    /**
     * Starts on the 5-minute interval, matching the getter of timeInterval at index 0, and pushes
     * each new center time to the cells through timeObservable.
     */
    private val adapter = TimeLineAdapter(emptyList(), 5 * 60000L, timeObservable)
    private lateinit var layoutManager: LinearLayoutManager
    private val disposables = CompositeDisposable()
    private var intervalDisposable: Disposable? = null
    private var shouldReportScroll: Boolean = false

    private val dateFormatter: DateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)

    private val intervalChoices = resources.getStringArray(R.array.time_intervals)

    private val triggerTime: Long
        get() = adapter.startTime + 30 * timeInterval

    private var infiniteScrollTriggered: Boolean = false

    // Milliseconds represented by one pixel of the timeline
    private val pixelInterval: Long
        get() = (adapter.intervalInMillis / CELL_SIZE).toLong()
    /**
     * Pixels scrolled up from the bottom; each scroll dy is subtracted so invalidateMiddleTime can
     * rebuild the center time after layout or data changes.
     */
    private var scrollOffsetFromBottom: Long = 0

    var paused = false

    /**
     * Each assignment, including those made by scroll events, refreshes the date button and may
     * fire the infinite-scroll listener.
     */
    private var middleTime: Long = 0L
        set(value) {
            field = value
            onMiddleTimeUpdated()
        }

    var currentTime: Long
        get() = middleTime
        set(value) {
            moveMiddleTo(value)
        }
    var eventList: List<EventRecord> = emptyList()
        set(value) {
            field = value
            // Captures the shown time first, because invalidateMiddleTime recomputes it from the
            // new adapter end time, and then scrolls back to it.
            val currentTime = currentTime
            timeLineIconsView.clearIcons()
            adapter.eventList = field
            invalidateMiddleTime()
            this.currentTime = currentTime
            infiniteScrollTriggered = false
        }

    // The value comes from the selected interval, not from the stored field
    var timeInterval: Long = 5 * 60000L
        get() = when (selectedIntervalIndex) {
            2 -> 3600000L

            1 -> 30 * 60000L
            else -> 5 * 60000L
        }
        set (value) { field = value }

    /**
     * Assigning an index rebuilds the interval at once through refreshInterval, so picking from
     * the interval dialog is enough to rescale the timeline.
     */
    private var selectedIntervalIndex = 0
        set(value)  {
            field = value

            refreshInterval()
        }

    var infiniteScrollListener: ((Long) -> Unit)? = null
    var timeListener: ((Long) -> Unit)? = null
    var layoutFinishedListener: (() -> Unit)? = null

    private var dateText: String = dateFormatter.format(Date(currentTime))

    init {
        inflate(context, R.layout.view_timeline_video, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // reverseLayout puts the last item at the bottom, matching middleTime being measured back
        // from adapter.endTime.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        recyclerView.layoutManager = layoutManager

        dateButton.setOnClickListener { onDateButtonClicked() }
        refreshInterval()

        intervalButton.setOnClickListener { onIntervalButtonClicked() }

        adapter.listener = timeLineIconsView
        recyclerView.adapter = adapter
        setupIntervalObservable()

        disposables.add(RxRecyclerView.scrollStateChanges(recyclerView)
                .onErrorResumeNext(RxRecyclerView.scrollStateChanges(recyclerView))
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    // State 0 is idle; the 400 ms debounce means only a scroll that has stayed
                    // settled is reported, once per user scroll.
                    if (it != null && it == 0 && shouldReportScroll) {
                        shouldReportScroll = false
                        timeListener?.invoke(currentTime)
                        AnalyticsHelper.playerTimelineScrolled(currentTime)
                    }
                })

        disposables.add(RxRecyclerView.scrollEvents(recyclerView)
                .onErrorResumeNext(RxRecyclerView.scrollEvents(recyclerView))
                .subscribe { event ->
                    middleTime += event.dy() * pixelInterval
                    scrollOffsetFromBottom -= event.dy()
                    // The timer scrolls by exactly 1 px, so requiring more than 1 px keeps its
                    // ticks from counting as a user scroll.
                    shouldReportScroll = shouldReportScroll || Math.abs(event.dy()) > 1
                    timeObservable.onNext(middleTime)
                })
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The center time depends on measuredHeight, so it is recomputed after every layout pass
        // before the layout listener runs.
        invalidateMiddleTime()
        layoutFinishedListener?.invoke()
    }

    fun showLoading(isLoading: Boolean) {
        progressWheel.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE

        if (isLoading)
            progressWheel.spin()
        else
            progressWheel.stopSpinning()

        // While loading, the flag blocks further infinite-scroll calls; showLoading(false) clears
        // it so the next center-time change can request more.
        infiniteScrollTriggered = isLoading
    }

    private fun setupIntervalObservable() {
        if (isInEditMode)
            return

        // Disposing the old timer first leaves a single one running even though refreshInterval
        // and onAttachedToWindow both call this.
        if (intervalDisposable != null && !intervalDisposable!!.isDisposed)
            intervalDisposable?.dispose()

        // Advances the timeline by one pixel per pixel interval
        intervalDisposable = Observable.interval(pixelInterval, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { if (!paused) recyclerView.scrollBy(0, 1) },
                { Timber.tag("Timer").e(it, "Something went wrong") }
            )
    }

    private fun invalidateMiddleTime() {
        val totalTime = adapter.endTime
        // E.g. with a 600 px tall view, no scroll offset and 3409 ms per pixel, the center is 300
        // × 3409 = 1022700 ms before endTime.
        middleTime = totalTime - (recyclerView.measuredHeight / 2 + scrollOffsetFromBottom) * pixelInterval

        Timber.tag("MiddleTime").d(Date(middleTime).toString())
    }

    private fun moveMiddleTo(timestamp: Long) {
        timeLineIconsView.clearIcons()
        // Integer division drops the remainder, so the landing point can be off by up to
        // pixelInterval − 1 ms; the scroll itself updates middleTime through the scroll-event
        // subscription.
        val pixelOffset = (middleTime - timestamp) / pixelInterval
        recyclerView.scrollBy(0, -pixelOffset.toInt())
    }

    private fun refreshInterval() {
        val time = currentTime
        val interval = intervalChoices[selectedIntervalIndex]
        interval?.let { AnalyticsHelper.playerIntervalChanged(it) }
        intervalButton.text = interval

        // Changing the interval changes pixelInterval, so the center is recomputed, moved back to
        // the saved time, and the timer is restarted with the new period.
        adapter.intervalInMillis = timeInterval
        invalidateMiddleTime()
        currentTime = time

        setupIntervalObservable()
    }

    private fun onMiddleTimeUpdated() {
        val newDateText = dateFormatter.format(Date(currentTime))
        if (newDateText != dateText) {
            dateButton.text = newDateText
            dateText = newDateText
        }
        // The timeline cannot move past the present
        var middleTime = middleTime
        // Setting currentTime scrolls back to now; the local copy lets the listener below receive
        // the clamped time before the scroll event arrives.
        if (middleTime > Date().time) {
            currentTime = Date().time
            middleTime = Date().time
        }
        Timber.tag("InfiniteScroll").d("will call infinite scroll")
        // The listener runs at most once until showLoading(false) or a new eventList clears the
        // flag, and never when no listener is set.
        if (infiniteScrollTriggered || infiniteScrollListener == null) return

        infiniteScrollTriggered = true
        Timber.tag("InfiniteScroll").d("called infinite scroll")
        infiniteScrollListener?.invoke(middleTime)
    }

    private fun onDateButtonClicked() {
        val calendar = middleTime.toCalendar()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        dialog?.dismiss()
        dialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, y, m, d ->
            if (y != year || m != month || d != day) {
                // Only the date changes; the time of day is kept from middleTime, so moving from
                // the 3rd at 14:20 to the 5th lands on the 5th at 14:20.
                calendar.set(y, m, d)
                currentTime = calendar.timeInMillis
                AnalyticsHelper.playerDateChanged(currentTime)

                timeListener?.invoke(currentTime)
            }
        }, year, month, day)

        dialog?.show()
    }

    private fun onIntervalButtonClicked() {
        dialog?.dismiss()
        dialog = AlertDialog.Builder(context)
                .setSingleChoiceItems(intervalChoices, selectedIntervalIndex, DialogInterface.OnClickListener { dialog, which ->
                    selectedIntervalIndex = which

                    dialog?.dismiss()
                })
                .setCancelable(true)
                .create()

        dialog?.show()
    }

    fun onDestroy() {
        intervalDisposable?.dispose()
        intervalDisposable = null
        // clear rather than dispose keeps the container usable, so a later onAttachedToWindow can
        // add new subscriptions.
        disposables.clear()
    }
}
