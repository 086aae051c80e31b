package br.com.pelretra.guardianrefactor.utils.general

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.Serializable

/**
 * A data class representing the arguments for a date input.
 *
 * @property selectedTime The timestamp representing the selected time, if any.
 * @property helper The optional helper text to be displayed with the date input field.
 * @property endIcon The optional resource ID for an icon to be displayed at the end of the date input field.
 * @property fieldHint The optional hint text to be displayed in the date input field.
 */
data class DateInputArgs(
    val selectedTime: Long? = null,
    val helper: String? = null,
    @DrawableRes val endIcon: Int? = null,
    val fieldHint: String? = null
) : Serializable {

    /**
     * setupFields is a member extension of the companion, so callers must import it from
     * DateInputArgs.Companion.
     */
    companion object {
        /**
         * Sets up the TextInputEditText and TextInputLayout with the specified DateInputArgs.
         *
         * @param context The context used to access resources.
         * @param textInputEditText The TextInputEditText to be set up.
         * @param textInputLayout The TextInputLayout to be set up.
         */
        fun DateInputArgs.setupFields(
            context: Context,
            textInputEditText: TextInputEditText,
            textInputLayout: TextInputLayout
        ) = with(textInputEditText) {
            // Non-focusable with no cursor, the field cannot be typed into and the soft keyboard
            // does not open on tap.
            isFocusable = false
            isCursorVisible = false
            textInputLayout.let {
                it.hint = fieldHint
                it.helperText = helper
                it.setEndIconMode(TextInputLayout.END_ICON_CUSTOM)
                // A null endIcon sets a null drawable, leaving the custom end icon mode with no
                // icon shown.
                it.endIconDrawable = endIcon?.let { AppCompatResources.getDrawable(context, it) }
            }
        }
    }
}
