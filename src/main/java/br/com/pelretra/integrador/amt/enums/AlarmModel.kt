/*
 * Identifies a panel model by its numeric code, picks the string and drawable resources shown for
 * it, and decides whether a model and its firmware are accepted. Only four models have their own
 * resources, and every other model falls back to the 2018 E/EG ones. The firmware check compares
 * the reported main and GPRS CPU versions against optional minimums set per model.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AlarmModel constructor(
    val hexValue: Int,
    private val minMainCpuVersion: String? = null,
    private val minGprsCpuVersion: String? = null
) {
    AMT_2008_RF(0x08),
    AMT_3010(0x30),
    AMT_2010(0x10),
    AMT_2018(0x18),
    AMT_2018_E_EG(0x1E, "7.0", "4.0"),
    AMT_4010(0x41, "3.0", "2.0"),
    AMT_1016_NET(0x61, "4.0", "3.0"),
    AMT_2110(0x20),
    AMT_2118_EG(0x2E),
    ANM_24_NET(0x24, "3.0"),
    AMT_8000(0x01);

    val nameResource: Int get() {
        return when (this) {
            AMT_8000 -> R.string.amt_8000
            AMT_4010 -> R.string.amt_4010
            ANM_24_NET -> R.string.anm_24_net
            AMT_1016_NET -> R.string.amt_1016_net
            else -> R.string.amt_2018_e_eg
        }
    }

    val imageResource: Int get() {
        return when (this) {
            AMT_8000 -> R.drawable.bg_amt_8000
            AMT_4010 -> R.drawable.bg_amt_4010
            ANM_24_NET -> R.drawable.bg_anm_24_net
            AMT_1016_NET -> R.drawable.bg_amt_1016_net
            else -> R.drawable.bg_amt_2018_eg
        }
    }

    fun isModelSupported(): Boolean {
        return listOf(
            AMT_2018_E_EG,
            AMT_8000,
            AMT_4010,
            ANM_24_NET,
            AMT_1016_NET
        ).contains(this)
    }

    /**
     * A null version on either side returns true, so a missing version never blocks. A model with
     * no minimum for a CPU accepts any version of it, as on the GPRS side of ANM_24_NET.
     */
    fun isFirmwareSupported(mainCpuFirmwareVersion: String?, gprsCpuFirmwareVersion: String?): Boolean {
        if (mainCpuFirmwareVersion == null || gprsCpuFirmwareVersion == null) {
            return true
        }
        return isFirmwareVersionValid(mainCpuFirmwareVersion, minMainCpuVersion) && isFirmwareVersionValid(gprsCpuFirmwareVersion, minGprsCpuVersion)
    }

    // Compares the dotted version parts in order; the first differing part decides.
    private fun isFirmwareVersionValid(currentVersion: String, minVersion: String?): Boolean {
        val currentNumbers: List<String> = currentVersion.split(".")
        // A null minimum skips the loop and yields true. The current version needs at least as
        // many dotted parts as the minimum, and each part must parse as an integer. With minimum
        // "7.0", "7.2" passes at the second part, "6.9" fails at the first, and "7.0" passes after
        // the loop.
        minVersion?.split(".")?.forEachIndexed { index, mainFirmwareNum ->
            val mainFirmwareValue = mainFirmwareNum.toInt()
            val currentMainFirmwareValue = currentNumbers[index].toInt()
            if (currentMainFirmwareValue > mainFirmwareValue) {
                return true
            } else if (currentMainFirmwareValue < mainFirmwareValue) {
                return false
            }
        }
        return true
    }

    companion object {
        private val map = values().associateBy { it.hexValue }

        /**
         * Returns null for any code not listed.
         */
        fun from(hexValue: Int) = map[hexValue]

        fun getAlarmModels() = listOf(
            AMT_2018_E_EG,
            AMT_8000,
            AMT_4010,
            ANM_24_NET,
            AMT_1016_NET
        )

        /**
         * Indexes the same five models that isModelSupported accepts, in this order, so a position
         * outside 0..4 throws.
         */
        fun fromPosition(position: Int) = getAlarmModels()[position]

    }
}
