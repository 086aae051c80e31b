/*
 * Loads a map page into a WebView and controls it by calling JavaScript functions that the page
 * defines. setupWebView has to run first: it loads the URL, enables JavaScript, exposes the
 * activity to the page, and styles the map for playback or live mode once loading ends. Each of
 * the other methods evaluates one call to add, remove or focus a marker, or to reset them all.
 * Each one discards the result through an empty callback.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import android.graphics.Color
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import org.json.JSONObject

object GpsWebViewHelper {

    fun setupWebView(webView: WebView, activity: AppCompatActivity, url: String, isPlayback: Boolean) {
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(url)

        val webSettings: WebSettings = webView.settings

        // Only methods of the activity annotated with @JavascriptInterface can be reached from the
        // page, under the name JSInterface.
        webView.addJavascriptInterface(activity, "JSInterface")

        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webView.setBackgroundColor(Color.TRANSPARENT)

        // This replaces the plain client set above. setupStyle has to wait for onPageFinished
        // because the page's functions do not exist before then, and isPlayback is inserted as a
        // bare true or false literal.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                webView.evaluateJavascript(
                    """ 
                            setupStyle($isPlayback)
                         """
                ) { }
            }
        }
    }

    // Device ids are passed as escaped JS string literals
    fun setupMarker(webView: WebView, gpsData: GpsData) {
        // The id is turned into text before quoting, while latitude and longitude go in unquoted
        // as numbers.
        webView.evaluateJavascript(
            """ 
                setupMarker(${JSONObject.quote(gpsData.deviceId.toString())}, ${gpsData.latitude}, ${gpsData.longitude})
            """
        ) { }
    }

    fun removeMarker(webView: WebView, deviceId: String) {
        webView.evaluateJavascript(
            """ 
                removeMarker(${JSONObject.quote(deviceId)})
            """
        ) { }
    }

    fun setFocus(webView: WebView, deviceId: String) {
        webView.evaluateJavascript(
            """ 
                setFocusOnMarker(${JSONObject.quote(deviceId)})
            """
        ) { }
    }

    fun removeFocus(webView: WebView) {
        webView.evaluateJavascript(
            """ 
                removeFocusOnMarker()
            """
        ) { }
    }

    fun resetMap(webView: WebView) {
        webView.evaluateJavascript(
            """ 
                resetMarkers()
            """
        ) { }
    }
}
