/*
 * Plays camera video either in one full-size view or in a paged grid, live or from a recorded
 * time, with a timeline for seeking and loading events. A PlaybackViewModel holds the state. The
 * activity sends clicks and timeline callbacks to it and reacts to its LiveData in
 * registerObservers. Mode, play-type and grid-page changes all end in playForCurrentMode, which
 * starts either the single view or the current grid page. Most toolbar, timeline and back actions
 * first check isRecordingVideo and show a toast instead while a recording runs. On destroy, the
 * stream player of every entry in the pager adapter's cameras map is passed to
 * DahuaSDK.deleteStreamPlayer.
 */
package br.com.pelretra.integrador.modules.playback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.video.GridVideoPagerAdapter
import br.com.pelretra.integrador.modules.video.GridVideoView
import br.com.pelretra.integrador.modules.video.OnFirstPageInstantiatedListener
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.modules.video.VideoViewListener
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.dpToPx
import br.com.pelretra.integrador.utils.enums.PlayType
import br.com.pelretra.integrador.utils.enums.PlayerMode
import br.com.pelretra.integrador.utils.extensions.throttleLastAfter
import br.com.pelretra.integrador.utils.listeneres.ZoomListener

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_playback.*
import kotlinx.android.synthetic.main.activity_playback.view.*

import java.util.Date
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Serves as its own VideoViewListener and OnFirstPageInstantiatedListener, and passes itself as
 * all three arguments of every GridVideoPagerAdapter it creates, so grid cell clicks and the first
 * page's creation come back here.
 */
class PlaybackActivity : BaseActivity(), VideoViewListener, OnFirstPageInstantiatedListener {

  /**
   * Created in onCreate and used for each WRITE_EXTERNAL_STORAGE request.
   */
  private var rxPermissions: RxPermissions? = null

  /**
   * Built in setupVideoViewsListeners with the player mode current at that time; its callback
   * toggles the video toolbar, and grid cell clicks reset its zoom.
   */
  private var zoomListener: ZoomListener? = null

  // The reported screen name is fixed; assigned values are only stored
  override var screenName: String? = null
    get() = "Player de Vídeo"

  /**
   * setupView runs before viewModel is assigned, so any of its viewModel?. calls that fire that
   * early do nothing. registerObservers must come after the assignment because it subscribes
   * through viewModel.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_playback)

    rxPermissions = RxPermissions(this)

    setupView()
    viewModel = ViewModelProviders.of(this)[PlaybackViewModel::class.java]
    registerObservers()

    // A value of 0 means no event time was passed. Any other value is kept in initialTimeStamp and
    // applied only once the timeline finishes layout.
    val eventTime = intent.getLongExtra("eventTime", 0L)

    if (eventTime != 0L) {
      initialTimeStamp = eventTime
    }

    // Cameras always enter in SINGLE mode on the first one. If there is more than one,
    // toggleGridButtonClicked(null) switches to the grid. For example, 4 cameras open the grid,
    // while 1 camera stays single.
    intent.getParcelableArrayListExtra<Camera>("cameras")?.let { cameras ->
      viewModel?.addCameras(cameras, PlayerMode.SINGLE, 0, 0)

      if (cameras.size > 1) {
        // Below Android O the switch to the grid is delayed while the single view shows loading
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          // While this flag is set, showSingleVideo does not pop up the video toolbar during the
          // 700 ms wait.
          isStartingPlayAll = true
          singleVideoView.isLoading = true

          Observable.timer(700, TimeUnit.MILLISECONDS)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe {
                isStartingPlayAll = false
                viewModel?.toggleGridButtonClicked(null)
              }
        } else {
          viewModel?.toggleGridButtonClicked(null)
        }
      }
    }

    // The disposable is disposed inside its own callback after the first answer. A refusal only
    // shows a dialog, and the activity keeps running.
    permissionsDisposable = rxPermissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ?.subscribe { granted ->
          permissionsDisposable?.dispose()

          if (!granted) {
            showMessageDialog(getString(R.string.permission_not_granted_message))
          }
        }
  }

  /**
   * The infinite-scroll subscription is disposed so timeline callbacks stop reaching
   * loadMoreVideos. The adapter's stream players are released before super.onDestroy.
   */
  override fun onDestroy() {
    timeLineView.onDestroy()

    infiniteScrollDisposable?.dispose()
    infiniteScrollDisposable = null

    pagerAdapter.cameras.onEach {
      DahuaSDK.deleteStreamPlayer(it.value)
    }

    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()

    viewModel?.onResume()
  }

  override fun onPause() {
    // The snapshot is taken before viewModel.onPause, while the single player can still be PLAYING
    // or PAUSED.
    updateSnapshot()

    viewModel?.onPause()
    super.onPause()
  }

  override fun onStop() {
    // Leaving the screen ends any recording in progress. The HD state returns to off with the
    // plain icon, and it is synced again from the camera's quality when the menu or play type is
    // refreshed.
    if (viewModel?.isRecordingVideo!!) {
      viewModel?.stopRecordVideo(singleVideoView)
    }

    isHdStream = false
    videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar))

    super.onStop()
  }

  /**
   * A camera-selection result is added in the current player mode. A cancelled result or one
   * without cameras returns without calling super. Other request codes fall through to super.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      RequestCodes.ADD_CAMERA_TO_PLAYER -> {
        if (resultCode != Activity.RESULT_OK || data == null) return
        val cameras = data.getParcelableArrayListExtra<Camera>("cameras") ?: return

        viewModel?.addCameras(cameras, playerMode, null)
        return
      }
    }

    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * Rebuilt on every invalidateOptionsMenu call, which the observers trigger when mode, editing or
   * the load flag change. In SINGLE mode it also syncs the HD button with the camera's stream
   * quality.
   */
  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    when (playerMode) {
      PlayerMode.SINGLE -> {
        if (singleVideoView.camera?.streamQuality == DahuaStreamPlayer.VideoQuality.HIGH) {
          isHdStream = true
          videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar_selected))
        } else {
          isHdStream = false
          videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar))
        }

        menuInflater.inflate(R.menu.menu_playback_live, menu)
      }
      PlayerMode.MULTIPLE -> {
        menuInflater.inflate(R.menu.menu_playback, menu)
        menu?.findItem(R.id.menuLoad)?.isVisible = loadMenuItemEnabled

        menu?.findItem(R.id.menuEdit)?.icon = if (isEditing)
          ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp)
        else
          ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_white_24dp)
      }
    }

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      android.R.id.home -> {
        onBackPressed()
      }
      R.id.menuEdit -> {
        // Only the toggled value is requested here. isEditing itself is updated by the isEditing
        // observer, which also invalidates the menu and shows or hides the edit views.
        viewModel?.onEditModeButtonClicked(!isEditing)

        item.icon = if (isEditing)
          ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp)
        else
          ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_white_24dp)
      }
      R.id.menuSave -> viewModel?.saveCameras()

      R.id.menuLoad -> viewModel?.loadSavedCameras()
    }

    return true
  }

  /**
   * Back navigation is refused with a toast while recording. Otherwise the view model is told the
   * screen is closing before finishing.
   */
  override fun onBackPressed() {
    if (viewModel?.isRecordingVideo!!) {
      showErrorExitRecording()
    } else {
      viewModel?.quitingScreen()

      super.onBackPressed()
      this.finish()
    }
  }

  override fun onSupportNavigateUp(): Boolean {
    viewModel?.quitingScreen()
    return super.onSupportNavigateUp()
  }

  /**
   * Applies only to SINGLE mode and never during a recording. The view model gets the view only
   * when its player is PLAYING or PAUSED, not while it is still loading or stopped.
   */
  private fun updateSnapshot() {
    when (playerMode) {
      PlayerMode.SINGLE -> {
        if (viewModel?.isRecordingVideo!!) {
          return
        }

        if (singleVideoView.streamPlayer?.state == DahuaStreamPlayer.PlayerState.PLAYING ||
            singleVideoView.streamPlayer?.state == DahuaStreamPlayer.PlayerState.PAUSED) {

          viewModel?.updateSnapshot(singleVideoView)
        }
      }
      else -> {}
    }
  }

  /**
   * Entry point for (re)starting video. It is called from the playerState and playType observers,
   * from the camera setup callback and from the currentGridView setter. LIVE moves the timeline to
   * now. PLAYBACK starts the single view or grid at the timeline's current time.
   */
  fun playForCurrentMode() {
    Timber.tag("PlaybackActivity").d("NEW -> Player mode is $playerMode and $playType | Single Camera: ${singleVideoView.camera}")

    if (playType == PlayType.LIVE) {
      timeLineView.currentTime = Date().time
    }

    when (playerMode) {
      PlayerMode.SINGLE -> {
        showSingleVideo(true)

        if (playType == PlayType.PLAYBACK) {
          singleVideoView.playbackTime = timeLineView.currentTime
        }

        // The first callback runs the HD button's click listener, which in LIVE flips the stream
        // quality. The second receives whether the stream is high quality and updates the HD icon.
        singleVideoView.play(playType, {
          videoToolbarHdButton.callOnClick()
        }) {
          updateHdButton(it)
        }
      }

      PlayerMode.MULTIPLE -> {
        singleVideoView.clearView()
        showSingleVideo(false)

        when (playType) {
          PlayType.LIVE -> playGrid()
          PlayType.PLAYBACK -> playGridPlayback(timeLineView.currentTime)
        }
      }
    }
  }

  private fun updateHdButton(isHighQuality: Boolean) {
    if (isHighQuality) {
      isHdStream = true
      videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar_selected))
    } else {
      isHdStream = false
      videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar))
    }
  }

  /**
   * The single view and the grid pager are shown exclusively. The page indicator appears only in
   * the grid with 4 or more cameras, and is otherwise INVISIBLE so it keeps its space. The
   * play/pause icon always resets to pause.
   */
  fun showSingleVideo(show: Boolean) {
    singleViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    singleVideoView.visibility = singleViewLayout.visibility
    gridViewPager.visibility = if (!show) View.VISIBLE else View.GONE
    viewPagerIndicator.visibility = if (!show && pagerAdapter.cameras.size >= 4) View.VISIBLE else View.INVISIBLE
    if (show && !isStartingPlayAll) showVideoToolbar()

    if (viewModel?.isRecordingVideo!!) {
      showRecCircle()
    } else {
      hideRecCircle()
    }

    playPauseButton.setImageResource(R.drawable.ic_pause_circle)
  }

  private fun setupView() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    setupToolbar()

    singleVideoView.debugName = "View Single"

    setupVideoViewsListeners()
    setupVideoToolbar()

    pagerAdapter.playType = playType
    gridViewPager.adapter = pagerAdapter

    // Leaves a 2 dp gap between grid pages.
    gridViewPager.pageMargin = 2.dpToPx().toInt()
    gridViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      // When the page actually changes, the old page is marked not current and all its streams
      // stop. The new page is looked up by a tag equal to its position. Assigning it runs
      // playForCurrentMode through the setter before isCurrent is set.
      override fun onPageSelected(position: Int) {
        if (currentGridView?.position != position) {
          currentGridView?.isCurrent = false
          currentGridView?.stopAll()
        }

        currentGridView = gridViewPager.findViewWithTag(position)
        currentGridView?.isCurrent = true

        viewModel?.gridPageChanged(currentGridView?.position)
      }
    })

    setupPageIndicator()

    playPauseButton.setOnClickListener {
      // SINGLE asks the view itself. The grid uses the view model's paused value, where null
      // counts as playing, so the first press pauses.
      val shouldPause = if (playerMode == PlayerMode.SINGLE) !singleVideoView.isPaused() else viewModel?.paused?.value != true

      viewModel?.pause(shouldPause)
      timeLineView.paused = shouldPause
    }

    liveButton.setOnClickListener {
      viewModel?.changeModeTo(PlayType.LIVE)
    }
  }

  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    showBackButton()
    title = getString(R.string.cameras)
  }

  private fun setupVideoToolbar() {
    // A snapshot is taken before the grid toggle, even if the toggle is then refused because of a
    // recording.
    videoToolbarGridButton.setOnClickListener {
      updateSnapshot()

      if (viewModel?.isRecordingVideo!!) {
        showErrorExitRecording()
      } else {
        viewModel?.toggleGridButtonClicked(null)
      }
    }

    videoToolbarPictureButton.setOnClickListener {
      if (!viewModel?.isRecordingVideo!!) {
        checkForStoragePermission(false)
      } else {
        showErrorExitRecording()
      }
    }

    videoToolbarRecVideoButton.setOnClickListener {
      if (!viewModel?.isRecordingVideo!!) {
        checkForStoragePermission(true)
      } else {
        viewModel?.stopRecordVideo(singleVideoView)
        hideRecCircle()
      }
    }

    // HD switching works only in LIVE. It flips isHdStream, swaps the icon and asks the view model
    // to change the stream channel. In PLAYBACK it only shows a toast.
    videoToolbarHdButton.setOnClickListener {
      if (viewModel?.isRecordingVideo!!) {
        showErrorExitRecording()
      } else {
        if (playType == PlayType.LIVE) {
          if (isHdStream) {
            isHdStream = false
            videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar))

            viewModel?.changeStreamChannel(singleVideoView, false)
          } else {
            isHdStream = true
            videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar_selected))

            viewModel?.changeStreamChannel(singleVideoView, true)
          }
        } else {
          Toast.makeText(this, getString(R.string.error_change_stream_in_playback), Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  /**
   * Each call cancels the previous hide timer and starts a new 5-second one, so the toolbar slides
   * down 5 s after the last call.
   */
  private fun showVideoToolbar() {
    if (videoToolbarLinearLayout.visibility != View.VISIBLE) {
      slideUpVideoToolbar()
    }

    toolbarTimer?.let {
      if (!it.isDisposed) {
        it.dispose()
      }
    }

    toolbarTimer = Observable.timer(5000, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          slideDownVideoToolbar()
        }
  }

  /**
   * Slides in from one toolbar height below its place over 500 ms. Before layout the height is 0,
   * so it just appears.
   */
  private fun slideUpVideoToolbar() {
    videoToolbarLinearLayout.visibility = View.VISIBLE
    val distance = videoToolbarLinearLayout.height.toFloat()

    val anim = TranslateAnimation(0f, 0f, distance, 0f)
    anim.duration = 500
    videoToolbarLinearLayout.startAnimation(anim)
  }

  /**
   * Visibility becomes INVISIBLE right after the animation starts. Because INVISIBLE keeps layout,
   * the height stays available for the next slide-up.
   */
  private fun slideDownVideoToolbar() {
    val distance = videoToolbarLinearLayout.height.toFloat()

    val anim = TranslateAnimation(0f, 0f, 0f, distance)
    anim.duration = 500
    videoToolbarLinearLayout.startAnimation(anim)
    videoToolbarLinearLayout.visibility = View.INVISIBLE
  }

  private fun setupPageIndicator() {
    viewPagerIndicator.setViewPager(gridViewPager)
    viewPagerIndicator.fades = false
    viewPagerIndicator.selectedColor = ContextCompat.getColor(this, R.color.colorAccent)
  }

  /**
   * Runs on taps reported by the ZoomListener. A visible toolbar has its hide timer cancelled and
   * slides down at once, and a hidden one is shown.
   */
  private fun checkToolbarOnClick() {
    val toolbar = findViewById<LinearLayout>(R.id.videoToolbarLinearLayout)

    if (toolbar.visibility == View.VISIBLE) {
      toolbarTimer?.dispose()

      slideDownVideoToolbar()
    } else {
      showVideoToolbar()
    }
  }

  private var infiniteScrollDisposable: Disposable? = null

  private fun setupVideoViewsListeners() {
    // Registering a listener makes the view clickable; the actual tap and zoom handling is done by
    // zoomListener.
    singleVideoView.setOnClickListener {  }
    zoomListener = ZoomListener(playerMode, singleVideoView) {
      checkToolbarOnClick()
    }

    singleVideoView.setOnTouchListener(zoomListener)

    // Seeking on the timeline forwards the chosen time to the view model, except during a
    // recording.
    timeLineView.timeListener = {
      if (viewModel?.isRecordingVideo!!) {
        showErrorExitRecording()
      } else {
        viewModel?.onTimeUpdated(it)
      }
    }

    // The stored event time is applied only once and then cleared, so later layout passes do not
    // jump back to it.
    timeLineView.layoutFinishedListener = {
      initialTimeStamp?.let {
        timeLineView.currentTime = it
        viewModel?.onTimeUpdated(it)
        initialTimeStamp = null
      }
    }

    // Wraps the timeline's infinite-scroll callback in an Observable. Bursts of scroll times pass
    // through throttleLastAfter(1, 10, SECONDS), and the surviving times reach loadMoreVideos on
    // the main thread.
    infiniteScrollDisposable = Observable.create<Long> { emitter ->
      timeLineView.infiniteScrollListener = { time ->
        Timber.tag("InfiniteScroll").d("callback with time ${Date(time)}")
        if (!emitter.isDisposed) {
          emitter.onNext(time)
        }
      }
    }
        .subscribeOn(Schedulers.computation())
        .throttleLastAfter(1, 10, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { time ->
          Timber.tag("InfiniteScroll").d("calling viewModel with time ${Date(time)}")
          viewModel?.loadMoreVideos(time, timeLineView.timeInterval)
        }
  }

  private fun registerObservers() {
    viewModel?.playerState?.observe(this, Observer {
      it?.let {
        // Despite its name, playerModeChanged is true when the state's selected camera differs
        // from the single view's camera. For example, tapping camera A in the grid changes both
        // the mode and the camera. The menu is rebuilt, and A is set up before playing.
        val shouldInvalidateMenu = playerMode != it.playerMode
        val playerModeChanged = singleVideoView.camera != it.selectedCamera

        playerMode = it.playerMode

        if (shouldInvalidateMenu) {
          invalidateOptionsMenu()
        }

        // With a changed camera, play waits for setupCamera's callback. A null selected camera
        // starts nothing here.
        if (playerModeChanged) {
          it.selectedCamera?.let { camera ->
            singleVideoView.setupCamera(camera, playType) {
              playForCurrentMode()
            }

            showSingleVideo(playerMode == PlayerMode.SINGLE)
          }
        } else {
          playForCurrentMode()
        }

        // Every state update also reloads timeline events around the current time.
        viewModel?.loadMoreVideos(timeLineView.currentTime, timeLineView.timeInterval)
      }
    })

    viewModel?.loadingEvents?.observe(this, Observer {
      Timber.tag("LoadEvents").d("loadingEvents ${it == true}")
      timeLineView.showLoading(it == true)
    })

    viewModel?.playbackTime?.observe(this, Observer {
      Timber.tag("PlaybackActivity").d("NEW -> playbackTime: $it")

      if (it != null) {
        // A time at or after now switches to LIVE. An earlier time switches to PLAYBACK, resets HD
        // to off and unpauses.
        if (it >= Date().time) {
          viewModel?.changeModeTo(PlayType.LIVE)
        } else {
          isHdStream = false
          videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar))
          viewModel?.changeModeTo(PlayType.PLAYBACK)
          viewModel?.pause(false)
        }
      }
    })

    viewModel?.cameras?.observe(this, Observer {
      Timber.tag("PlaybackActivity").d("NEW -> cameras: $it")

      it?.let {
        // A shorter list (for example 6 cameras down to 3) replaces the adapter so pages for
        // removed cameras do not remain. A longer or equal list reuses the adapter.
        if (it.count() < pagerAdapter.cameras.count()) {
          clearPagerAdapter()
        }

        pagerAdapter.playType = playType
        pagerAdapter.cameras = it

        viewPagerIndicator.visibility = if (it.count() >= 4) View.VISIBLE else View.INVISIBLE
      }
    })

    // A null list clears the timeline's events. In LIVE the timeline is also moved to now.
    viewModel?.eventRecords?.observe(this, Observer {
      timeLineView.eventList = it ?: emptyList()
      if (playType == PlayType.LIVE) {
        timeLineView.currentTime = Date().time
      }
    })

    viewModel?.isEditing?.observe(this, Observer {
      Timber.tag("PlaybackActivity").d("NEW -> isEditing: $it")

      it?.let {
        isEditing = it
        Timber.tag("PlaybackActivity").d("IS EDITING %s", isEditing)
        invalidateOptionsMenu()

        if (isEditing) {
          showEditViewWhereNeeded()
        } else {
          hideEditView()
        }
      }
    })

    viewModel?.playType?.observe(this, Observer {
      Timber.tag("PlaybackActivity").d("NEW -> playType: $it")

      // The adapter gets the new play type before play starts. The live button is hidden in LIVE,
      // where HD is synced with the camera's quality and events are loaded from now.
      it?.let {
        playType = it
        pagerAdapter.playType = playType
        timeLineLayout.liveButton.visibility = if (playType == PlayType.LIVE) View.GONE else View.VISIBLE

        if (playType == PlayType.LIVE) {
          if (singleVideoView.camera?.streamQuality == DahuaStreamPlayer.VideoQuality.HIGH) {
            isHdStream = true
            videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar_selected))
          } else {
            isHdStream = false
            videoToolbarHdButton.setImageDrawable(getDrawable(R.drawable.ic_hd_toolbar))
          }

          viewModel?.loadMoreVideos(Date().time, timeLineView.timeInterval)
        }

        playForCurrentMode()
      }
    })

    viewModel?.paused?.observe(this, Observer {
      // The pause applies only to the single view or the current grid page, depending on the mode.
      // Null counts as not paused.
      if (playerMode == PlayerMode.SINGLE) singleVideoView?.pause(it == true) else currentGridView?.pause(it == true)
      playPauseButton.setImageResource(if (it == true) R.drawable.ic_play_circle else R.drawable.ic_pause_circle)
    })

    viewModel?.loadMenuItemEnabled?.observe(this, Observer {
      it?.let {
        loadMenuItemEnabled = it
        invalidateOptionsMenu()
      }
    })

    viewModel?.messageDialogLiveData?.observe(this, Observer {
      it?.let {
        showMessageDialog(getString(it.first), getString(it.second))
      }
    })
  }

  /**
   * A null start time plays nothing.
   */
  private fun playGridPlayback(startDate: Long?) {
    startDate?.let {
      currentGridView?.playback(it)
    }
  }

  /**
   * With no current page yet, nothing plays here. The page starts later through the
   * currentGridView setter when the first page is instantiated.
   */
  private fun playGrid() {
    currentGridView?.let {
      it.play()
      it.isCurrent = true
    }

    timeLineView.currentTime = Date().time
  }

  private fun showEditViewWhereNeeded() {
    currentGridView?.showEditViewWhereNeeded()
  }

  private fun hideEditView() {
    currentGridView?.hideEditView()
  }

  /**
   * A fresh adapter is attached so the pager rebuilds its pages; the cameras observer then fills
   * it.
   */
  private fun clearPagerAdapter() {
    pagerAdapter = GridVideoPagerAdapter(this, this, this)
    gridViewPager.adapter = pagerAdapter
  }

  /**
   * After the permission is granted, false takes a picture and true starts recording. A refusal
   * shows a dialog.
   */
  private fun checkForStoragePermission(isRecVideo: Boolean) {
    permissionsDisposable = rxPermissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ?.subscribe { granted ->

          permissionsDisposable?.dispose()

          if (granted) {
            if (!isRecVideo) {
              viewModel?.getPicture(singleVideoView)
            } else {
              // The record indicator is shown before recording is asked to start.
              showRecCircle()

              viewModel?.startRecordVideo(singleVideoView)
            }
          } else {
            showMessageDialog(getString(R.string.permission_not_granted_message))
          }
        }
  }

  private fun showErrorExitRecording() {
    Toast.makeText(this, getString(R.string.stop_record_video_tip), Toast.LENGTH_LONG).show()
  }

  /**
   * A 1 ms alpha change from 1 to 0, repeated in reverse forever after a 1000 ms offset, makes the
   * circle switch hard between visible and hidden rather than fade.
   */
  private fun showRecCircle() {
    videoToolbarRecVideoButton.setImageDrawable(getDrawable(R.drawable.ic_stop_rec_toolbar))

    val linearLayout = findViewById<LinearLayout>(R.id.recLinearLayout)
    linearLayout.visibility = View.VISIBLE

    val anim = AlphaAnimation(1.0f, 0.0f)
    anim.duration = 1
    anim.interpolator = LinearInterpolator()
    anim.repeatMode = Animation.REVERSE
    anim.repeatCount = Animation.INFINITE
    anim.startOffset = 1000
    recCircleButton.animation = anim
    recCircleButton.animate()
  }

  private fun hideRecCircle() {
    videoToolbarRecVideoButton.setImageDrawable(getDrawable(R.drawable.ic_videocam_toolbar))

    val linearLayout = findViewById<LinearLayout>(R.id.recLinearLayout)
    linearLayout.visibility = View.GONE

    recCircleButton.clearAnimation()
  }

  /**
   * A cell with a camera outside edit mode resets zoom and toggles to that camera's single view.
   * An empty cell, or any cell while editing, opens camera selection for that position.
   */
  override fun onVideoViewClicked(videoView: PlayerVideoView, position: Int) {
    if (videoView.camera != null && !isEditing) {
      zoomListener?.clearZoom()

      videoView.camera?.let { viewModel?.toggleGridButtonClicked(it) }
    } else {
      viewModel?.showSelectVideoScreen(this, position)
    }
  }

  /**
   * The pending 5-second hide of the video toolbar, replaced on each showVideoToolbar call.
   */
  private var toolbarTimer: Disposable? = null
  private var permissionsDisposable: Disposable? = null

  /**
   * Mirrors the HD button's selected icon. The HD click listener reads it to decide which way to
   * switch.
   */
  private var isHdStream = false

  /**
   * Local copies that the view model's observers keep updated, read by playForCurrentMode, the
   * menu and the click handlers.
   */
  private var playerMode: PlayerMode = PlayerMode.SINGLE
  private var playType: PlayType = PlayType.LIVE

  var viewModel: PlaybackViewModel? = null

  /**
   * Replaced by clearPagerAdapter when the camera list shrinks.
   */
  private var pagerAdapter = GridVideoPagerAdapter(this, this, this)
  /**
   * Every non-null assignment starts playback for the current mode, so selecting a page or
   * instantiating the first page begins playing it.
   */
  private var currentGridView: GridVideoView? = null
    set(value) {
      field = value

      if (value != null) {
        playForCurrentMode()
      }
    }

  /**
   * Event time from the intent, kept until the timeline's first layout applies it.
   */
  private var initialTimeStamp: Long? = null

  private var isEditing = false
  /**
   * True only during the 700 ms delayed grid start below Android O.
   */
  private var isStartingPlayAll = false
  private var loadMenuItemEnabled = false

  /**
   * Page 0 becomes current, which starts it through the setter, and the view model is told the
   * grid is on page 0.
   */
  override fun onFirstPageInstantiated() {
    currentGridView = gridViewPager.findViewWithTag(0)

    currentGridView?.isCurrent = true
    viewModel?.gridPageChanged(0)
  }
}
