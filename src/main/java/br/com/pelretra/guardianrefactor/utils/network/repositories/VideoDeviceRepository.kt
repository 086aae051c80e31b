/*
 * Wraps the guardian network client's video-device and channel endpoints as RxJava streams. Every
 * call re-emits failures through toGuardianApiException. Only the device listing recovers from
 * errors: API error codes 4041 and 4042, parsed from an HTTP error body, become an empty list.
 * Listing sorts devices by ascending id. Create, update and channel addition pass on the device
 * list that the client call emits.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.utils.extensions.parseErrorBody
import br.com.pelretra.guardianrefactor.utils.extensions.toGuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import br.com.pelretra.guardianrefactor.video.models.ChannelCreateModel
import br.com.pelretra.guardianrefactor.video.models.ChannelDeleteModel
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.ChannelRequestModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.HttpException

class VideoDeviceRepository {

    fun getVideoDevices(): Single<List<VideoDeviceModel>> {
        // Sorting runs only on a successful response, so ids 7, 2, 5 come out as 2, 5, 7. A
        // failure that is not an HttpException leaves errorResponse null and is always rethrown.
        return NetworkClientHelper.guardianClient.getVideoDevices()
            .map { it.sortedBy { device -> device.id } }
            .onErrorResumeNext { error ->
                val errorResponse = (error as? HttpException)
                    ?.parseErrorBody(ErrorResponse::class.java)

                // API error codes 4041 and 4042 are answered with an empty device list
                if (errorResponse?.code == 4041 || errorResponse?.code == 4042)
                    Single.just(emptyList())
                else
                    Single.error(error.toGuardianApiException())
            }
    }

    fun createVideoDevice(videoDevice: VideoDeviceModel): Single<List<VideoDeviceModel>> {
        return NetworkClientHelper.guardianClient
            .createVideoDevice(videoDevice)
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }
    }

    /**
     * The path id is taken from the request model itself, so the same model names the target
     * device and forms the body.
     */
    fun updateVideoDevice(video: VideoRequestModel): Single<List<VideoDeviceModel>> {
        return NetworkClientHelper.guardianClient
            .updateVideoDevice(video.id, video)
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }
    }

    /**
     * Emits no value; completion only means the client's delete call did not fail.
     */
    fun removeVideoDevice(id: Int): Completable {
        return NetworkClientHelper.guardianClient.removeVideoDevice(id)
            .onErrorResumeNext {
                Completable.error(it.toGuardianApiException())
            }
    }

    /**
     * id names the device that receives the channels. All channels go in one request, so an empty
     * list still makes the call with no channels.
     */
    fun addChannels(id: Int, channels: List<ChannelModel>): Single<List<VideoDeviceModel>> {
        val channelCreateModel = ChannelCreateModel(
            channels = channels.map {
                // Each channel's index is sent as both order and index; name is copied as is.
                ChannelRequestModel(
                    name = it.name,
                    order = it.index.toLong(),
                    index = it.index.toLong(),
                )
            }
        )

        return NetworkClientHelper.guardianClient
            .addChannels(id, channelCreateModel)
            .onErrorResumeNext {
                Single.error(it.toGuardianApiException())
            }
    }

    /**
     * The channel ids to delete are sent as channelIds in one body; an empty list is still sent.
     */
    fun removeChannels(id: Int, ids: List<Int>): Completable {
        val channelDeleteModel = ChannelDeleteModel(channelIds = ids)

        return NetworkClientHelper.guardianClient
            .removeChannels(id, channelDeleteModel)
            .onErrorResumeNext {
                Completable.error(it.toGuardianApiException())
            }
    }

}
