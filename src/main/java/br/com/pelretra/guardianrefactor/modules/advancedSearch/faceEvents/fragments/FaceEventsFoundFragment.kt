/*
 * Displays the events found by an advanced face search, using a FaceEventsViewModel scoped to the
 * host activity so its list and state outlive this fragment's view. onViewCreated must run
 * setupViewModel before setupAdapter and registerObservers, because both read the lateinit
 * viewModel. The observed LiveData fills the RecyclerView adapter, patches single rows as images
 * arrive, toggles the empty and downloading indicators, and raises share, snackbar and list-limit
 * dialog UI. The adapter calls back through EventsFoundListener for expand, play, download and
 * share. Play opens PlaybackActivity for a result, and any bookmark id it returns is stored in the
 * view model.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentFaceEventsFoundBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.modules.advancedSearch.EventsFoundListener
import br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.FaceEventsViewModel
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.EventsLimitListSizeDialog
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import com.google.android.material.snackbar.BaseTransientBottomBar.LENGTH_SHORT
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.Pair

class FaceEventsFoundFragment : Fragment(), EventsFoundListener {
    lateinit var binding: FragmentFaceEventsFoundBinding
    private lateinit var viewModel: FaceEventsViewModel
    private lateinit var faceEventsFoundAdapter: FaceEventsFoundAdapter

    /**
     * Declared as a property initializer because registerForActivityResult must be called before
     * the fragment is created; results other than RESULT_OK are dropped without reading their
     * data.
     */
    private val activityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            handleActivityResult(result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentFaceEventsFoundBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        setupAdapter()
        registerObservers()
        setupSearchBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change the activity-scoped view model survives and keeps its list for
        // the recreated fragment; otherwise the list is cleared. Because of the != true check, a
        // null activity also clears it.
        if (activity?.isChangingConfigurations != true) viewModel.clearList()
        System.runFinalization()
        System.gc()
    }

    private fun setupViewModel() {
        // Scoping to requireActivity gives every fragment of the same activity one shared
        // FaceEventsViewModel instance.
        viewModel = ViewModelProvider(requireActivity())[FaceEventsViewModel::class.java]
    }

    private fun setupAdapter() {
        val layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // The fragment is passed as the adapter's EventsFoundListener, and the search type is read
        // once here, when the adapter is created.
        faceEventsFoundAdapter = FaceEventsFoundAdapter(this, viewModel.advancedSearchType)
        binding.recyclerViewEventsFound.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = this@FaceEventsFoundFragment.faceEventsFoundAdapter
        }
    }

    private fun handleActivityResult(result: ActivityResult) {
        // A missing intent or missing extra both yield -1; only positive ids are stored, so 0 and
        // -1 never reach bookmarkIdList.
        val bookmarkId: Int = result.data?.getIntExtra("BOOKMARK_ID", -1) ?: -1
        if (bookmarkId > 0) {
            viewModel.bookmarkIdList.add(bookmarkId)
        }
    }

    private fun registerObservers() {
        viewModel.eventsFoundLiveData.observe(viewLifecycleOwner) {
            // Each emission replaces the adapter's whole list; an empty list shows the no-events
            // text and hides the RecyclerView instead.
            binding.noEventsTextView.visibility = if (it.isEmpty()) VISIBLE else GONE
            binding.recyclerViewEventsFound.visibility = if (it.isEmpty()) GONE else VISIBLE
            faceEventsFoundAdapter.updateEventsList(it)
        }
        viewModel.showShareLiveEvent.observe(viewLifecycleOwner) {
            FileManager.startFileShareChooser(it, requireContext())
        }
        viewModel.showSnackbarLiveEvent.observe(viewLifecycleOwner) {
            setupSnackbar(it)
        }
        viewModel.updateEventLiveData.observe(viewLifecycleOwner) {
            // The pair holds an adapter position and an image holder; each non-null image (face,
            // database, event) is written to that row separately.
            if (it.second.faceImage != null) faceEventsFoundAdapter.updateFaceEventImage(
                it.first,
                it.second.faceImage!!
            )
            if (it.second.databaseImage != null) faceEventsFoundAdapter.updateFaceDatabaseImage(
                it.first,
                it.second.databaseImage!!
            )
            if (it.second.eventImage != null) faceEventsFoundAdapter.updateEventImage(
                it.first,
                it.second.eventImage!!
            )
            // The row is redrawn once, and only if at least one image was set; a holder with all
            // three null changes nothing.
            if (it.second.faceImage != null || it.second.databaseImage != null || it.second.eventImage != null) {
                faceEventsFoundAdapter.notifyItemChanged(it.first)
            }
        }
        viewModel.eventsLimitListSize.observe(viewLifecycleOwner) {
            val dialog = EventsLimitListSizeDialog()
            val bundle = Bundle().apply {
                // The dialog reads these keys from its arguments: first is the number of events
                // found, second is the serializable time of the oldest event.
                putInt("QTY_EVENTS_FOUND", it.first)
                putSerializable(
                    "DATE_TIME_OLDEST_EVENT",
                    it.second
                )
            }
            dialog.arguments = bundle
            dialog.show(parentFragmentManager, "EVENTS_LIMIT_LIST_SIZE_DIALOG")
        }
        viewModel.progressBarDownloadingImages.observe(viewLifecycleOwner) {
            // One boolean shows or hides the progress bar, label and divider together.
            binding.progressBar.visibility = if (it) VISIBLE else GONE
            binding.downloadingStatusLabel.visibility = if (it) VISIBLE else GONE
            binding.divider.visibility = if (it) VISIBLE else GONE
        }
    }

    private fun setupSearchBar() {
        binding.customSearchBar.apply {
            val searchViewWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every text change collapses the expanded card before filtering, so no stale
                    // expanded position is applied to the filtered list.
                    collapseCard()
                    s?.let {
                        viewModel.searchByName(it)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            }

            // The watcher is attached only for FACE_RECOGNITION searches; for any other type the
            // bar is hidden and never filters.
            if (viewModel.advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
                root.visibility = View.VISIBLE
                fillSearchView.addTextChangedListener(searchViewWatcher)
            } else {
                root.visibility = View.GONE
            }
        }
    }

    private fun setupSnackbar(snackbarMessageUri: Pair<Int, Uri>) {
        val res = snackbarMessageUri.first
        val uri = snackbarMessageUri.second
        // The pair's first value is a string resource id for the message; the second is the
        // content URI that the Open action views.
        Snackbar.make(binding.root, getText(res), LENGTH_SHORT)
            .setActionTextColor(requireContext().getColor(R.color.green))
            .setAction(getText(R.string.open)) {
                val intent = Intent()
                intent.apply {
                    action = Intent.ACTION_VIEW
                    setDataAndType(uri, requireContext().contentResolver.getType(uri) ?: "image/*")
                }
                startActivity(intent)
            }
            .show()
    }

    private fun startPlaybackActivity(channelIndex: Int, startTime: Long) {
        val intent = Intent(requireContext(), PlaybackActivity::class.java)
        intent.putExtra(
            "SELECTED_CHANNELS",
            arrayListOf(ChannelPair(viewModel.deviceId, channelIndex))
        )
        // The start is moved 5000 earlier and then corrected by the device time difference; for
        // example, startTime 1,000,000 with a difference of 2,000 gives 993,000.
        intent.putExtra(
            "SELECTED_PLAYBACK_TIME",
            (startTime - 5000) - viewModel.getDeviceTimeDiff
        )
        intent.putExtra("FROM_EVENT", true)
        intent.putExtra("IS_SINGLE_VIEW", true)
        // Launched through activityResultCb so that a bookmark id returned by PlaybackActivity
        // reaches handleActivityResult.
        activityResultCb.launch(intent)
    }

    fun clearSearchBarTextAndFocus() {
        // The safe call makes this a no-op when the bar has no fillSearchView.
        binding.customSearchBar.fillSearchView?.apply {
            text?.clear()
            clearFocus()
        }
    }

    /**
     * Resets only the adapter and the search bar; the view model's list is left as it is.
     */
    fun clearList() {
        faceEventsFoundAdapter.clearEvents()
        clearSearchBarTextAndFocus()
    }

    fun collapseCard() {
        // A null position means no card is expanded.
        faceEventsFoundAdapter.expandedEventPosition = null
    }

    override fun onExpandClicked(index: Int, isExpanded: Boolean) {
        faceEventsFoundAdapter.expandedEventPosition =
            if (isExpanded) index else null
        var disposable: Disposable? = null
        // The scroll to the toggled card runs after a 100 ms timer, delivered on the main thread,
        // rather than immediately; the subscription disposes itself when the timer fires.
        disposable = Observable.timer(100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                disposable?.dispose()
                binding.recyclerViewEventsFound.smoothScrollToPosition(index)
            }
    }

    override fun onPlayClicked(channelIndex: Int, startTime: Long) {
        startPlaybackActivity(channelIndex, startTime)
    }

    override fun onDownloadClicked(channelIndex: Int, startTime: Long) {
        viewModel.checkStoragePermission {
            // Runs only inside checkStoragePermission's callback; the third argument true requests
            // a download.
            viewModel.downloadOrShareVideo(
                channelIndex,
                startTime,
                true
            )
        }
    }

    override fun onShareClicked(channelIndex: Int, startTime: Long) {
        viewModel.checkStoragePermission {
            // Same permission-gated call as onDownloadClicked, but false as the third argument
            // requests sharing instead of a download.
            viewModel.downloadOrShareVideo(
                channelIndex,
                startTime,
                false
            )
        }
    }
}
