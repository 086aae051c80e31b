package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.YearMonth

class PlaybackViewModel : ViewModel() {

    internal lateinit var _videoControlsLiveEvent: SingleLiveEvent<Pair<VideoControlsHelper, Boolean>>
    private var isRecording = false  // Se a gravaçào esta em andamento ou nào

    // Observáveis
    private var ptzDisposable: Disposable? = null
    private lateinit var alarmDisposables: CompositeDisposable
    private var downloadVideoDisposable: Disposable? = null
    private var alarmOutputsDisposables: Disposable? = null
    private var currentTimeDisposable: Disposable? = null
    private lateinit var generalDisposables: CompositeDisposable
    private lateinit var connectionDisposables: LinkedHashMap<String, Disposable>

    // Observáveis de UI
    internal val _singleChannelOptionsLiveEvent: SingleLiveEvent<ChannelStateEnum> = SingleLiveEvent()
    internal val _errorMessageLiveEvent: SingleLiveEvent<Pair<String, Int>> = SingleLiveEvent()
    private val _enableTimelineLiveData = MutableLiveData<Boolean>()
    private val _timelineScrollLiveData = MutableLiveData<Pair<Long, Boolean>>()
    internal lateinit var _isPlayingLiveEvent: SingleLiveEvent<Boolean>
    private val _showTrashCanLiveData = MutableLiveData<Boolean>()

    // Modos
    private var isSingleView = false  // se esta no modo de visualização de um canal (iniciam em false pois a activity precisa atualizar UI antes

    // Velocidades
    private lateinit var currentSpeed: PlaybackSpeed // Velocidade atual de exibição dos vídeos

    // Resolução
    private var currentGridSize = 0 // Tamanho da grade (quantidade de células em um dos eixos)
    private lateinit var allChannels: LinkedHashMap<Int, ChannelHelper> // Todos os canais da grade exibida com o triple dos helpers

    // Map que contém os dias com gravação no mês por canal
    private val recordedDays = HashMap<ChannelPair, Pair<MutableSet<HighlightDatesModel>, MutableSet<Int>>>()

    // Modo de exibição atual (play live ou playback)
    private lateinit var currentVideoMode: VideoMode

    /** PLAY OR PAUSE */

    fun playOrPauseChannels() {
        // Each channel's failure or missing device becomes an empty Completable, so the merge
        // below always completes and the UI refresh runs even when some channels fail. isPlaying()
        // is read while the list is built, before any channel toggles.
        getChannelsOnScreen().mapNotNull { it.second?.channelPair }.map {
            VideoManager.getVideoDeviceByDeviceId(it.deviceId)?.channelOperation(
                operation = ChannelOperation.PLAY_PAUSE, channel = it.channelIndex,
                condition = isPlaying()
            )?.ignoreElement()?.onErrorResumeWith(Completable.complete()) ?: Completable.complete()
        }.let {
            // The success handler runs once, after every channel operation has finished.
            Completable.merge(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _isPlayingLiveEvent.value = getHasChannelsPlaying()
                    if (!isPlaying()) {
                        stopTimeline()
                    } else {
                        setTimelineTimeObservable(currentSpeed)
                    }
                    _videoControlsLiveEvent.value = getVideoControlHelperState() to isPlaying()
                }, {})
                .disposedBy(generalDisposables)
        }
    }

    fun playChannelsOnScreen() {
        disableTimeline()
        getChannelsOnScreen().mapNotNull { it.second }.apply {
            this.forEach {
                playSelectedChannel(it)
            }
        }
    }

    /** WARNING MESSAGES AND SETTINGS */

    fun onWarnDialogSubmitted(dontShowMessageAgain: Boolean) {
        // Stored inverted: ticking "don't show again" saves false.
        PreferencesHelper.showGrid16Warn = !dontShowMessageAgain
    }

    fun onTimelineClicked() {
        when {
            (!isSingleView && currentGridSize > 4) -> {
                _errorMessageLiveEvent.value = Pair("", R.string.timeline_not_enabled)
            }
            isRecording -> {
                _errorMessageLiveEvent.value = Pair("", R.string.stop_record_video_tip)
            }
            else -> {
                // A helper on the first visible channel means it exists but is still loading.
                getFirstVisibleChannel()?.second?.let {
                    _errorMessageLiveEvent.value = Pair("", R.string.wait_channel_to_load)
                } ?: kotlin.run {
                    _errorMessageLiveEvent.value = Pair("", R.string.no_channels_to_load)
                }
            }
        }
    }

    /**
     * When channels is null, the channels on screen are refreshed.
     */
    fun goLiveMode(channels: List<Pair<Int, ChannelHelper?>>? = null) {
        stopTimeline()
        scrollTimelineTo(getCurrentUserTime(), VideoMode.LIVE, true)
        refreshPlayingChannels(
            channels ?: getChannelsOnScreen(),
            shouldUpdateView = true,
            forceLiveMode = true
        )
    }

    /** DATES */

    // Retorna o par (Dias com gravações, Meses/ano com gravação) dos dias com gravações
    fun getRecordedDays(): Pair<Set<HighlightDatesModel>, Set<Int>> {
        // first() throws NoSuchElementException when no channel is on screen. A channel without a
        // pair yields two empty sets.
        return getChannelsOnScreen().first().second?.channelPair?.let {
            recordedDays[it]
        } ?: (LinkedHashSet<HighlightDatesModel>() to  LinkedHashSet<Int>())
    }

    // Salva os dias com gravação ao consultar o servidor
    private fun setRecordedDays(recordedDays: List<HighlightDatesModel>, selectedYear: Int) {
        getChannelsOnScreen().first().second?.channelPair?.let { channelPair ->
            (this.recordedDays[channelPair] ?: (LinkedHashSet<HighlightDatesModel>() to  LinkedHashSet<Int>())).also {
                it.first.addAll(recordedDays)
                it.second.add(selectedYear)
                this.recordedDays[channelPair] = it
            }
        }
    }

    /**
     * Valida se o usuário já consultou os dias com gravação daquele ano anteriormente
     * e, caso ainda não tenha consultado, os busca no servidor.
     *
     * @param selectedMonth contém o mês atual e o ano atual.
     * @param callback Callback enviado para a View para exibir as datas corretamente
     */
    fun onDateChange(selectedMonth: YearMonth, callback: (List<HighlightDatesModel>?) -> Unit) {
        // Outside single view the callback is never invoked. An already fetched year gets an empty
        // list instead of a new request.
        if (!isSingleView) return
        else if (!shouldRequestRecordedDays(selectedMonth.year)) return callback(listOf())
        else {
            getChannelsOnScreen().first().second?.channelPair?.let {
                val (deviceId, channel) = it
                // Declared before assignment so the callbacks can dispose their own subscription.
                // With observeOn on the main thread, results arrive after this assignment when the
                // call is made from the main thread.
                var disposable: Disposable? = null

                disposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
                    operation = ChannelOperation.RECORDED_DAYS_LOG, channel = channel,
                    yearAndMonth = selectedMonth
                )?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ recordedDays ->
                        (recordedDays as? List<HighlightDatesModel>)?.also {
                            setRecordedDays(it, selectedMonth.year)
                            callback( it)
                            disposable?.dispose()
                        }
                    }, {
                        callback(null)
                        disposable?.dispose()
                    })
            } ?: kotlin.run {
                // No request is made and the callback is never invoked here.
                _errorMessageLiveEvent.value = Pair("", R.string.no_record_found)
            }
        }
    }

    // Valida se o usuário já consultou os dias com gravação daquele ano anteriormente
    private fun shouldRequestRecordedDays(selectedYear: Int): Boolean {
        // Tracks years, not months. After one month of a year is fetched, other months of that
        // year return false.
        return if (!isSingleView) false
        else getChannelsOnScreen().first().second?.channelPair?.let {
            !(recordedDays[it]?.second?.contains(selectedYear) ?: false)
        } ?: false
    }

    // Libera recursos
    private fun releaseResources() {
        if (getVehicleDevices().isNotEmpty()) {
            handleGpsSubscribe(false)
        }
        // Observáveis
        generalDisposables.clear()
        ptzDisposable?.dispose()
        // clear() keeps generalDisposables reusable. dispose() makes alarmDisposables dispose
        // anything added later.
        alarmDisposables.dispose()
        downloadVideoDisposable?.dispose()
        alarmOutputsDisposables?.dispose()

        // Modos
        if (isRecording) {
            runSingleViewOperation(ChannelOperation.STOP_RECORD)
        }

        // Renderização
        stopTimeline()
        stopChannelsOnScreen()

        // Eventos de resposta dos timelines do servidor
        disableTimelineEventsObservable()
    }

    // Limpa a surface e o callback anteriormente utilizados pelos canais
    private fun clearAllChannelsTriples() {
        // Drops the surface and callback references from every helper. The helpers themselves stay
        // in the map.
        for ((_, it) in allChannels) {
            it.surface = null
            it.callback = null
        }
    }

    // Desconecta do backend os canais utilizados na tela atual
    private fun stopChannelsOnScreen() {
        getChannelsOnScreen().mapNotNull { it.second?.channelPair }.let {
            stopChannelsByDevice(groupChannelsByDeviceId(it))
        }
    }

    // Limpa a seleção atual
    private fun clearSelection() {
        // Selection is reset on every channel in the grid, not only the visible ones.
        for ((_, it) in allChannels) {
            it.selected = false
        }
        updateTrashCanLiveData()
    }

    // Atualiza a sessão de botões exibida na parte de baixo da tela
    private fun updateTrashCanLiveData() {
        // Shown when anything is selected, or in single view when the first visible channel has a
        // helper.
        var show = isSelecting()
        if (!show) {
            show = isSingleView && getFirstVisibleChannel()?.second != null
        }

        // Posts only on change, so observers are not notified again with the same value.
        if (show != _showTrashCanLiveData.value) _showTrashCanLiveData.value = show
    }

    // Envia o cursor em um determinado horário
    private fun scrollTimelineTo(timeInMillis: Long, videoMode: VideoMode, resetTimelineParameters: Boolean = false) {
        // The mode is set before the scroll is posted, so observers of the scroll read the new
        // mode.
        currentVideoMode = videoMode
        _timelineScrollLiveData.value = timeInMillis to resetTimelineParameters
    }

    // Paraliza o timeline
    internal fun stopTimeline() {
        currentTimeDisposable?.dispose()
    }

    // Ativa o timeline
    internal fun enableTimeline() {
        _enableTimelineLiveData.value = true
    }

    // Desabilita o timeline
    private fun disableTimeline() {
        _enableTimelineLiveData.value = false
    }

    // Limpa todos os recursos referentes a reprodução dos canais selecionados
    private fun clearResourcesToPlay() {
        ptzDisposable?.dispose()
        // clear(), unlike dispose(), lets new subscriptions be added afterwards.
        generalDisposables.clear()

        stopTimeline()
        disableTimeline()
        if (isSingleView) {
            _singleChannelOptionsLiveEvent.value = ChannelStateEnum.IDLE
        }
        val channels = getChannelsOnScreen()
        channels.mapNotNull { it.second }.forEach {
            it.callback?.invoke(ChannelStateEnum.IDLE)
        }
    }

    // Define o estado de conexão de cada dispositivo de vídeo
    private fun setupConnectionObservables(
        devicesToRemove: Set<String>? = null,
        devicesToAdd: Set<String>? = null
    ) {
        devicesToRemove?.forEach {
            // remove() returns null for unknown devices, so only tracked subscriptions are
            // disposed.
            connectionDisposables.remove(it)?.dispose()
        }
        devicesToAdd?.forEach { deviceId ->
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.let { videoDevice ->
                connectionDisposables[deviceId] = videoDevice
                    .getConnectionState
                    .subscribe { state ->
                        setupConnectionCallback(state, deviceId)
                    }
            }
        }
    }
}
