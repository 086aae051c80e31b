package br.com.pelretra.guardianrefactor.video

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.removeUnknownCharsWithLowerCase
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.models.DevicePlayInfo
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.IPlaySDKError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.IPlaySDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.PictureException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.RecordException
import com.company.NetSDK.INetSDK
import com.company.NetSDK.USER_INFO_NEW
import com.company.NetSDK.USER_MANAGE_INFO_NEW
import com.company.PlaySDK.IPlaySDK
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.FileNotFoundException

class VideoDevice(val device: Device) {

	// Snapshot
	private val disposables = CompositeDisposable()

	private var _channels: List<ChannelStream> = emptyList()

	// Save
	private var legacyRecordPath: String? = null

	/**
	 * Prepends the audio frame header to the given audio bytes
	 * @param bytes The audio bytes
	 * @return The audio bytes header joined with the given bytes
	 */
	private fun audioRecord(bytes: ByteArray): ByteArray {
		val audioRecord: ByteArray
		val headerLength = HEADER_LENGTH
		val length = bytes.size
		// The header is a fixed six-byte prefix plus the two length bytes, followed by the payload
		// unchanged.
		audioRecord = ByteArray(headerLength + length)
		audioRecord[0] = 0x0
		audioRecord[1] = 0x0
		audioRecord[2] = 0x1
		audioRecord[3] = 0xf0.toByte()
		audioRecord[4] = 0x0c
		audioRecord[5] = 0x02
		// The payload length is stored little-endian in bytes 6 and 7. For example, 300 bytes
		// (0x012C) gives 0x2C then 0x01. Bits above 16 are dropped, so payloads over 65535 bytes
		// carry a truncated length.
		audioRecord[6] = (length and 0xff).toByte()
		audioRecord[7] = (length shr 8 and 0xff).toByte()
		bytes.copyInto(audioRecord, headerLength, 0, length)
		return audioRecord
	}

	private fun startRecord(channel: ChannelStream): Boolean = synchronized(channel) {
		val filePath: String

		if (Build.VERSION.SDK_INT < 29) {
			filePath = FileManager.createMp4FileLegacyWithMillis(channel)
			// Below API 29 the file path is kept so stopRecord can publish it to the gallery. Only
			// one path is held per device, not per channel.
			legacyRecordPath = filePath
		} else
			filePath = FileManager.createInternalVideoFile(channel, ".dav")

		val success = IPlaySDK.PLAYStartDataRecord(channel.sdkPort, filePath, 0, { _, _ ->
			throw IPlaySDKException(IPlaySDKError.PLAY_UNKNOWN_ERROR)
		}, 0) != 0

		success
	}

	private fun stopRecord(channel: ChannelStream, emitter: SingleEmitter<Any>? = null) = synchronized(channel) {
		val success = IPlaySDK.PLAYStopDataRecord(channel.sdkPort) != 0

		if (success) {
			// If no legacy path is held, this also falls through to saveRecord on old API levels.
			if (Build.VERSION.SDK_INT < 29 && !legacyRecordPath.isNullOrBlank()) {
				val todoUri = FileManager.saveRecordLegacy(legacyRecordPath!!)
				// The path is cleared before scanning, so the emitter is completed later from the
				// scanner callback, not on this call.
				legacyRecordPath = null

				MediaScannerConnection.scanFile(
					GuardianApplication.applicationContext(), arrayOf(todoUri), null
				) { _, uri ->
					if (emitter != null && !emitter.isDisposed)
						if (uri == null) {
							emitter.onError(RecordException(
								"Cant save video recorded",
								R.string.cant_save_record
							))
						} else {
							emitter.onSuccess(uri)
						}
				}
			} else {
				val uri = FileManager.saveRecord(channel)
				if (emitter != null && !emitter.isDisposed)
					emitter.onSuccess(uri)
			}
		} else {
			if (emitter != null && !emitter.isDisposed)
				emitter.onError(RecordException())
		}
	}

	private fun changePassword(currentPassword: String, newPassword: String) = synchronized(this) {
		val userManageInfoNew = USER_MANAGE_INFO_NEW()

		val queryUserResult = INetSDK.QueryUserInfoNew(
			getLoginId,
			userManageInfoNew,
			10000
		)

		if (!queryUserResult) {
			val error = INetSDK.GetLastError()
			throw NetSDKException(NetSDKError.from(error))
		}

		val userInfo = userManageInfoNew.userList
			.firstOrNull {
				String(it.name).removeUnknownCharsWithLowerCase().trim()
					.toString() == getUser
			}
			?: throw NetSDKException(NetSDKError.NET_ERROR)

		// The new password goes into the queried record and the current one into lastCopy.
		// OperateUserInfoNew receives the new record before the old. Passwords longer than
		// passWord throw IndexOutOfBoundsException.
		newPassword.toCharArray().forEachIndexed { i, c -> userInfo.passWord[i] = c }

		val lastCopy = USER_INFO_NEW()
		lastCopy.dwID = userInfo.dwID
		lastCopy.dwGroupID = userInfo.dwGroupID
		lastCopy.name = userInfo.name
		lastCopy.dwRightNum = userInfo.dwRightNum
		lastCopy.rights = userInfo.rights
		lastCopy.memo = userInfo.memo
		lastCopy.dwFouctionMask = userInfo.dwFouctionMask
		
		currentPassword.toCharArray().forEachIndexed { i, c -> lastCopy.passWord[i] = c }

		// 6 = modify password
		val setUserResult = INetSDK.OperateUserInfoNew(
			getLoginId,
			6,
			userInfo,
			lastCopy,
			10000
		)

		if (!setUserResult) {
			val error = INetSDK.GetLastError()
			throw NetSDKException(NetSDKError.from(error))
		}
	}

	private fun catchPicture(sdkPort: Int, filePath: String) =
		IPlaySDK.PLAYCatchPicEx(sdkPort, filePath, 1) != 0

	private fun pictureToCache(channel: ChannelStream): ChannelPair {
		val key = ChannelPair(channel.deviceId, channel.index)
		val cachePath = DiskLruImageCache.createEmptyBitmapForChannel(key)
		if (!catchPicture(channel.sdkPort, cachePath)) {
			throw PictureException()
		}
		return key
	}

	private fun getPicture(
		channel: ChannelStream,
		emitter: SingleEmitter<Any>? = null,
		toGallery: Boolean = false
	) {
		// The emitter is failed and the exception is also thrown, so callers see both.
		if (!channel.isPlaying) {
			if (emitter != null && !emitter.isDisposed)
				emitter.onError(PictureException())
			throw PictureException()
		}

		if (toGallery) {
			if (Build.VERSION.SDK_INT < 29) {
				val filePath = FileManager.createJpgFileLegacyWithMillis(channel)
				// With no emitter, the legacy gallery path does nothing at all.
				if (emitter != null)
					getPictureLegacy(filePath, channel.sdkPort, emitter)
			} else {
				val key = pictureToCache(channel)
				val getPictureCache = DiskLruImageCache.getBitmapForChannel(key)

				getPictureCache.subscribe({ bitmap ->
					if (emitter != null && !emitter.isDisposed)
						emitter.onSuccess(bitmap)
				}) { e ->
					if (emitter != null && !emitter.isDisposed)
						emitter.onError(e)
				}
			}
		} else {
			val cachePath = DiskLruImageCache.createEmptyBitmapForChannel(
				ChannelPair(channel.deviceId, channel.index)
			)
			if (!catchPicture(channel.sdkPort, cachePath)) {
				if (emitter != null && !emitter.isDisposed)
					emitter.onError(PictureException())
				throw PictureException()
			} else {
				if (emitter != null && !emitter.isDisposed)
					// This emits true, not the image. The picture is only written to the cache.
					emitter.onSuccess(true)
			}
		}
	}

	private fun getPictureLegacy(filePath: String, sdkPort: Int, emitter: SingleEmitter<Any>?) {
		if (catchPicture(sdkPort, filePath)) {
			MediaScannerConnection.scanFile(
				GuardianApplication.applicationContext(), arrayOf(filePath), null
			) { _, uri ->
				if (emitter != null && !emitter.isDisposed)
					if (uri != null)
						emitter.onSuccess(uri)
					else
						emitter.onError(FileNotFoundException("Uri is null"))
			}
		} else {
			if (emitter != null && !emitter.isDisposed) emitter.onError(PictureException())
		}
	}

	private fun getAllSnapshots(emitter: SingleEmitter<Any>) {
		val images: ArrayList<Int> = ArrayList()
		// Lets through only the first snapshot of each channel index
		val filterAll = Predicate<Pair<Int?, Bitmap?>> { snapshot ->
			return@Predicate (snapshot.first?.let {
				when (val neverContained = !images.contains(it)) {
					true -> images.add(it)
					else -> {}
				}
				neverContained
			}) == true
		}

		val getSnapshotsOfLocalChannelsObservable = Observable
			.fromIterable(localChannels)
			.flatMap { channel -> takeSnapshot(channel) }
			.filter(filterAll)
			.take(localChannels.size.toLong())
			.toList()
			.toObservable()

		// Remote channels start only after the local list finishes. They are taken one at a time
		// with concatMap, while local channels run concurrently with flatMap.
		val getSnapshotsOfRemoteChannelsObservable = getSnapshotsOfLocalChannelsObservable
			.flatMap {
				Observable
					.fromIterable(remoteChannels)
					.concatMap { channel -> takeSnapshot(channel) }
					.filter(filterAll)
					.take(remoteChannels.size.toLong())
			}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())

		getSnapshotsOfRemoteChannelsObservable
			.subscribe(
				{ },
				{ e ->
					if (!emitter.isDisposed) emitter.onError(e)
				},
				Action {
					// Completion reports true, not the images, which are stored on each
					// ChannelStream.
					if (!emitter.isDisposed) emitter.onSuccess(true)
				}
			)
			.disposedBy(disposables)
	}

	private fun getChannelSnapshot(emitter: SingleEmitter<Any>, channelIndex: Int?) {
		val images: ArrayList<Int> = ArrayList()
		// An index equal to _channels.size passes this check.
		if (channelIndex == null || channelIndex < 0 || channelIndex > _channels.size) {
			emitter.onError(IllegalArgumentException("Invalid channel index"))
			return
		}

		val filterOne = Predicate<Pair<Int?, Bitmap?>> { snapshot ->
			return@Predicate (snapshot.first?.let {
				when (val neverContained = !images.contains(it)) {
					true -> images.add(it)
					else -> {}
				}
				neverContained
			}) == true
		}

		// Indices inside the local range select by position. Any other index is matched against a
		// remote channel's own index field.
		val channel = when {
			(0 until localChannels.size).contains(channelIndex) ->
				localChannels[channelIndex]
			else -> {
				remoteChannels.firstOrNull { it.index == channelIndex }
			}
		}

		Observable.just(channel)
			.flatMap { it?.let(::takeSnapshot) }
			.filter(filterOne)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ },
				{ e ->
					if (!emitter.isDisposed) emitter.onError(e)
				},
				Action {
					// This succeeds even when the snapshot failed, because the failed pair is
					// filtered out before completion.
					if (!emitter.isDisposed) emitter.onSuccess(true)
				}
			)
			.disposedBy(disposables)
	}

	/**
	 * Returns a bitmap "image" from the provided video channel
	 *
	 * @param channel Video channel
	 * @return [Observable] that can provide a [Pair] with an [Int] that represents a [ChannelStream]
	 * `index` and the generated [Bitmap] object, can also be `null` if the snapshot couldn't be generated
	 */
	fun takeSnapshot(
		channel: ChannelStream
	): Observable<Pair<Int?, Bitmap?>> = snapshot(channel)
		.onErrorResumeNext { Observable.just(Pair<Int?, Bitmap?>(null, null)) }
		.doOnNext { channel.snapshot = it.second }

	private fun fetchDevicePlayInfo(
		channel: ChannelStream,
		startTime: Long,
		checkHasMediaFile: Boolean,
		checkPlayedTime: Boolean
	): DevicePlayInfo {
		return synchronized(channel) {
			val timeSection = if (checkPlayedTime)
				playbackPlayedTime(channel)
			else null
			// Record events are fetched within one hour either side of startTime. For example,
			// 7,200,000 spans 3,600,000 to 10,800,000.
			val mediaFiles = fetchRecordEvents(
				channel,
				startTime - ONE_HOUR,
				startTime + ONE_HOUR
			)
			val times = when {
				// Without checkHasMediaFile, both the current time and the has-records flag are
				// null in DevicePlayInfo.
				checkHasMediaFile == true -> {
					val currentTime = playbackCurrentTime(channel)
					Pair(
						hasRecordsInRange(
							channel.index,
							currentTime + AHEAD_OF_TIME,
							currentTime + BEFORE_TIME
						),
						currentTime
					)
				}
				else -> null to null
			}

			DevicePlayInfo(timeSection, times.second, times.first, mediaFiles)
		}
	}

	companion object {
		private const val HEADER_LENGTH = 8
		private const val AHEAD_OF_TIME = 600000L // 10 minutes
		private const val BEFORE_TIME = 60000L // 1 minute
		private const val ONE_HOUR = 3600000 // 1 hour
	}
}
