/*
 * Brings the signed-in user's server data into the local managers and rewrites server records that
 * lack fields or layouts the app now expects. migrateData fetches each resource in turn and passes
 * the list to a matching migrate function. That function splits records into ones stored locally
 * at once and ones that first need a server delete or update. Updated records reach a local
 * manager only from the server's reply. The group, alarm, video and rule stages run strictly one
 * after another, so a failure in any of them stops the chain. Bookmarks, events and settings load
 * last, then device connections start and the session is marked as loaded.
 */
package br.com.pelretra.guardianrefactor.utils.helpers

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.amt.models.Partition
import br.com.pelretra.guardianrefactor.amt.models.Pgm
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.bookmark.models.LegacyBookmark
import br.com.pelretra.guardianrefactor.events.EventsManager
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupColor
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.extensions.isIpAddress
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank
import br.com.pelretra.guardianrefactor.utils.network.exceptions.TokenExpiredException
import br.com.pelretra.guardianrefactor.utils.network.models.AssociationRuleRequest
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.EventsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import timber.log.Timber

object MigrationHelper {
    private const val TAG = "MigrationHelper"
    internal val alarmDeviceRepository = AlarmDeviceRepository()
    internal val videoDeviceRepository = VideoDeviceRepository()
    internal val bookmarksRepository = BookmarkRepository()
    internal val associationRuleRepository = AssociationRuleRepository()
    private val eventsRepository = EventsRepository()
    private val settingsRepository = SettingsRepository()
    internal val groupsRepository = GroupsRepository()

    /**
     * Emits true only after every stage has completed. A session that is not logged in, or that
     * still has a logout pending, fails at once with TokenExpiredException, and no repository
     * method is called.
     */
    fun migrateData(): Single<Boolean> = if (
        !SessionHelper.isUserLogged() || PreferencesHelper.pendingLogout != null
    ) {
        Single.error(TokenExpiredException())
    } else {
        // Each andThen subscribes to the next stage only after the previous Completable finishes,
        // so groups are in place before devices. An error from any of these stages ends the Single
        // with that error.
        groupsRepository.getGroups()
            .flatMapCompletable {
                migrateGroups(it)
            }.andThen(
                alarmDeviceRepository.getAlarmCentrals().flatMapCompletable {
                    migrateAlarmDevices(it)
                }
            ).andThen(
                videoDeviceRepository.getVideoDevices().flatMapCompletable {
                    migrateVideoDevices(it)
                }
            ).andThen(
                associationRuleRepository.getAssociationRules().flatMapCompletable {
                    migrateAssociationRules(it)
                }
            ).andThen(
                bookmarksRepository.getLegacyBookmarks().onErrorComplete()
                    .flatMapCompletable {
                        migrateBookmarks(it)
                    }
            ).andThen(
                Single.zip(
                    bookmarksRepository.getBookmarks().onErrorResumeNext { Single.just(arrayListOf()) },
                    eventsRepository.getEvents(),
                    settingsRepository.getUserSettings()
                ) { bookmarks, events, settings ->
                    BookmarkManager.addBookmarksFromList(bookmarks)
                    // The three fetches are zipped. The bookmark fetch falls back to an empty list
                    // on error, while a failed events or settings fetch fails the whole result.
                    // Events are only passed on when results is non-null.
                    events.results?.let { EventsManager.updateEvents(it) }
                    SettingsManager.setUserSettings(settings)
                    // Connections start only here, after the alarm and video managers have been
                    // filled by the stages above.
                    AlarmManager.connectWithAlarmDevices()
                    VideoManager.connectWithDevices()
                    // Set last, so the loaded flag is raised only once every stage and all three
                    // fetches have succeeded.
                    SessionHelper.setHasLoadedResources(true)
                    true
                }
            )
    }

    /**
     * Groups that already have a color are stored locally straight away. Groups without one are
     * sent to the server with a new color and stored from the reply. Example: with free colors
     * [c1, c2] and groups A (no color), B (red), C (no color), A gets c1, C gets c2, and B is
     * added at once. The color match against this list ignores case.
     */
    internal fun migrateGroups(groups: List<Group>): Completable {
        // Free colors are computed once, before this loop adds any group. Colors already held by
        // groups in this list are left out as well.
        val colors = GroupColor.values().filter {
            it != GroupColor.UNKNOWN && !GroupManager.getUsedColors().contains(it) &&
                groups.none { g -> g.colorHex.equals(it.getHexColor(), ignoreCase = true) }
        }.toMutableList()
        // Grupos sem cor recebem uma cor livre; os demais são adicionados diretamente
        val groupsToUpdate = mutableListOf<Group>()
        // Colors are taken from the front of the free list in enum order, so each colorless group
        // receives a different color.
        groups.forEach { group ->
            if (group.colorHex == null) {
                groupsToUpdate.add(Group(group.id, group.name, colors.removeFirst().getHexColor()))
            } else {
                GroupManager.addGroup(group)
            }
        }
        // flatMapCompletable subscribes to all updates without waiting for each, so groups may
        // reach GroupManager in any order. The Completable fails if any update fails.
        return Observable.fromIterable(groupsToUpdate)
            .flatMapCompletable { newGroup ->
                groupsRepository.updateGroup(newGroup.id, newGroup)
                    .doOnSuccess { updatedGroup ->
                        GroupManager.addGroup(updatedGroup)
                    }
                    .ignoreElement() // Convertendo para Completable
            }
    }

    /**
     * Deletes duplicate alarm panels that share a MAC address. It then brings each remaining
     * panel's PGM, partition and sector lists in line with its model's counts and fills in missing
     * connection settings. Panels needing no change go straight into AlarmManager, and the others
     * reach it only from the server's reply to an update or add-modules request. The models in
     * alarmDevices are changed in place.
     */
    fun migrateAlarmDevices(alarmDevices: List<AlarmDeviceModel>): Completable {
        // Verificando duplicados e recuperando apenas os ids que precisam ser sobrescritos
        val alarmDeviceMac = alarmDevices.map { Pair(it.macAddress, it.id) }.sortedBy { it.second }
        // Maps each MAC address that appears more than once to its count; sorting the pairs by id
        // does not affect the counts.
        val duplicates = alarmDeviceMac.groupingBy { it.first }.eachCount().filter { it.value > 1 }

        // For each repeated MAC the device with the highest id is kept and every other one is
        // marked for deletion. Example: ids 3, 7 and 9 on one MAC mean 3 and 7 are deleted and 9
        // stays.
        val removeIds = duplicates.flatMap { entry: Map.Entry<String, Int> ->
            val idsToRemove = alarmDevices.filter { amd ->
                amd.macAddress == entry.key
            }
            val sortedIdsToRemove = idsToRemove.sortedBy { it.id }.toMutableList()
            sortedIdsToRemove.removeLast()
            return@flatMap sortedIdsToRemove
        }

        // The set difference relies on AlarmDeviceModel equality; devices marked for deletion skip
        // all the checks below.
        val filteredNewDevices = alarmDevices - removeIds.toSet()

        val updateAlarmDevices = mutableListOf<AlarmDeviceModel>()

        // Keyed by device id. Holds only the PGMs, partitions and sectors that are missing and
        // will be created through addModules.
        val addDefaultModulesAlarmDevices = mutableMapOf<Int, Triple<List<Pgm>, List<Partition>, List<Sector>>>()

        filteredNewDevices.forEach { alarmDevice ->
            var needUpdateAlarmDevice = false
            var needAddModules = false
            val newPgms = mutableListOf<Pgm>()

            // When the PGM count differs from the model's, every existing index is shifted down by
            // one, so 1 becomes 0 and a null index becomes -2. Each index from 0 up to the model's
            // count that no PGM then holds gets a default PGM. Example: count 4 with indices 1 and
            // 2 gives 0 and 1, and defaults are made for 2 and 3. A null pgms list counts as a
            // mismatch whenever the model gives a count.
            if (alarmDevice.pgms?.size != alarmDevice.model?.getPgmMaxCount()) {
                //Migrando PGMS somente de índice
                alarmDevice.pgms?.sortedBy { it.index }?.forEach { pgm ->
                    pgm.index = (pgm.index ?: -1) - 1
                    needUpdateAlarmDevice = true
                }
                repeat(alarmDevice.model?.getPgmMaxCount() ?: 0) { index ->
                    val pgmContains = alarmDevice.pgms?.find { it.index == index }
                    if (pgmContains == null) {
                        newPgms.add(createDefaultPgm(index))
                        needAddModules = true
                    }
                }
            } else {
                // When the count already matches, PGMs are renumbered 0, 1, 2 in the order of
                // their current index, with null indices sorted first. Example: indices 1, 2, 3
                // become 0, 1, 2. sortedBy iterates a copy, so changing index inside the loop does
                // not disturb the order.
                alarmDevice.pgms?.sortedBy { it.index }?.forEachIndexed { index, pgm ->
                    if (pgm.index == null || pgm.index != index) {
                        pgm.index = index
                        needUpdateAlarmDevice = true
                    }
                }
            }
            // Runs after renumbering, so both the old-name check and the new name use the updated
            // index.
            alarmDevice.pgms?.forEach { pgm ->
                if (needMigratePgmName(pgm.name, pgm.index)) {
                    pgm.name = GuardianApplication.applicationContext()
                        .getString(R.string.control, pgm.index?.plus(1))
                    needUpdateAlarmDevice = true
                }
            }

            val newPartitions = mutableListOf<Partition>()
            // Existing partitions are left untouched. Only indices from 0 up to the model's count
            // that have no partition get a default one, with letter names except on AMT 8000
            // models.
            if (alarmDevice.partitions?.size != alarmDevice.model?.getPartitionMaxCount()) {
                repeat(alarmDevice.model?.getPartitionMaxCount() ?: 0) { index ->
                    val partitionContains = alarmDevice.partitions?.find { it.index == index }
                    if (partitionContains == null) {
                        newPartitions.add(
                            createDefaultPartition(
                                index,
                                alarmDevice.model?.isAmt8000Model() != true
                            )
                        )
                        needAddModules = true
                    }
                }
            }

            val newSectors = mutableListOf<Sector>()
            // In both branches each sector's index is set to its position. Only when the count
            // differs are the missing indices then filled with default sectors, checked against
            // those new indices.
            if (alarmDevice.sectors.size != alarmDevice.model?.getSectorMaxCount()) {
                alarmDevice.sectors.sortedBy { it.index }.forEach { sector ->
                    if (sector.index != sector.position) {
                        sector.index = sector.position
                        needUpdateAlarmDevice = true
                    }
                }
                repeat(alarmDevice.model?.getSectorMaxCount() ?: 0) { index ->
                    val sectorContains = alarmDevice.sectors.find { it.index == index }
                    if (sectorContains == null) {
                        newSectors.add(createDefaultSector(index))
                        needAddModules = true
                    }
                }
            } else {
                alarmDevice.sectors.sortedBy { it.index }.forEach { sector ->
                    if (sector.index != sector.position) {
                        sector.index = sector.position
                        needUpdateAlarmDevice = true
                    }
                }
            }

            // A panel with no connection settings gets IP receiver on and cloud off, and is sent
            // as an update.
            if (alarmDevice.connections == null) {
                alarmDevice.connections = AlarmConnections(isIpReceiverEnabled = true, isCloudEnabled = false)
                needUpdateAlarmDevice = true
            }

            // A panel can land in both lists, and then gets an update followed by an add-modules
            // request.
            if (needUpdateAlarmDevice) {
                updateAlarmDevices.add(alarmDevice)
            }
            if (needAddModules) {
                addDefaultModulesAlarmDevices[alarmDevice.id] =
                    Triple(newPgms, newPartitions, newSectors)
            }
        }

        // Only panels that need no deletion, update or new modules are stored locally right away.
        val newAlarmDevices = alarmDevices.filter { newDevice ->
            !removeIds.map { it.id }.contains(newDevice.id) &&
                    !addDefaultModulesAlarmDevices.keys.contains(newDevice.id) &&
                    !updateAlarmDevices.map { it.id }.contains(newDevice.id)
        }

        newAlarmDevices.forEach {
            AlarmManager.addAlarmDevice(AlarmDevice(it))
        }

        // Deletions run one at a time with concatMapCompletable, and all of them finish before any
        // update or module request.
        val remove =
            Observable.fromIterable(removeIds)
                .concatMapCompletable { ad ->
                    Timber.tag(TAG).e("Alarm Deleted ${ad.id}")
                    alarmDeviceRepository.deleteAlarmCentral(ad.id)
                }

        // Each update carries pgms, partitions, sectors and connections. The first device in the
        // server's reply is what goes into AlarmManager.
        val update = Observable.fromIterable(updateAlarmDevices).flatMapCompletable {
            val alarmCentralRequestModel = AlarmRequestModel(
                id = it.id,
                pgms = it.pgms,
                partitions = it.partitions,
                sectors = it.sectors,
                connections = it.connections
            )
            alarmDeviceRepository.updateAlarmCentral(alarmCentralRequestModel).doOnSuccess {
                Timber.tag(TAG).e("Alarm Updated ${it.first().id}")
                AlarmManager.addAlarmDevice(AlarmDevice(it.first()))
            }.ignoreElement()
        }

        // Module additions run one at a time after all updates, and each request carries only the
        // new modules.
        val addModules = Observable.fromIterable(addDefaultModulesAlarmDevices.entries)
            .concatMapCompletable { (id, modules) ->
                val alarmCentralRequestModel = AlarmRequestModel(
                    id = id,
                    pgms = modules.first,
                    partitions = modules.second,
                    sectors = modules.third
                )
                alarmDeviceRepository.addModules(alarmCentralRequestModel).doOnSuccess {
                    Timber.tag(TAG).e("Alarm Modules Added ${it.first().id}")
                    AlarmManager.addAlarmDevice(AlarmDevice(it.first()))
                }.ignoreElement()
            }
        // The flag is set while the Completable is being built, before it is subscribed, so it is
        // true even if the requests later fail.
        PreferencesHelper.alreadyUpdatedAlarmComponents = true
        return remove.andThen(update).andThen(addModules)
    }

    /**
     * Deletes video devices that share a serial, keeping the highest id, and gives each remaining
     * device a connection type and a model name. Every remaining device is sent as an update
     * whether or not a field changed. VideoManager receives devices only from those update
     * replies. The models in videoDevices are changed in place.
     */
    internal fun migrateVideoDevices(videoDevices: List<VideoDeviceModel>): Completable {
        // Verificando duplicados e recuperando apenas os ids que precisam ser sobrescritos
        val videoDevicesMac = videoDevices.map { Pair(it.serial, it.id) }.sortedBy { it.second }
        val duplicates = videoDevicesMac.groupingBy { it.first }.eachCount().filter { it.value > 1 }

        // Same keep-highest-id rule as for alarm panels, keyed by serial.
        val removeIds = duplicates.flatMap { entry: Map.Entry<String, Int> ->
            val idsToRemove = videoDevices.filter { amd ->
                amd.serial == entry.key
            }
            val sortedIdsToRemove = idsToRemove.sortedBy { it.id }.toMutableList()
            sortedIdsToRemove.removeLast()
            return@flatMap sortedIdsToRemove
        }

        val filteredNewDevices = videoDevices - removeIds.toSet()

        // A device with IP, DDNS and cloud all off gets cloud enabled, plus IP or DDNS chosen from
        // its host. An IP address turns on IP, while any other non-blank host is moved into ddns,
        // turns on DDNS, and the ip field is cleared.
        val updateVideoDevices = filteredNewDevices.map { videoDevice ->
            val connections = videoDevice.connections

            // Verificar se nenhuma conexão está habilitada
            if (!connections.isIpEnabled && !connections.isDdnsEnabled && !connections.isCloudEnabled) {
                // Nenhuma conexão habilitada, aplicar a lógica de habilitação
                val hostAddress = videoDevice.ip?.nullIfBlank()
                if (hostAddress != null) {
                    if (hostAddress.isIpAddress()) {
                        // É endereço IP
                        if (hostAddress == "127.0.0.1") {
                            // A loopback address is cleared and IP stays off, which leaves cloud
                            // as the only connection.
                            videoDevice.ip = ""
                        } else {
                            connections.isIpEnabled = true
                        }
                    } else {
                        // É DDNS
                        connections.isDdnsEnabled = true
                        videoDevice.ddns = hostAddress
                        videoDevice.ip = ""
                    }
                }
                // Cloud sempre é habilitada quando nenhuma conexão estava ativa
                connections.isCloudEnabled = true
            }
            // A null or blank model becomes "DVR".
            if (videoDevice.model.isNullOrBlank()) {
                videoDevice.model = "DVR"
            }
            videoDevice
        }

        // Unlike the alarm path, these deletions go through flatMapCompletable and may overlap;
        // all of them finish before any update starts.
        val remove =
            Observable.fromIterable(removeIds)
                .flatMapCompletable { vd ->
                    Timber.tag(TAG).e("Video Deleted ${vd.id}")
                    videoDeviceRepository.removeVideoDevice(vd.id)
                }

        val update =
            Observable.fromIterable(updateVideoDevices)
                .flatMapCompletable { videoDevice ->
                    val videoDeviceRequestModel = VideoRequestModel.fromDeviceModel(videoDevice)
                    videoDeviceRepository.updateVideoDevice(videoDeviceRequestModel)
                        .doOnSuccess {
                            Timber.tag(TAG).e("Video Updated ${it.first().id}")
                            VideoManager.addVideoDevice(VideoDevice(it.first()))
                        }.ignoreElement()
                }

        return remove.andThen(update)
    }

    /**
     * Rules without a friendly name are numbered 1, 2 and so on, by their order among the unnamed
     * rules, and sent to the server. Named rules go to AssociationManager at once. Example: for
     * [named, blank, null], the blank rule gets number 1 and the null one gets number 2.
     */
    internal fun migrateAssociationRules(rules: List<AssociationRule>): Completable {
        val unnamedRules = rules.filter { rule ->
            rule.friendlyName.isNullOrBlank()
        }
        unnamedRules.forEachIndexed { index, rule ->
            if (rule.friendlyName.isNullOrBlank()) {
                rule.friendlyName = GuardianApplication.applicationContext()
                    .getString(R.string.default_rule_name, index + 1)
            }
        }
        // The set is built after the renaming from the same objects, so the renamed rules are
        // still excluded here.
        val namedRules = rules.minus(unnamedRules.toSet())
        AssociationManager.addRulesFromList(namedRules)
        // Renamed rules reach AssociationManager only from the server's reply, one rule per call.
        return Observable.fromIterable(unnamedRules)
            .flatMapCompletable { rule ->
                val associationRuleRequest =
                    AssociationRuleRequest(
                        rule.id,
                        rule.friendlyName
                    )
                associationRuleRepository.updateAssociationRule(associationRuleRequest)
                    .doOnSuccess {
                        Timber.tag(TAG).e("Rule Updated ${it.friendlyName}")
                        AssociationManager.addRulesFromList(arrayListOf(it))
                    }.ignoreElement()
            }
    }

    /**
     * Deletes on the server every legacy bookmark whose cameras field is a Map. The rest are
     * ignored, and nothing is stored locally.
     */
    internal fun migrateBookmarks(bookmarks: List<LegacyBookmark>): Completable {
        val filteredBookmarks = bookmarks.filter { it.cameras is Map<*, *> }
        return Observable.fromIterable(filteredBookmarks)
            .flatMapCompletable { bookmark ->
                bookmarksRepository.deleteBookmark(id = bookmark.id)
                    .doOnComplete {
                        Timber.tag(TAG).e("Bookmark deleted ${bookmark.id}")
                    }
            }
    }

    /**
     * Position and index start equal, so the sector already passes the index/position check in
     * migrateAlarmDevices. The name is numbered from 1.
     */
    private fun createDefaultSector(index: Int): Sector {
        return Sector(
            index = index,
            position = index,
            name = GuardianApplication.applicationContext()
                .getString(R.string.sector_name, index + 1)
        )
    }

    private fun createDefaultPgm(index: Int): Pgm {
        return Pgm(
            index = index,
            name = GuardianApplication.applicationContext().getString(R.string.control, index + 1)
        )
    }

    /**
     * isChar picks a letter label from 'A' + index, so 0 gives 'A' and 2 gives 'C'. Otherwise the
     * label is a number from index + 1, passed as a string, so 0 gives "1".
     */
    private fun createDefaultPartition(index: Int, isChar: Boolean): Partition {
        return Partition(
            index = index,
            name = if (isChar) {
                GuardianApplication.applicationContext()
                    .getString(R.string.partition_name, ('A' + index))
            } else {
                GuardianApplication.applicationContext()
                    .getString(R.string.partition_name, (index + 1).toString())
            }
        )
    }

    /**
     * Only renames PGMs whose name matches the old default label and sends the affected panels
     * with id and pgms. Unlike migrateAlarmDevices it does not touch AlarmManager, and migrateData
     * does not call it.
     */
    fun migratePgmNames(alarmDevices: List<AlarmDeviceModel>): Completable {
        val updatedAlarmDevices = mutableListOf<AlarmDeviceModel>()

        alarmDevices.forEach { alarmDevice ->
            var hasChanged = false

            // Verificar se alguma PGM precisa ser atualizada
            alarmDevice.pgms?.forEach { pgm ->
                if (needMigratePgmName(pgm.name, pgm.index)) {
                    pgm.name = GuardianApplication.applicationContext()
                        .getString(R.string.control, pgm.index?.plus(1))
                    hasChanged = true
                }
            }

            if (hasChanged) {
                updatedAlarmDevices.add(alarmDevice)
            }
        }

        // Atualizar os centrais no backend (apenas se houver necessidade de mudança)
        return Observable.fromIterable(updatedAlarmDevices)
            .flatMapCompletable { alarmDevice ->
                val updateRequest = AlarmRequestModel(
                    id = alarmDevice.id,
                    pgms = alarmDevice.pgms
                )
                alarmDeviceRepository.updateAlarmCentral(updateRequest)
                    .ignoreElement()
            }
    }

    /**
     * True when the name equals the old control label formatted with index + 1, resolved through
     * the application context's current resources.
     */
    private fun needMigratePgmName(pgmName: String, pgmIndex: Int?): Boolean {
        return pgmName == GuardianApplication.applicationContext()
            .getString(R.string.control_old, pgmIndex?.plus(1))
    }
}
