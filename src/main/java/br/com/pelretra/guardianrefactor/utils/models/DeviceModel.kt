package br.com.pelretra.guardianrefactor.utils.models

import br.com.pelretra.guardianrefactor.utils.enums.DeviceType

/**
 * What alarm and video device models share: a name, the group they belong to and their type.
 */
abstract class DeviceModel(
    @Transient open var name: String,
    @Transient open var groupId: Int?,
    @Transient val deviceType: DeviceType
)
