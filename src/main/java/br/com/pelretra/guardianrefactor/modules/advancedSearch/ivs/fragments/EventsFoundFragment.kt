/*
 * Shows the events found by an advanced search in a vertical list and turns taps on a card into
 * playback, download or share actions. The fragment shares an EventsViewModel scoped to its
 * activity: results, image updates, snackbar and share requests arrive through LiveData observers,
 * while user actions leave through the EventsFoundListener callbacks that the adapter calls on
 * this fragment. onViewCreated has to set the view model before the adapter and observers, because
 * the observers read both lateinit fields. Playback is started for a result, and a positive
 * bookmark id that comes back is added to the view model's bookmark list.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import br.com.pelretra.guardianrefactor.databinding.FragmentVideoIntelligenceFoundBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.EventsFoundListener
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.EventsViewModel
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.utils.dialogs.EventsLimitListSizeDialog
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class EventsFoundFragment : Fragment(), EventsFoundListener {

    internal lateinit var binding: FragmentVideoIntelligenceFoundBinding
    private lateinit var foundEventsAdapter: EventsFoundAdapter

    private lateinit var viewModel: EventsViewModel

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is started; results other than RESULT_OK are ignored.
     */
    private val activityResultCb = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) handleActivityResult(result)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVideoIntelligenceFoundBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViewModel()
        setupAdapter()
        registerObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is scoped to the activity and outlives this fragment, so its list is
        // cleared here; this relies on onViewCreated having set viewModel.
        viewModel.clearList()
        System.runFinalization()
        System.gc()
    }

    private fun setupViewModel() {
        // Scoping to requireActivity() gives every fragment of the same activity the same instance
        // and its state.
        viewModel = ViewModelProvider(requireActivity()).get(EventsViewModel::class.java)
    }

    private fun setupAdapter() {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        foundEventsAdapter = EventsFoundAdapter(this)

        with(binding.recyclerViewEventsFound) {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = foundEventsAdapter
        }
    }

    private fun handleActivityResult(result: ActivityResult) {
        // A missing result intent and a missing extra both end as -1, and only ids above zero are
        // kept, so 0 and -1 are both dropped.
        val bookmarkId = result.data?.getIntExtra("BOOKMARK_ID", -1) ?: -1
        if (bookmarkId > 0) viewModel.bookmarkIdList.add(bookmarkId)
    }

    private fun registerObservers() {
        with(viewModel) {
            eventsFoundLiveData.observe(viewLifecycleOwner) { foundEventsAdapter.addEvents(it) }
            showShareLiveEvent.observe(viewLifecycleOwner) {
                FileManager.startFileShareChooser(it, requireContext())
            }
            showSnackbarLiveEvent.observe(viewLifecycleOwner) { setupSnackbar(it) }
            // Updates whose image (the pair's second value) is null are skipped; otherwise the
            // pair's first value and the image go to the adapter.
            updateEventLiveData.observe(viewLifecycleOwner) {
                it.second?.let { img -> foundEventsAdapter.updateImage(it.first, img) }
            }
            // The pair carries the number of events found and the date-time of the oldest event,
            // which the dialog receives under these bundle keys.
            eventsLimitLiveData.observe(viewLifecycleOwner) {

                val dialog = EventsLimitListSizeDialog()

                val bundle = Bundle().apply {
                    putInt("QTY_EVENTS_FOUND", it.first)
                    putSerializable("DATE_TIME_OLDEST_EVENT", it.second)
                }

                dialog.arguments = bundle
                dialog.show(parentFragmentManager, "EVENTS_LIMIT_LIST_SIZE_DIALOG")
            }

            // One boolean shows or hides the progress bar, status label and divider together.
            progressBarDownloadingImagesLiveData.observe(viewLifecycleOwner) {
                binding.progressBar.visibility = if (it) VISIBLE else GONE
                binding.downloadingStatusLabel.visibility = if (it) VISIBLE else GONE
                binding.divider.visibility = if (it) VISIBLE else GONE
            }
        }
    }

    private fun setupSnackbar(snackbarData: Pair<Int, Uri>) {
        val message = snackbarData.first
        val uri = snackbarData.second

        Snackbar.make(binding.root, getText(message), Snackbar.LENGTH_SHORT)
            .setActionTextColor(requireContext().getColor(R.color.green))
            .setAction(getText(R.string.open)) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, requireContext().contentResolver.getType(uri) ?: "image/*")
                }
                startActivity(intent)
            }.show()
    }

    private fun startPlaybackActivity(channelIndex: Int, startTime: Long) {
        val context = requireContext()
        val intent = Intent(context, PlaybackActivity::class.java).apply {
            // A one-item list pairing the search's device id with the tapped channel index.
            putExtra(
                "SELECTED_CHANNELS", arrayListOf(
                    ChannelPair(viewModel.deviceId, channelIndex)
                )
            )
            putExtra("SELECTED_PLAYBACK_TIME", startTime)
            putExtra("FROM_EVENT", true)
            putExtra("IS_SINGLE_VIEW", true)
        }
        activityResultCb.launch(intent)
    }

    fun clearList() {
        foundEventsAdapter.clearEvents()
    }

    fun collapseCard() {
        foundEventsAdapter.collapseCard()
    }

    override fun onExpandClicked(index: Int, isExpanded: Boolean) {
        // Only one card is tracked as expanded; collapsing any card sets the position to null.
        foundEventsAdapter.expandedEventPosition = if (isExpanded) index else null

        // Scroll to the expanded card after a short delay
        var disposable: Disposable? = null
        // Waits 100 ms once, then switches to the main thread to scroll, since views must be
        // touched there; the lambda captures the Disposable and disposes it when the tick arrives.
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
        // The action runs only inside the permission check callback; true selects download here,
        // while onShareClicked passes false for share.
        viewModel.checkStoragePermission {
            viewModel.downloadOrShareVideo(channelIndex, startTime, true)
        }
    }

    override fun onShareClicked(channelIndex: Int, startTime: Long) {
        viewModel.checkStoragePermission {
            viewModel.downloadOrShareVideo(channelIndex, startTime, false)
        }
    }
}
