package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ZoomListener
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.DevicePlayInfo
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PlaybackViewModel : ViewModel() {

    private var currentTimeDisposable: Disposable? = null

    // Configurações de grid e página
    private var currentGridSize: Int = 0
    private var isSingleView: Boolean = false

    // Estado da UI (usar SingleLiveEvent para eventos transientes)
    private val _updateTimelineEventsLiveData = MutableLiveData<Set<TimelineChannelRecords>?>()

    private val _onSingleChannelClick = SingleLiveEvent<Pair<Int, Boolean>>() // Par(Posição, Esta em zoom)

    private var selectedPage = 0

    // Mantém rastreio de canais e dispositivos
    private lateinit var allChannels: LinkedHashMap<Int, ChannelHelper> // Posição na grid -> ChannelHelper
    internal lateinit var playDisposables: LinkedHashMap<ChannelPair, Disposable> // ChannelPair -> Disposable
    private lateinit var fetchPlayInfoDisposables: LinkedHashMap<ChannelPair, Disposable>     // ChannelPair -> Disposable

    private lateinit var currentVideoMode: VideoMode
    private var isRecording = false

    // Publisher para eventos do timeline
    private lateinit var pubSubEvents: PublishSubject<TimelineChannelRecords>
    private lateinit var pubSubEventsDisposable: Disposable
    private lateinit var shouldUpdatePlayedTime: MutableMap<ChannelPair, Boolean>

    /**
     * Habilita um Observable reativo para processar os dados de vídeo que serão mostrados no timeline.
     *
     * @return Disposable com a conexão Rx que recebe os eventos
     */
    private fun enableTimelineEventsObservable(): Disposable {
        return pubSubEvents.subscribe(
            { channelRecordsList ->
                _updateTimelineEventsLiveData.value = mutableSetOf(channelRecordsList)
            },
            { error ->
                error.printStackTrace()
            }
        )
    }

    /**
     * Cancela todas as inscrições de eventos timeline.
     */
    private fun disableTimelineEventsObservable() {
        fetchPlayInfoDisposables.values.forEach { it.dispose() }
        fetchPlayInfoDisposables.clear()
        // Null signals the timeline to clear its records.
        _updateTimelineEventsLiveData.value = null
        pubSubEventsDisposable.dispose()
    }

    /**
     * Atualiza periodicamente o tempo do timeline de acordo com a velocidade de reprodução.
     *
     * @param speed Velocidade de reprodução (padrão é X1)
     */
    private fun setTimelineTimeObservable(speed: PlaybackSpeed = PlaybackSpeed.X1) {
        val timeInterval = getTimeIntervalValue(if (VideoMode.isPlayback(currentVideoMode)) speed else PlaybackSpeed.X1)
        // The tick period is never below 200 ms. X1 gives 1000 ms, and a speed value of 8 would
        // give 125 ms, which is raised to 200 ms. Live mode always uses the X1 interval.
        val period = maxOf(200L, timeInterval)
        // The first tick waits for the millisecond remainder of the current timeline time. For
        // example, 12_345 gives a 345 ms delay.
        val initialDelay = getTimelineCurrentTime() % 1_000

        // Only one timeline timer runs at a time.
        currentTimeDisposable?.dispose()

        currentTimeDisposable = Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
            .flatMapSingle {
                val nextTime: Single<Long> = when {
                    isSingleView && VideoMode.isPlayback(getCurrentVideoMode())-> {
                        // No modo de canal único podemos obter o tempo atual para comparar com o tempo do timeline
                        val exception = IllegalArgumentException("Error trying to get playback current time")
                        val device = getFirstVisibleDevice() ?: return@flatMapSingle Single.error(exception)
                        val channelIndex = getFirstVisibleChannel()?.second?.channelPair ?: return@flatMapSingle Single.error(exception)
                        val channel = device.getChannelByIndex(channelIndex.channelIndex) ?: return@flatMapSingle Single.error(exception)

                        device.channelOperation(
                            ChannelOperation.PLAYBACK_CURRENT_TIME,
                            channel.index
                        ).flatMap { result ->
                            if (result is Long) {
                                // The device-reported time is shifted by the device's time
                                // difference before it is used as timeline time.
                                return@flatMap Single.just((result - device.getTimeDifference))
                            } else {
                                return@flatMap Single.error(exception)
                            }
                        }
                    }
                    // In live mode one period is added so the timeline does not lag behind.
                    VideoMode.isLive(getCurrentVideoMode()) -> Single.just(getCurrentUserTime() + period) // caso esteja em live incrementar um período para não ficar atrasado
                    else -> Single.just(getTimelineCurrentTime() + period) // Não pode obter o time atual, incrementa baseado na lógica do timeline
                }

                nextTime
            }
            .onErrorReturn {
                getTimelineCurrentTime()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { newTimelineTime ->
                    scrollTimelineTo(newTimelineTime, getCurrentVideoMode())
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * Retorna o intervalo recomendado em milesegundos  para a velocidade de reprodução.
     *
     * @param speed Velocidade de reprodução (padrão é X1)
     *
     * @return Intervalo em milesegundos entre atualizações
     */
    private fun getTimeIntervalValue(speed: PlaybackSpeed = PlaybackSpeed.X1): Long {
        return (1_000L / speed.value).toLong()
    }

    /**
     * Configura listeners de click e drag para a surface de vídeo.
     *
     * @param surface Superfície de vídeo
     * @param device Dispositivo
     * @param channelIndex Canal
     */
    private fun setupZoomListener(surface: VideoSurface, device: VideoDevice, channelIndex: Int) {
        val position = getAllChannelsList().firstOrNull {
            it.second?.channelPair?.deviceId == device.getDeviceId && it.second?.channelPair?.channelIndex == channelIndex
        }?.first

        // A channel with no grid position gets no click or touch listeners.
        if (position == null) return

        surface.setOnClickListener { _onSingleChannelClick.value = Pair(position, false) }

        surface.setOnTouchListener(ZoomListener(
            surface,
            { scaleParams, zoomListenerCallback ->
                zoom(device, channelIndex, scaleParams) { updatedParams ->
                    zoomListenerCallback.updateScaleParams(updatedParams)
                }
            },
            { resetZoom(device, channelIndex) },
            { inDrag -> if (!isRecording) _onSingleChannelClick.value = Pair(position, inDrag)}
        ))
    }

    /**
     * Chama a requisição para obter os horários de vídeo existentes a cada 2s
     *
     * @param device Dispositivo
     * @param channelPair Canal
     */
    private fun fetchPlayInfo(device: VideoDevice, channelPair: ChannelPair) {
        fetchPlayInfoDisposables[channelPair]?.dispose()

        // The publisher subscription is recreated after disableTimelineEventsObservable disposes
        // it, so new records reach the LiveData again.
        if (!pubSubEvents.hasObservers() || pubSubEventsDisposable.isDisposed) {
            pubSubEventsDisposable = this.enableTimelineEventsObservable()
        }

        // These counters belong to this subscription only and restart whenever fetchPlayInfo is
        // called again for the pair. The counter's value at each tick is passed to
        // playInfoRequest.
        var playInfoLiveCounter = 0
        var lastPlayedTime = -1
        shouldUpdatePlayedTime[channelPair] = true

        fetchPlayInfoDisposables[channelPair] = Observable.interval(0, 2, TimeUnit.SECONDS)
            .flatMapSingle {
                playInfoRequest(device, channelPair, this, playInfoLiveCounter, it)
            }
            .onErrorReturnItem(Unit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val devicePlayInfo = response as? DevicePlayInfo ?: return@subscribe

                    pubSubEvents.onNext(TimelineChannelRecords(
                        channelPair,
                        device.getTimeDifference,
                        getChannelPositionOnScreen(channelPair),
                        devicePlayInfo.records.toMutableList()
                    ))

                    // A poll counts as stuck only when playedTime equals the previous poll's
                    // value, the channel reports playing, and the stuck handler is still enabled
                    // for this pair. Any other poll resets the count.
                    if (devicePlayInfo.playedTime != null && devicePlayInfo.playedTime == lastPlayedTime && shouldUpdatePlayedTime[channelPair] == true) {
                        // Se o tempo não está mudando há alguns ciclos, ajustamos o canal
                        val channel = device.getChannelByIndex(channelPair.channelIndex)

                        if (channel?.isPlaying() == true) {
                            playInfoLiveCounter++
                        } else {
                            playInfoLiveCounter = 0
                        }
                    } else {
                        playInfoLiveCounter = 0
                    }

                    if (devicePlayInfo.playedTime != null) {
                        lastPlayedTime = devicePlayInfo.playedTime
                    }

                    // Five consecutive stuck polls at the 2 s interval means about 10 s without
                    // progress before the channel is restarted.
                    if (playInfoLiveCounter >= 5) {
                        handlePlaybackStuck(channelPair, devicePlayInfo, device)
                    }
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * Reinicia a reprodução de um canal cujo tempo parou de avançar, voltando ao vivo quando não há gravações.
     */
    private fun handlePlaybackStuck(channelPair: ChannelPair, devicePlayInfo: DevicePlayInfo, device: VideoDevice) {
        val (_, surface, function) = allChannels.values.firstOrNull {
            it.channelPair == channelPair
        } ?: return

        if (surface == null || function == null) return

        // A channel counts as live when there are no records in range and the device time is ahead
        // of the channel time. A null channel time compares as 0.
        val isInLive = devicePlayInfo.hasRecordsInRange != true &&
                device.getCurrentTime > (devicePlayInfo.currentChannelTime ?: 0L)

        // In single view, going live is handled by goLiveMode, and the per-channel restart below
        // is skipped.
        if (isSingleView && isInLive) {
            this@PlaybackViewModel.goLiveMode()
            return
        }

        if (isSingleView) {
            setCurrentSpeed(PlaybackSpeed.X1)
            setAudioChannelState(device)
            this@PlaybackViewModel.stopTimeline()
        }

        // The old play and poll streams are disposed before restarting, so two streams never drive
        // the same surface.
        playDisposables[channelPair]?.dispose()
        fetchPlayInfoDisposables[channelPair]?.dispose()
        // This stops stuck handling for the pair until fetchPlayInfo sets the flag back to true.
        shouldUpdatePlayedTime[channelPair] = false
        function.invoke(ChannelStateEnum.IDLE)

        if (isInLive) {
            this@PlaybackViewModel.playLiveChannel(
                device,
                channelPair.channelIndex,
                surface,
                function
            )
        } else {
            this@PlaybackViewModel.playbackChannel(
                device,
                channelPair.channelIndex,
                devicePlayInfo.currentChannelTime,
                surface,
                function
            )
        }
    }

    /**
     * Obtém a posição de um canal na grade.
     *
     * @param channelPair Par de canal e dispositivo
     *
     * @return A posição do canal na grade ou -1 se não encontrado
     */
    private fun getChannelPositionOnScreen(channelPair: ChannelPair): Int {
        return allChannels.entries.firstOrNull {
            it.value.channelPair == channelPair
        }?.key?.minus(selectedPage * if (isSingleView) 1 else currentGridSize) ?: -1
    }

    companion object
}
