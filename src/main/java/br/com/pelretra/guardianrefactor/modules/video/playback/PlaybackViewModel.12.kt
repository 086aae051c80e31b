package br.com.pelretra.guardianrefactor.modules.video.playback

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class PlaybackViewModel : ViewModel() {

    companion object

    private val _downloadLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()
    private val _shareLiveEvent = SingleLiveEvent<String>()
    private val _shareOrDownloadErrorliveEvent = SingleLiveEvent<Int>()
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private var downloadVideoDisposable: Disposable? = null

    fun downloadOrShareVideo(eventStartTime: Long?, eventEndTime: Long?, needToSave: Boolean) {
        val firstVisibleChannel =
            getFirstVisibleChannel() ?: return
        val channelHelper =
            firstVisibleChannel.second ?: return
        val (deviceId, channelIndex) = channelHelper.channelPair ?: return

        _loadingLiveData.value = true
        var filePath = FileManager.createFileForDownload(deviceId, channelIndex, needToSave)
        if (filePath != null) {
            val device = VideoManager.getVideoDeviceByDeviceId(deviceId)
            val videoDownload = device?.getChannelByIndex(channelIndex)

            // Drops any earlier download so its late result cannot emit events alongside this one.
            downloadVideoDisposable?.dispose()

            downloadVideoDisposable = device?.channelOperation(
                operation = ChannelOperation.DOWNLOAD_BY_DATA_TYPE,
                channelId = channelIndex,
                startTime = eventStartTime,
                endTime = eventEndTime,
                isPlaybackVideo = needToSave,
                saveDirPath = filePath,
            )
                ?.flatMap {
                    // A non-String result throws here and reaches the error callback.
                    val downloadedPath = it as String
                    // Saving to the gallery needs the resolved channel; without it the downloaded
                    // file path is shared instead.
                    if (needToSave && videoDownload != null) {
                        FileManager.saveMp4File(
                            inputPath = downloadedPath,
                            channel = videoDownload,
                            context = GuardianApplication.applicationContext()
                        )
                    } else {
                        // Overwrites the created path so the share event carries the path the
                        // download actually produced.
                        filePath = downloadedPath
                        Single.just(Uri.EMPTY)
                    }
                }?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    downloadVideoDisposable?.dispose()
                    // Uri.EMPTY marks the share branch; a saved video arrives as its gallery Uri
                    // instead.
                    if (it != Uri.EMPTY) {
                        _downloadLiveEvent.value = Pair(R.string.video_saved_on_gallery, it)
                    } else {
                        _shareLiveEvent.value = filePath
                    }
                    _loadingLiveData.value = false
                }, { error ->
                    downloadVideoDisposable?.dispose()
                    // Falls back to a generic download or share message when the error carries no
                    // resource of its own.
                    _shareOrDownloadErrorliveEvent.value =
                        getErrorMessage(error)
                            ?: if (needToSave) R.string.download_error else R.string.share_error

                    _loadingLiveData.value = false
                })
        } else {
            // No target file could be created, so nothing is requested from the device.
            _shareOrDownloadErrorliveEvent.value = if (needToSave) {
                R.string.download_error
            } else {
                R.string.share_error
            }
            _loadingLiveData.value = false
        }
    }

    /**
     * Only NetSDKException supplies a message resource; null lets the caller choose a default.
     */
    private fun getErrorMessage(throwable: Throwable): Int? {
        return if (throwable is NetSDKException) {
            throwable.messageResource
        } else {
            null
        }
    }

}
