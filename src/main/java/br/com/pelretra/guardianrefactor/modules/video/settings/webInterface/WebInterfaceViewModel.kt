/*
 * Finds the URL of a video device's web interface and, for P2P devices, keeps a local tunnel open
 * until the screen finally closes. onCreate stores the id and asks the device for its port
 * information on the IO thread, with a 30-second timeout. The result is handled on the main
 * thread, where the HTTP port and the connection method decide the URL published through
 * deviceUriLiveData. Failures are published through errorLiveData as string resource ids.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.webInterface

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.PortsInfoModel
import br.com.pelretra.guardianrefactor.video.sdk.P2PConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WebInterfaceViewModel : ViewModel() {

    /**
     * Starts as true, so the activity shows the loading dialog as soon as it begins observing.
     */
    private val _loadingDialogLiveData = MutableLiveData(true)
    private val _errorLiveData = MutableLiveData<Int>()
    private val _deviceUriLiveData = MutableLiveData<String>()
    private var disposable: Disposable? = null
    private var deviceId = ""
    /**
     * The value -1 means no tunnel was opened, and onDestroy then skips the disconnect.
     */
    private var localPort = -1

    val loadingDialogLiveData: LiveData<Boolean> = _loadingDialogLiveData
    val errorLiveData: LiveData<Int> = _errorLiveData
    val deviceUriLiveData: LiveData<String> = _deviceUriLiveData

    fun onCreate(deviceId: String) {
        this.deviceId = deviceId
        getDeviceUri()
    }

    /**
     * Cancels any pending request, then closes the tunnel only for P2P devices that have a
     * recorded local port.
     */
    fun onDestroy() {
        disposable?.dispose()
        VideoManager.getVideoDeviceByDeviceId(deviceId)?.let { videoDevice ->
            if (videoDevice.getConnectionMethod == ConnectionMethod.P2P && localPort != -1) {
                P2PConnection.disconnect(localPort)
            }
        }
    }

    fun onPageStarted() {
        if (_loadingDialogLiveData.value == false) {
            _loadingDialogLiveData.value = true
        }
    }

    private fun getDeviceUri() {
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)
        // An unknown id throws IllegalArgumentException here, and this method does not catch it.
        requireNotNull(videoDevice) { "Video device cannot be null." }
        // Disposing the earlier subscription stops a repeated call from leaving two requests
        // running.
        disposable?.dispose()
        // The results are observed on the main thread because setting a LiveData value requires
        // it. A timeout reaches the error branch.
        disposable = videoDevice.channelOperation(ChannelOperation.GET_PORTS_INFO)
            .subscribeOn(Schedulers.io())
            .timeout(30L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                disposable?.dispose()
                val videoDeviceModel = videoDevice.getVideoDeviceModel
                // Missing or zero HTTP port falls back to 80
                val httpPort = (response as? PortsInfoModel)?.httpPorts?.toInt()
                    ?.let { port -> if (port == 0) null else port }
                    ?: 80
                when (videoDevice.getConnectionMethod) {
                    ConnectionMethod.IP -> {
                        val uri = String.format(
                            "http://%s:%d",
                            videoDeviceModel.ip,
                            httpPort
                        )
                        _deviceUriLiveData.value = uri
                    }

                    ConnectionMethod.DDNS -> {
                        val uri = String.format(
                            "http://%s:%d",
                            videoDeviceModel.ddns,
                            httpPort
                        )
                        _deviceUriLiveData.value = uri
                    }

                    ConnectionMethod.P2P -> {
                        // Opens a tunnel from the device serial and its HTTP port to a local port.
                        val localP2pPort = P2PConnection.connect(
                            videoDeviceModel.serial,
                            httpPort
                        )
                        // onDestroy closes the tunnel by its local port, not the device's port.
                        localPort = localP2pPort
                        if (localP2pPort > 0) {
                            val uri = String.format(
                                "http://127.0.0.1:%d",
                                localP2pPort
                            )
                            _deviceUriLiveData.value = uri
                        } else {
                            _errorLiveData.value = R.string.webview_error
                        }
                    }

                    else -> {}
                }
            }, { throwable ->
                disposable?.dispose()
                // A timeout or a failed channel operation produces the generic error, which the
                // activity turns into a toast and closes the screen.
                _errorLiveData.value = R.string.webview_error
            })
    }
}
