package br.com.pelretra.guardianrefactor.association

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule
import br.com.pelretra.guardianrefactor.video.ChannelStream
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager

/**
 * Rules are kept in memory, keyed by rule id, so there is at most one rule per id.
 */
object AssociationManager {
    private val rules: MutableMap<Int, AssociationRule> = mutableMapOf()

    /**
     * Update an association rule
     *
     * @param rule - AssociationRule to be updated
     *
     * @return ID of the rule
     */
    fun updateRule(rule: AssociationRule): Int {
        val id = rule.id
        // Inserts or replaces: a rule with an existing id overwrites the stored one.
        rules[id] = rule
        return id
    }

    /**
     * Add to the current active rules, an entire list of rules
     *
     * @param rules - list of rules to be added
     */
    fun addRulesFromList(rules: List<AssociationRule>) {
        // Here rules is the parameter; existing rules with other ids are kept. sortedBy is stable,
        // so with duplicate ids the later one in the list wins.
        rules.sortedBy { it.id }.forEach {
            updateRule(it)
        }
    }

    /**
     * Get the current active rules
     *
     * @return list of current active rules
     */
    fun getRules(): List<AssociationRule> {
        // Returns a new list sorted by id; later changes to the map do not alter it.
        return rules.values.sortedBy { it.id }.toList()
    }

    /**
     * Retrieve a pair containing an AlarmDevice and its sector associated
     * with the rule if it exists
     *
     * @param alarmRule - rule from an AlarmDevice
     *
     * @return pair containing AlarmDevice and its associated sector, or null
     * if it doesn't exist
     */
    fun getAlarmPairByRule(alarmRule: AlarmDeviceRule): Pair<AlarmDevice, Sector>? {
        // Reads the first two components of the rule: alarm id, then zone id.
        val (alarmId, sectorId) = alarmRule

        // Returns null when either lookup fails, so a returned pair never holds nulls.
        val alarm = AlarmManager.getAlarmDeviceById(alarmId) ?: return null
        val sector = alarm.getSectorById(sectorId) ?: return null

        return Pair(alarm, sector)
    }

    /**
     * Retrieve a pair containing a VideoDevice and its channel associated
     * with the rule if it exists
     *
     * @param videoRule - rule from a VideoDevice
     *
     * @return pair containing VideoDevice and its associated channel, or null
     * if it doesn't exist
     */
    fun getVideoPairByRule(videoRule: VideoDeviceRule): Pair<VideoDevice, ChannelStream>? {
        val (videoId, channelId) = videoRule

        // Returns null when either lookup fails, so a returned pair never holds nulls.
        val video = VideoManager.getVideoDeviceById(videoId) ?: return null
        val channel = video.getChannelById(channelId) ?: return null

        return Pair(video, channel)
    }

    /**
     * Retrieve a pair containing a Sector and a channel associated
     * with a rule if it exists
     *
     * @param rule - AssociationRule
     *
     * @return pair containing a Sector and a channel associated with this rule,
     * or null if any component is missing
     */
    fun getSectorAndChannelByRule(rule: AssociationRule): Pair<Sector, ChannelStream>? {
        // Alarm side is resolved first; if it fails, the video lookup is skipped.
        val alarmPair = getAlarmPairByRule(rule.alarmDevice) ?: return null
        val sector = alarmPair.second ?: return null
        val videoPair = getVideoPairByRule(rule.videoDevice) ?: return null
        val channel = videoPair.second ?: return null

        return Pair(sector, channel)
    }

    /**
     * Retrieve a rule by its ID
     *
     * @param id - rule ID
     *
     * @return AssociationRule with this ID, or null if it doesn't exist
     */
    fun getRuleById(id: Int): AssociationRule? {
        return rules[id]
    }

    /**
     * Retrieve a rule by an AlarmDevice zone ID
     *
     * @param id - zone ID
     *
     * @return AssociationRule associated with this zone ID
     */
    fun getRuleBySectorId(id: Int): AssociationRule? {
        // Matches zone id only, not alarm id. With several matches, the first inserted wins, since
        // mutableMapOf keeps insertion order.
        return rules.values.firstOrNull { it.alarmDevice.zoneId == id }
    }

    /**
     * Remove a rule from the current association rules list
     *
     * @param id - rule ID
     *
     * @return the removed rule, or null if it doesn't exist
     */
    fun removeRuleById(id: Int): AssociationRule? {
        return rules.remove(id)
    }

    /**
     * Remove all rules given an AlarmDevice ID
     *
     * @param alarmId - AlarmDevice ID
     */
    fun removeRulesByAlarmId(alarmId: Int) {
        // Ids are copied to a new list before removing, so the map is not changed while its values
        // are iterated.
        rules.values
            .filter { it.alarmDevice.id == alarmId }
            .map { it.id }
            .forEach { removeRuleById(it) }
    }

    /**
     * Remove all rules given a VideoDevice ID
     *
     * @param videoId - VideoDevice ID
     */
    fun removeRulesByVideoId(videoId: Int) {
        // Same copy-then-remove order as the alarm variant, for the same reason.
        rules.values
            .filter { it.videoDevice.id == videoId }
            .map { it.id }
            .forEach { removeRuleById(it) }
    }

    /**
     * Remove all rules from the list
     */
    fun clearAllRules() {
        rules.clear()
    }
}
