/*
 * A map-based playback view that inflates its own layout, sends timeline button taps to a
 * GpsListener and drives a map web view through GpsWebViewHelper. setupListeners must run before
 * the button reacts or the web view loads the playback page. Each handleDeviceCallback then moves
 * a marker and refreshes the speed label. The focused device and the stored list of on-screen
 * devices are shared state: the focus filters incoming callbacks, and the focus and the list
 * together decide whether the speed label shows.
 */
package br.com.pelretra.guardianrefactor.modules.gps.gpsContainer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemGpsContainerBinding
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.utils.helpers.GpsWebViewHelper

class GpsPlaybackContainer
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    private var binding: ItemGpsContainerBinding =
        ItemGpsContainerBinding.inflate(LayoutInflater.from(context), this, true)
    private var alreadyStarts = false
    private var gpsListener: GpsListener? = null
    private var deviceFocused: String? = null
    private var devicesOnScreen: ArrayList<String> = arrayListOf()
    
    fun setupListeners(
        gpsListener: GpsListener
    ) {
        // Only the first call sets up the listener, the view and the web view
        if (this.alreadyStarts) return
        this.alreadyStarts = true
        
        this.gpsListener = gpsListener
        
        this.setupView()
        this.setupWebView()
    }
    
    fun handleDeviceCallback(
        devicesOnScreen: List<String>,
        gpsData: GpsData
    ) {
        // While a device is focused, callbacks for any other device return here, so neither the
        // marker nor the speed text changes. With no focus, every callback passes.
        if ((this.deviceFocused) != null && gpsData.deviceId != this.deviceFocused) return
        
        // The list is copied, so later removals in removeDevice change only this view's list and
        // not the caller's list.
        this.devicesOnScreen = ArrayList(devicesOnScreen)
        
        setupMarker(gpsData)
        this.updateSpeedTextView(gpsData)
    }
    
    fun removeDevice(deviceToRemove: String) {
        // The list change has no effect on the speed label until the next call to
        // handleSpeedTextVisibility.
        this.devicesOnScreen.remove(deviceToRemove)
        GpsWebViewHelper.removeMarker(this.binding!!.mapWebView, deviceToRemove)
    }
    
    fun setFocus(deviceId: String) {
        GpsWebViewHelper.setFocus(this.binding!!.mapWebView, deviceId)
        this.deviceFocused = deviceId
        // Focus is part of the visibility rule, so the label is refreshed here and again in
        // removeFocus.
        this.handleSpeedTextVisibility()
    }
    
    fun removeFocus() {
        GpsWebViewHelper.removeFocus(this.binding!!.mapWebView)
        this.deviceFocused = null
        this.handleSpeedTextVisibility()
    }
    
    fun resetMap() {
        GpsWebViewHelper.resetMap(this.binding!!.mapWebView)
    }
    
    private fun setupView() {
        this.binding!!.timelineButton.setOnClickListener {
            this.gpsListener?.onTimelineButtonPressed()
        }
    }
    
    private fun setupWebView() {
        GpsWebViewHelper.setupWebView(
            webView = binding!!.mapWebView,
            activity = this.context as AppCompatActivity,
            url = "file:///android_asset/gps_webview.html",
            isPlayback = true
        )
    }
    
    private fun setupMarker(gpsData: GpsData) {
        GpsWebViewHelper.setupMarker(
            webView = this.binding!!.mapWebView,
            gpsData = gpsData
        )
    }
    
    private fun updateSpeedTextView(gpsData: GpsData) {
        this.binding!!.speedTextView.text =
            context.getString(R.string.gps_speed, gpsData.speed)
        this.handleSpeedTextVisibility()
    }
    
    private fun handleSpeedTextVisibility() {
        // The speed is hidden only when there is no focus and the device count is not exactly one.
        // For example, two devices and no focus give GONE, zero devices and no focus give GONE,
        // and one device or any focused device gives VISIBLE.
        this.binding!!.speedTextView.visibility =
            if (this.devicesOnScreen.size != 1 && this.deviceFocused == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }
    
    interface GpsListener {
        fun onTimelineButtonPressed()
    }
}
