package br.com.pelretra.guardianrefactor.amt.sdk.models

/**
 * hexValue is the model code that from() looks up. A null minimum CPU version means any firmware
 * on that CPU passes the check.
 */
enum class AlarmModel(val hexValue: Int, private val minMainCpuVersion: String? = null, private val minGprsCpuVersion: String? = null) {
    AMT_2018_E_EG(0x1E, "7.7", "4.0"),
    AMT_2016_E3G(0x31),
    AMT_2018_E3G(0x32),
    AMT_4010(0x41, "3.2", "2.0"),
    AMT_1016_NET(0x61, "4.1", "3.0"),
    AMT_2118_EG(0x2E),
    ANM_24_NET(0x24, "3.0"),
    ANM_24_NET_G2(0x25),
    AMT_8000(0x01),
    AMT_8000_PRO(0x8A),
    AMT_8000_LITE(0x8B),
    AMT_2018_E_SMART(0x34, "1.8"),
    AMT_1000_SMART(0x36, "1.8"),
    ELC_6012_NET(0x35);

    fun isEletricfier(): Boolean = this == ELC_6012_NET

    fun isAmt8000Model() = this == AMT_8000 || this == AMT_8000_LITE || this == AMT_8000_PRO

    fun isCompatibilityMode() = this == AMT_2016_E3G || this == AMT_2018_E3G || this == AMT_2118_EG

    fun isANM() = this == ANM_24_NET || this == ANM_24_NET_G2

    val useCompleteInfoStatus: Boolean
        get() = this == AMT_2018_E_SMART || this == AMT_1000_SMART

    /**
     * A missing version is read as "0", so it fails on any model that has a minimum. An IP
     * receiver skips the GPRS check entirely.
     */
    fun isFirmwareSupported(mainCpuFirmwareVersion: String?, gprsCpuFirmwareVersion: String?, isIpReceiver: Boolean = false): Boolean {
        return isFirmwareVersionValid(mainCpuFirmwareVersion ?: "0", minMainCpuVersion)
                && (isFirmwareVersionValid(gprsCpuFirmwareVersion ?: "0", minGprsCpuVersion) || isIpReceiver)
    }

    /**
     * Checks if the central supports the stay zone functionality.
     * @param currentVersion The current version of the central's firmware.
     * @return true if supports it, false otherwise.
     */
    @Suppress("UNUSED")
    fun check4010StayIsSupported(currentVersion: String): Boolean {
        return isFirmwareVersionValid(currentVersion, "5.0")
    }

    /**
     * Returns the max number of PGMs of the alarm
     *
     * @return Max number of PGMs
     */
    fun getPgmMaxCount() = when (this) {
        AMT_4010 -> 19
        ANM_24_NET, ANM_24_NET_G2 -> 1
        AMT_8000, AMT_8000_LITE, AMT_8000_PRO -> 16
        else -> 2
    }

    /**
     * Returns the max number of partitions of the alarm
     *
     * @return Max number of partitions
     */
    fun getPartitionMaxCount() : Int {
        return when (this) {
            AMT_4010 -> 4
            ANM_24_NET, ANM_24_NET_G2, AMT_1000_SMART -> 0
            AMT_8000, AMT_8000_LITE, AMT_8000_PRO -> 16
            else -> 2
        }
    }

    /**
     * Returns the max number of sectors of the alarm
     *
     * @return Max number of sectors
     */
    fun getSectorMaxCount(): Int {
        return when (this) {
            AMT_4010, AMT_8000, AMT_8000_LITE, AMT_8000_PRO -> 64
            ANM_24_NET, ANM_24_NET_G2 -> 24
            ELC_6012_NET -> 8
            else -> 48
        }
    }

    fun getSearchName() = toString()

    /**
     * Indicates if the current version is valid
     *
     * @param currentVersion Current version (major.minor.build)
     * @param minVersion Minimal supported version (major.minor.build)
     * @return true if the current version is supported, otherwise returns false
     */
    private fun isFirmwareVersionValid(currentVersion: String, minVersion: String?): Boolean {
        val currVersion = currentVersion.split(".")
        if (minVersion != null) {
            val minVersionList = minVersion.split(".")
            // Parts are compared as numbers, left to right, up to the length of minVersion.
            // Example: "7.10" against "7.7" passes because 10 > 7, where a plain string compare
            // would reject it. Extra parts in currentVersion are ignored.
            minVersionList.forEachIndexed { index, value ->
                if ((currVersion.getOrNull(index)?.toInt() ?: 0) > value.toInt()) return true
                if ((currVersion.getOrNull(index)?.toInt() ?: 0) < value.toInt()) return false
            }
        }

        // Reached when every compared part is equal or minVersion is null, so an exact version
        // match counts as supported.
        return true
    }

    override fun toString(): String = when (this) {
        AMT_4010 -> "AMT 4010"
        AMT_2018_E_EG -> "AMT 2018 E/EG"
        AMT_2016_E3G -> "AMT 2016 E3G"
        AMT_2018_E3G -> "AMT 2018 E3G"
        AMT_1016_NET -> "AMT 1016 NET"
        AMT_2118_EG -> "AMT 2118 EG"
        // Both ANM variants share one name, so getSearchName returns the same text for each.
        ANM_24_NET, ANM_24_NET_G2 -> "ANM 24 NET"
        AMT_8000 -> "AMT 8000"
        AMT_8000_LITE -> "AMT 8000 LITE"
        AMT_8000_PRO -> "AMT 8000 PRO"
        AMT_2018_E_SMART -> "AMT 2018 E SMART"
        AMT_1000_SMART -> "AMT 1000 SMART"
        ELC_6012_NET -> "ELC 6012 NET"
    }

    companion object {
        /**
         * from() returns null for a code that matches no model.
         */
        private val map = AlarmModel.values().associateBy { it.hexValue }
        fun from(hexValue: Int) = map[hexValue]
    }
}
