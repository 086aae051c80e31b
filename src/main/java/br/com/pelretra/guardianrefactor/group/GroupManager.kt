package br.com.pelretra.guardianrefactor.group

import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.video.VideoManager

// Gerencia a criação, edição e remoção de grupos e vincula dispositivos a eles.
object GroupManager {

    // Armazena todos os grupos existentes
    private val groups = mutableMapOf<Int, Group>()

    /**
     * Retorna a lista de todos os grupos
     */
    fun getGroups() = groups.map { it.value }

    /**
     * Retorna a quantidades de grupos
     */
    fun getGroupsSize() = groups.size

    /**
     * Retorna um grupo via id
     */
    fun getGroupById(id: Int) = groups[id]

    /**
     * Adiciona todos os grupos da lista
     */
    fun addGroupsFromList(list: List<Group>) {
        // mutableMapOf keeps insertion order, so getGroups returns these in ascending id order.
        // With equal ids, the later entry in the list wins.
        list.sortedBy { it.id }.forEach { addGroup(it) }
    }

    /**
     * Adiciona um novo grupo no gerenciador
     */
    fun addGroup(group: Group): Int {
        val id = group.id
        // An existing group with the same id is replaced without warning.
        groups[id] = group
        return id
    }

    /**
     * Adiciona um id do grupo a um dispositivo
     */
    fun addDeviceToGroup(groupId: Int, devicePair: DevicePair) {
        val (id, type) = devicePair
        when (type) {
            // Unknown device ids and other device types are ignored. The group id is not checked
            // against the registered groups.
            DeviceType.ALARM_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.groupId = groupId
            DeviceType.ELETRICFIER_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.groupId = groupId
            DeviceType.VIDEO_DEVICE -> VideoManager.getVideoDeviceById(id)?.groupId = groupId
            else -> {}
        }
    }

    /**
     * Adiciona multiplos ids de um grupo em multiplos dispositivos
     */
    fun addDevicesToGroupFromList(groupId: Int, devices: List<DevicePair>) {
        devices.forEach { addDeviceToGroup(groupId, it) }
    }

    /**
     * Remove o id do grupo do dispositivo especificado
     */
    private fun removeGroupOnDevice(devicePair: DevicePair) {
        val (id, type) = devicePair
        when (type) {
            // Devices that are not found, and other device types, are skipped.
            DeviceType.ALARM_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.groupId = null
            DeviceType.ELETRICFIER_DEVICE -> AlarmManager.getAlarmDeviceById(id)?.groupId = null
            DeviceType.VIDEO_DEVICE -> VideoManager.getVideoDeviceById(id)?.groupId = null
            else -> {}
        }
    }

    /**
     * Remove o id do grupo de todos os dispositivos da lista
     */
    fun removeGroupOnDevicesFromList(devices: List<DevicePair>) {
        devices.forEach { removeGroupOnDevice(it) }
    }

    /**
     * Retorna a lista de pares (id, tipo) dos dispositivos que estão adicionados ao grupo informado por id
     */
    fun getDevicesForGroupId(id: Int): List<DevicePair> {
        // Alarm and electrifier devices both come from AlarmManager and are split by model type.
        // Alarm devices of any other model type are left out even when they carry this group id.
        val alarmDevices = AlarmManager.getAlarmDevices()
            .filter { it.groupId == id && it.getAlarmDeviceModel.deviceType == DeviceType.ALARM_DEVICE }
            .map { DevicePair(it.getId, DeviceType.ALARM_DEVICE) }
            .toTypedArray()
        val electricDevices = AlarmManager.getAlarmDevices()
            .filter { it.groupId == id && it.getAlarmDeviceModel.deviceType == DeviceType.ELETRICFIER_DEVICE }
            .map { DevicePair(it.getId, DeviceType.ELETRICFIER_DEVICE) }
            .toTypedArray()
        val videoDevices = VideoManager.getVideoDevices()
            .filter { it.groupId == id }
            .map { DevicePair(it.getId, DeviceType.VIDEO_DEVICE) }
            .toTypedArray()
        // The result order is always alarms, then electrifiers, then video devices.
        return listOf(*alarmDevices, *electricDevices, *videoDevices)
    }

    /**
     * Retorna todos os dispositivos disponiveis (sem grupo)
     */
    fun getAllAvailableDevices(): List<DevicePair> {
        val alarmDevices = AlarmManager.getAlarmDevices()
            .filter { it.groupId == null && (it.getAlarmDeviceModel.deviceType == DeviceType.ALARM_DEVICE || it.getAlarmDeviceModel.deviceType == DeviceType.ELETRICFIER_DEVICE) }
            .map { DevicePair(it.getId, if (it.getAlarmDeviceModel.deviceType == DeviceType.ELETRICFIER_DEVICE) DeviceType.ELETRICFIER_DEVICE else DeviceType.ALARM_DEVICE) }
            .toTypedArray()
        val videoDevices = VideoManager.getVideoDevices().filter { it.groupId == null }
            .map { DevicePair(it.getId, DeviceType.VIDEO_DEVICE) }
            .toTypedArray()
        return listOf(*alarmDevices, *videoDevices)
    }

    /**
     * Retorna a lista de ids dos dispositivos de alarme que estão adicionados ao grupo informado por id
     */
    fun getAlarmIdsForGroupId(id: Int) = AlarmManager.getAlarmDevices()
        .filter { it.groupId == id }
        .map { it.getId }

    /**
     *  Retorna a lista de cores usadas pelos grupos
     */
    fun getUsedColors() = groups.map { it.value.groupColor }

    /**
     * Remove o grupo do gerenciador e os ids do grupo salvados nos dispositivos
     */
    fun removeGroup(groupId: Int) {
        // The devices are cleared only when a group with this id existed, so an unknown id leaves
        // every device untouched.
        groups.remove(groupId)?.let { clearGroupOnDevices(groupId) }
    }

    /**
     * Remove todos os grupos do gerenciador
     */
    fun clearAllGroups() = groups.clear()

    /**
     * Remove o id do grupo informado de todos os dispositivos no sistema
     */
    private fun clearGroupOnDevices(id: Int) {
        // Only the devices holding this id are reset; devices in other groups keep theirs.
        AlarmManager.getAlarmDevices().filter { it.groupId == id }.forEach { it.groupId = null }
        VideoManager.getVideoDevices().filter { it.groupId == id }.forEach { it.groupId = null }
    }
}
