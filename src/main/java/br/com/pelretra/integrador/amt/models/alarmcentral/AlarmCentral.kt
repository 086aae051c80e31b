/*
 * Models an alarm central as a Gson-serialized, Parcelable data class: exposed fields map to JSON
 * keys, and the unannotated properties hold state kept at runtime. The sector queries filter the
 * sectors list by each sector's status flags. Open sectors exclude bypassed ones, and
 * isBreachedOrBypassed combines the two. The manual-bypass helpers act on a list held in the
 * companion object, so all instances share it. Equality and hashing use only centralMac.
 */
package br.com.pelretra.integrador.amt.models.alarmcentral

import android.annotation.SuppressLint
import android.os.Parcelable
import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.models.user.AlarmUser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmCentral(
    @Expose @SerializedName("id")
    var id: Int? = null,
    @Expose @SerializedName("description")
    var description: String? = null,
    @Expose @SerializedName("password")
    var password: String? = null,
    @Expose @SerializedName("central_mac")
    var centralMac: String = "",
    @Expose @SerializedName("ip")
    var ip: String? = null,
    @Expose @SerializedName("access_mode")
    var accessMode: AlarmAccessMode = AlarmAccessMode.DIRECT,
    @Expose @SerializedName("download_password")
    var downloadPassword: String = DEFAULT_DOWNLOAD_PASSWORD,
    @Expose @SerializedName("port")
    var port: Int = DEFAULT_IP_PORT,
    @Expose @SerializedName("partitions")
    var partitions: List<Int> = listOf(),
    @Expose @SerializedName("zones")
    var sectors: List<Sector> = listOf(),
    @Expose @SerializedName("pgms")
    var pgms: List<Pgm>? = null,
    @Expose(deserialize = false) @SerializedName("place")
    var placeId: String? = null,
    @Expose @SerializedName("number_of_partitions")
    var numberOfPartitions: Int = 0,
    @Expose @SerializedName("partitions_enabled")
    var partitionsEnabled: Boolean = false,
    @Expose @SerializedName("alarm_model")
    var model: AlarmModel? = null,
    var status: AlarmCentralStatus? = null,
    var lastStatus: AlarmCentralStatus? = null,
    var updateSectorName: Boolean = false,
    var userPartitions: List<Boolean> = listOf(),
    var alarmUsers: List<AlarmUser> = listOf(),
    var updatePgms: Boolean = false
) : Parcelable {
    companion object {
        const val LOCAL_HOST = "127.0.0.1"
        const val DEFAULT_IP_PORT = 9010
        const val DEFAULT_SERVER_PORT = 9009
        const val DEFAULT_DOWNLOAD_PASSWORD = "878787"
        /**
         * Shared by every AlarmCentral. The helpers below use safe calls, so assigning null turns
         * adding, removing and clearing into no-ops.
         */
        var manualBypassedSectors: MutableList<Sector>? = mutableListOf()
    }

    val formattedMac: String get() {
        // Groups the MAC characters in pairs and joins the pairs with ':'
        val macAddress = arrayListOf<String>()
        // Each character is appended to slot index / 2 by removing that slot and re-inserting it
        // extended. For example, "AABBCC" becomes "AA:BB:CC", an odd-length "ABC" becomes "AB:C",
        // and an empty MAC gives "".
        centralMac.forEachIndexed { index, char ->
            macAddress.add(index / 2, (if (macAddress.size > (index / 2)) macAddress.removeAt(index / 2) else "") + char)
        }
        return macAddress.joinToString(":")
    }

    fun getSectorsInAlarm(): List<Sector> {
        // Sectors with a null status never match.
        return sectors.filter {
            it.status?.isInAlarm == true
        }
    }

    fun getOpenSectors(): List<Sector> {
        return sectors.filter {
            // The bypassed list is rebuilt for every sector, and contains relies on Sector
            // equality.
            it.status?.isOpen == true && !getBypassedSectors().contains(it)
        }
    }

    fun getBypassedSectors(): List<Sector> {
        return sectors.filter {
            it.status?.isBypassed == true
        }
    }

    fun isBreachedOrBypassed(): Boolean {
        return getOpenSectors().isNotEmpty() || getBypassedSectors().isNotEmpty()
    }

    fun isModelSupported(): Boolean {
        // False when status or its model is null.
        return status?.alarmCentralModel?.isModelSupported() == true
    }

    // Reads partitionsEnabled from status, not from this object's own partitionsEnabled field.
    fun getShouldShowPartitionsMenu(): Boolean {
        return when {
            status?.partitionsEnabled == true -> true
            // Once the model is known, every model except AMT_4010 shows the menu. With no status,
            // the result is false.
            status?.alarmCentralModel != null -> {
                status?.alarmCentralModel != AlarmModel.AMT_4010
            }
            else -> false
        }
    }

    fun addManualBypassedSectorsList(sector: Sector) {
        manualBypassedSectors?.add(sector)
    }

    fun removeManualBypassedSectorsList(sector: Sector) {
        manualBypassedSectors?.remove(sector)
    }

    // Returns null rather than true when the shared list is null.
    fun isManualBypassedSectorsListEmpty(): Boolean? {
        return manualBypassedSectors?.isEmpty()
    }

    // Exposes the shared list itself, so later bypass changes from any instance show through it.
    val manualBypassedSectorsList: List<Sector>? get() {
        return manualBypassedSectors
    }

    fun removeAllBypassedSectors() {
        manualBypassedSectors?.clear()
    }

    override fun toString(): String {
        return "Central $centralMac @ $ip:$port | ${this.description ?: "No description"}"
    }

    override fun equals(other: Any?): Boolean {
        // Two centrals with the same MAC but different ip, port or sectors are equal, which
        // matches hashCode.
        return (other as? AlarmCentral)?.centralMac == this.centralMac
    }

    override fun hashCode(): Int {
        return centralMac.hashCode()
    }

    fun findSector(sector: Sector?): Sector? {
        // Returns the instance held by this central, matched through Sector equality. A null
        // argument finds nothing unless the list holds a null.
        return this.sectors.firstOrNull { it == sector }
    }
}
