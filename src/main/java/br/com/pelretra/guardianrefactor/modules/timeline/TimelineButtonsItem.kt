/*
 * Lays out a horizontal row of picker buttons for a timeline: interval, date, event-type filter
 * and an optional trim button. All four buttons are inflated from the same picker binding with
 * zero width and a layout weight, so they share the row by weight. Construction reads a styled
 * dimension, sets the row's padding and centering, fills the labels and adds the first three
 * buttons. The host then calls setTimelineListener so taps report the current interval, the
 * selected date in millis or a copy of the event-type map. setIntervalValue and updateOnTickDate
 * keep state and labels in step, and the enable methods toggle enabled state, alpha or the trim
 * button's presence.
 */
package br.com.pelretra.guardianrefactor.modules.timeline

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.PickerButtonBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.EnumMap
import java.util.Locale

/**
 * Container of the buttons that will show interval, date picker, the event types filter,
 * and the trim video button.
 */
class TimelineButtonsItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Applied as start margin to every button except the interval button, which sits first in the
     * row.
     */
    private val buttonsMargin = resources.getDimensionPixelSize(R.dimen.timeline_button_margin)

    /**
     * Holds the day shown on the date button; it is overwritten on every tick and sent as millis
     * when the date button is tapped.
     */
    private val dateSelected: Calendar = Calendar.getInstance()
    /**
     * Scratch calendar used to read the tick's day and year without touching dateSelected before
     * the comparison.
     */
    private val onTickDate: Calendar = Calendar.getInstance()
    /**
     * Starts from the stored last selected scale, so the first label reflects it.
     */
    private var selectedInterval: TimelineInterval = PreferencesHelper.getLastSelectedTimelineScale()
    /**
     * Every event type starts as true; EnumMap keeps its entries in the enum's declaration order.
     */
    private var eventTypeSelected = EnumMap<EventType, Boolean>(
        EventType.values().associateWithTo(mutableMapOf()) { true }
    )
    private var dateTextFormat = SimpleDateFormat("dd/MM/yy", Locale.getDefault())

    private var listener: TimelineContainer.TimelineListener? = null

    /**
     * Weights split the width left after padding and margins: with three buttons the total is 0.7,
     * so interval, date and type get 2/7, 3/7 and 2/7; adding trim makes them 20%, 30%, 20% and
     * 30%.
     */
    private val intervalButton =
        PickerButtonBinding.inflate(LayoutInflater.from(context), this, false).apply {
            this.root.layoutParams =
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f)
        }
    private val dateButton =
        PickerButtonBinding.inflate(LayoutInflater.from(context), this, false).apply {
            this.root.layoutParams =
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.30f).apply {
                    this.marginStart = buttonsMargin
                }
        }
    private val typeButton =
        PickerButtonBinding.inflate(LayoutInflater.from(context), this, false).apply {
            this.root.layoutParams =
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.20f).apply {
                    this.marginStart = buttonsMargin
                }
        }

    private val trimVideoButton =
        PickerButtonBinding.inflate(LayoutInflater.from(context), this, false).apply {
            this.root.layoutParams =
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.30f).apply {
                    this.marginStart = buttonsMargin
                }
        }

    /**
     * Declared above init on purpose: Kotlin runs initializers in order, so a declaration placed
     * below init would reset the value read by setupCustomParams back to 0.
     */
    private var widthOffset = 0

    /**
     * Runs after every property above is ready; setupView only attaches three buttons, so trim
     * appears only through enableTrimButton.
     */
    init {
        setupCustomParams(attrs)
        setupContainerParams()
        setupView()
    }

    /**
     * The lambdas read selectedInterval, dateSelected and eventTypeSelected at tap time, so later
     * updates are what gets reported.
     */
    fun setTimelineListener(timelineListener: TimelineContainer.TimelineListener) {
        listener = timelineListener

        intervalButton.root.setOnClickListener {
            timelineListener.onTimelineIntervalClicked(selectedInterval)
        }

        dateButton.root.setOnClickListener {
            timelineListener.onTimelineDateClicked(
                dateSelected.timeInMillis
            )
        }

        typeButton.root.setOnClickListener {
            // EnumMap.clone gives a shallow copy, so the listener can change its map without
            // altering this view's own selection.
            timelineListener.onTimelineEventTypeClicked(eventTypeSelected.clone())
        }

        trimVideoButton.root.setOnClickListener {
            timelineListener.onTrimVideoClicked()
        }
    }

    fun setIntervalValue(interval: TimelineInterval) {
        selectedInterval = interval
        setIntervalButtonText(interval)
    }

    /**
     * Expected to be called often; the label is redrawn only when the calendar day changes.
     */
    fun updateOnTickDate(timeInMillis: Long) {
        onTickDate.timeInMillis = timeInMillis
        // The old day must be read before dateSelected is overwritten below, or the comparison
        // would always find them equal.
        val currentDayOfYear = dateSelected.get(Calendar.DAY_OF_YEAR)
        val currentYear = dateSelected.get(Calendar.YEAR)
        val tickDayOfYear = onTickDate.get(Calendar.DAY_OF_YEAR)
        val tickYear = onTickDate.get(Calendar.YEAR)

        dateSelected.timeInMillis = timeInMillis

        // Both checks are needed: day 100 of one year and day 100 of the next share DAY_OF_YEAR
        // but differ in YEAR.
        if (currentDayOfYear != tickDayOfYear || currentYear != tickYear) setDateButtonText(timeInMillis)
    }

    fun enableButtons(isEnabled: Boolean) {
        listOf(intervalButton, dateButton, typeButton, trimVideoButton).forEach { button ->
            enableButton(button, isEnabled)
        }
    }

    /**
     * Changes only the look; the button stays enabled and clickable.
     */
    fun enableTypeButtonAlpha(isEnabled: Boolean) {
        typeButton.buttonView.alpha = if (isEnabled) ENABLE_ALPHA else DISABLE_ALPHA
    }

    fun enableTrimButton(isToEnable: Boolean) {
        if (isToEnable) {
            // The guard prevents a second addView of the same view, which would throw because the
            // view already has a parent.
            if (indexOfChild(trimVideoButton.root) == -1) {
                this.addView(trimVideoButton.root)
            }
        } else {
            removeView(trimVideoButton.root)
        }
    }

    private fun enableButton(button: PickerButtonBinding, isEnabled: Boolean) {
        button.root.isEnabled = isEnabled
        button.buttonView.alpha = if (isEnabled) ENABLE_ALPHA else DISABLE_ALPHA
    }

    /**
     * Missing attributes give a width offset of 0.
     */
    private fun setupCustomParams(attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TimelineButtonsItem,
            0,
            0
        ).apply {
            try {
                // First attribute of the TimelineButtonsItem styleable
                widthOffset = getDimensionPixelSize(
                    0,
                    0
                )
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading the dimension
                // throws.
                recycle()
            }
        }
    }

    /**
     * Wraps content and centers the buttons on both axes, with equal start and end padding.
     */
    private fun setupContainerParams() {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        val horizontalPadding =
            resources.getDimensionPixelSize(R.dimen.timeline_buttons_padding_horizontal)
        setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0)
        orientation = HORIZONTAL
        setVerticalGravity(Gravity.CENTER)
        setHorizontalGravity(Gravity.CENTER)
    }

    /**
     * setContentId is resolved inside the ContentDescriptionValues scope, which is why each call
     * sits in a with block.
     */
    private fun setupView() {
        setIntervalButtonText(selectedInterval)
        setDateButtonText(dateSelected.timeInMillis)
        typeButton.buttonView.apply {
            text = context.getString(R.string.type)
            with(ContentDescriptionValues) {
                setContentId("SET_TYPE")
            }
        }
        trimVideoButton.buttonView.apply {
            text = context.getString(R.string.trim_video)
            with(ContentDescriptionValues) {
                setContentId("TRIM_VIDEO")
            }
        }

        addView(intervalButton.root)
        addView(dateButton.root)
        addView(typeButton.root)
    }

    private fun setIntervalButtonText(interval: TimelineInterval) {
        val intervals = resources.getStringArray(R.array.timeline_interval)
        // The interval's position indexes the string array, so it has to lie within the array's
        // bounds or this throws.
        val text = intervals[interval.position]
        intervalButton.buttonView.apply {
            this.text = text
            with(ContentDescriptionValues) {
                setContentId("SET_TIME_INTERVAL")
            }
        }
    }

    private fun setDateButtonText(timeInMillis: Long) {
        dateButton.buttonView.apply {
            this.text = dateTextFormat.format(Date(timeInMillis))
            with(ContentDescriptionValues) {
                setContentId("SET_DATE")
            }
        }
    }

    private fun getTimelineText(): TextView? {
        val timelineText = context.getString(R.string.timeline).toUpperCase(Locale.ROOT)
        val typeface = ResourcesCompat.getFont(context, R.font.nunito_sans_700)
        val textColor = resources.getColor(R.color.blue_text, null)
        val margin = resources.getDimensionPixelSize(R.dimen.timeline_button_margin)
        val textSize = resources.getDimensionPixelSize(R.dimen.timeline_text_size).toFloat()
        val textPaint = TextPaint().apply {
            this.typeface = typeface
            this.color = textColor
            this.textSize = textSize
        }

        val width = resources.displayMetrics.widthPixels - widthOffset
        val paddingHorizontal =
            resources.getDimensionPixelSize(R.dimen.timeline_buttons_padding_horizontal)
        val totalLength = textPaint.measureText(timelineText) + margin + paddingHorizontal
        val maxAllowedValue = (width * 0.35).toInt()

        return if (totalLength <= maxAllowedValue) {
            TextView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = margin
                }
                this.typeface = typeface
                this.maxLines = 1
                this.text = timelineText
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                setTextColor(textColor)
            }
        } else {
            null
        }
    }

    companion object {
        private const val ENABLE_ALPHA = 1f
        private const val DISABLE_ALPHA = 0.24f
    }
}
