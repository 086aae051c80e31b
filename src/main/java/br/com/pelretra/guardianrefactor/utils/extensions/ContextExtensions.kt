/*
 * Android helpers on Context that show toasts, read the device's Android ID, find the horizontal
 * screen midpoint, build a styled Balloon tooltip and hide the soft keyboard. Each function works
 * only through the receiver's resources or system services and keeps no state of its own.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import br.com.pelretra.guardianrefactor.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec

/*
    /---------------------------------------------
    / Shows a message through a toast in the screen.
    /---------------------------------------------
*/
fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Reads the ANDROID_ID secure setting through the content resolver, so the value comes from the
 * platform and not from this app.
 */
fun Context.getAndroidDeviceId(): String =
    Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)

/**
 * Returns half the screen width in pixels; for example, a width of 1080 gives 540.
 */
val Context.screenCenter: Int
    get() = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        resources.displayMetrics.widthPixels / 2
    } else {
        // In landscape, the real display size is read through the Activity's window manager; if
        // the context is not an Activity, these metrics stay unfilled and the result is 0.
        val realMetrics = DisplayMetrics()
        ((this as? Activity)?.windowManager)?.defaultDisplay?.getRealMetrics(realMetrics)
        realMetrics.widthPixels / 2
    }

fun Context.showTooltip(tooltipString: String, tooltipTimeToDismiss: Long): Balloon {
    // This only builds the balloon; the caller must show it against an anchor view, and it then
    // dismisses itself after tooltipTimeToDismiss milliseconds.
    return Balloon.Builder(this)
        .setBackgroundColorResource(R.color.chip_background_color)
        .setBalloonAnimation(BalloonAnimation.FADE)
        .setWidth(BalloonSizeSpec.WRAP)
        .setHeight(BalloonSizeSpec.WRAP)
        .setPadding(8)
        .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
        .setArrowSize(8)
        .setText(tooltipString)
        .setTextColorResource(R.color.tooltip_text)
        .setTextSize(12f)
        .setTextGravity(Gravity.START)
        .setMarginLeft(6)
        .setAutoDismissDuration(tooltipTimeToDismiss)
        .build()
}

fun Context.hideKeyboard(editText: EditText) {
    // The input method service is taken from the field's own context, and the keyboard is hidden
    // for the field's window token.
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(editText.windowToken, 0)
}

fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
