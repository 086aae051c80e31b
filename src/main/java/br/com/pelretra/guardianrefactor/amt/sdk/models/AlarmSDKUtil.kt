package br.com.pelretra.guardianrefactor.amt.sdk.models

/**
 * Class that store alarm information
 *
 * @property sectorPermissions Contains the sectors permissions of the alarm
 * @property partitionPermissions Contains the partitions permissions of the alarm
 * @property partitionSectors Contains the partition's sectors distribution of the alarm
 * @property isDefaultPermission Indicates if the permissions are set by the default behavior
 * @property sectorsWithStay Contains the sectors stay flags of the alarm
 * @property pgms Contains the pgms status of the alarm
 */
class AlarmSDKUtil(
    val sectorPermissions: List<Boolean>,
    val partitionPermissions: List<Boolean>,
    val partitionSectors: List<IntArray?>,
    val isDefaultPermission: Boolean,
    val sectorsWithStay: List<Boolean> = emptyList(),
    val pgms: List<AlarmPgm?> = emptyList(),
    val panicPermission: Boolean? = true
)
