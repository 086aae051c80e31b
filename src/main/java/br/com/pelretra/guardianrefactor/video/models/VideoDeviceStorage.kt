/*
 * Mutable record of one storage unit: model, status, operation, free and total space, index,
 * partition.
 */
package br.com.pelretra.guardianrefactor.video.models

class VideoDeviceStorage(
    var model: String,
    var status: StorageStatus,
    var operationType: StorageOperationType,
    var freeSpace: Long,
    var totalSpace: Long,
    var index: Int,
    var isMicroSd: Boolean,
    var partitionName: String,
)
