/*
 * Holds one alarm central's settings: how it maps to JSON through Moshi, and how it is written to
 * and read from an Android Parcel. The superclass gets its device type from the alarm model. Moshi
 * skips the transient partialMode, but the parcel code, equals and hashCode include it.
 * writeToParcel and the private Parcel constructor must stay in the same field order, because each
 * nullable field is written behind a 0/1 presence flag and each list as a count followed by its
 * elements. deepCopy gives editors a copy whose sector, pgm and partition elements are not shared
 * with the original.
 */
package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcel
import android.os.Parcelable

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.PartialMode
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The device type passed to DeviceModel is ELETRICFIER_DEVICE only when a model is present and
 * reports isEletricfier(). A null model, the default, gives ALARM_DEVICE.
 */
@JsonClass(generateAdapter = true)
data class AlarmDeviceModel(
    @Json(name = "id") var id: Int = -1,
    @Json(name = "central_mac") var macAddress: String,
    @Json(name = "alarm_model") var model: AlarmModel? = null,
    @Json(name = "password") var password: String = DEFAULT_PASSWORD,
    @Json(name = "description") var description: String = "",
    @Json(name = "zones") var sectors: List<Sector> = emptyList(),
    @Json(name = "pgms") var pgms: List<Pgm>? = emptyList(),
    @Json(name = "connections") var connections: AlarmConnections? = AlarmConnections(false, false),
    @Json(name = "ip_receiver_server_addr") var ipReceiverAddress: String? = "",
    @Json(name = "ip_receiver_server_port") var ipReceiverPort: String? = "",
    @Json(name = "ip_receiver_server_account") var ipReceiverAccount: String? = "",
    @Json(name = "ip") var ip: String? = LOCAL_HOST,
    @Json(name = "remote_password") var remotePassword: String = DEFAULT_REMOTE_PASSWORD,
    @Json(name = "partitions") var partitions: List<Partition>? = emptyList(),
    @Json(name = "group") override var groupId: Int? = -1,
    @field:Transient var partialMode: PartialMode? = null
) : DeviceModel(
    description,
    groupId,
    if (model != null && model.isEletricfier())
        DeviceType.ELETRICFIER_DEVICE else DeviceType.ALARM_DEVICE
),
    Parcelable,
    Copyable<AlarmDeviceModel> {

    /**
     * Moshi's generated adapter uses these defaults when the JSON leaves the matching keys out.
     */
    companion object {
        const val DEFAULT_SERVER_PORT = 9009
        private const val DEFAULT_REMOTE_PASSWORD = "878787"
        private const val DEFAULT_PASSWORD = ""
        private const val LOCAL_HOST = "127.0.0.1"

        @JvmField
        val CREATOR: Parcelable.Creator<AlarmDeviceModel> = Creator()
    }

    /**
     * createFromParcel hands the whole parcel to the private constructor, which reads the fields
     * in writeToParcel's order.
     */
    class Creator : Parcelable.Creator<AlarmDeviceModel> {
        override fun createFromParcel(parcel: Parcel) = AlarmDeviceModel(parcel)

        override fun newArray(size: Int): Array<AlarmDeviceModel?> = arrayOfNulls(size)
    }

    /**
     * The data-class copy is shallow, so each list is rebuilt from per-element deepCopy calls. The
     * connections object and the model value are still shared between the original and the copy.
     */
    override fun deepCopy() = copy(
        sectors = sectors.map { it.deepCopy() },
        pgms = pgms?.map { it.deepCopy() },
        partitions = partitions?.map { it.deepCopy() }
    )

    /**
     * Returns true when there is no model or when the sector count differs from the model's
     * maximum. For example, a model allowing 64 sectors with 10 loaded returns true, and with 64
     * loaded returns false.
     */
    fun needUpdateComponents(): Boolean {
        val model = this.model
        return !(model != null && sectors.size == model.getSectorMaxCount())
    }

    override fun describeContents(): Int = 0

    /**
     * Leaves out id, both passwords, ip, groupId and partialMode.
     */
    override fun toString(): String {
        return "AlarmDeviceModel(macAddress='$macAddress', model=$model" +
            ", description='$description', partitions=$partitions, sectors=$sectors, pgms=$pgms), " +
            "connections=${connections}, receiverIp=$ipReceiverAddress, " +
            "receiverPort=$ipReceiverPort, receiverAccount=$ipReceiverAccount"
    }

    /**
     * Compares every constructor property, including the transient partialMode. It must cover the
     * same set of fields as hashCode, so that objects which are equal also hash equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlarmDeviceModel) return false

        if (id != other.id) return false
        if (macAddress != other.macAddress) return false
        if (model != other.model) return false
        if (password != other.password) return false
        if (description != other.description) return false
        if (sectors != other.sectors) return false
        if (pgms != other.pgms) return false
        if (connections != other.connections) return false
        if (ipReceiverAddress != other.ipReceiverAddress) return false
        if (ipReceiverPort != other.ipReceiverPort) return false
        if (ipReceiverAccount != other.ipReceiverAccount) return false
        if (ip != other.ip) return false
        if (remotePassword != other.remotePassword) return false
        if (partitions != other.partitions) return false
        if (groupId != other.groupId) return false
        if (partialMode != other.partialMode) return false

        return true
    }

    /**
     * Each nullable field adds 0 when it is null, so a null list and an empty list hash
     * differently. This matches equals, which also treats them as different.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + password.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + sectors.hashCode()
        result = 31 * result + (pgms?.hashCode() ?: 0)
        result = 31 * result + (connections?.hashCode() ?: 0)
        result = 31 * result + (ipReceiverAddress?.hashCode() ?: 0)
        result = 31 * result + (ipReceiverPort?.hashCode() ?: 0)
        result = 31 * result + (ipReceiverAccount?.hashCode() ?: 0)
        result = 31 * result + (ip?.hashCode() ?: 0)
        result = 31 * result + remotePassword.hashCode()
        result = 31 * result + (partitions?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (partialMode?.hashCode() ?: 0)
        return result
    }

    /**
     * The properties are copied into locals first because Kotlin will not smart-cast a mutable var
     * property after its null check.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val model = this.model
        val pgms = this.pgms
        val connections = this.connections
        val partitions = this.partitions
        val groupId = this.groupId
        val partialMode = this.partialMode
        dest.apply {
            writeInt(id)
            writeString(macAddress)
            // The model is stored by its enum name, and the constructor restores it with valueOf.
            // Renaming an enum constant would break any parcels that are still in flight.
            if (model == null) writeInt(0)
            else {
                writeInt(1)
                writeString(model.name)
            }
            writeString(password)
            writeString(description)

            // sectors is non-null, so no presence flag is written, only the count. For two sectors
            // the parcel holds 2 followed by two sector records.
            writeInt(sectors.size)
            sectors.forEach { sector ->
                sector.writeToParcel(dest, flags)
            }

            // A null list writes only 0. An empty list writes 1 and then 0, so the reader can tell
            // the two cases apart.
            if (pgms == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(pgms.size)
                pgms.forEach { pgm ->
                    pgm.writeToParcel(dest, flags)
                }
            }

            if (connections == null) writeInt(0)
            else {
                writeInt(1)
                connections.writeToParcel(dest, flags)
            }

            // These strings go out without flags because Parcel.writeString accepts null and
            // readString returns it back.
            writeString(ipReceiverAddress)
            writeString(ipReceiverPort)
            writeString(ipReceiverAccount)
            writeString(ip)
            writeString(remotePassword)

            if (partitions == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(partitions.size)
                partitions.forEach { partition ->
                    partition.writeToParcel(dest, flags)
                }
            }

            // Written behind a flag so that a null groupId comes back as null, not as the
            // constructor default of -1.
            if (groupId == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(groupId)
            }

            if (partialMode == null) writeInt(0)
            else {
                writeInt(1)
                writeString(partialMode.name)
            }
        }
    }

    /**
     * Must read in exactly the order writeToParcel wrote. The !! reads are on fields that are
     * non-null when written, so a parcel out of step with the writer fails here.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        macAddress = parcel.readString()!!,
        model = if (parcel.readInt() == 0) null else AlarmModel.valueOf(parcel.readString()!!),
        password = parcel.readString()!!,
        description = parcel.readString()!!,
        sectors = mutableListOf<Sector>().apply {
            // Reads the count first, then exactly that many Sector records, leaving the parcel
            // positioned at the pgms flag.
            val sectorsLength = parcel.readInt()
            for (i in 0 until sectorsLength) {
                add(Sector.CREATOR.createFromParcel(parcel))
            }
        },
        pgms = if (parcel.readInt() == 0) null else mutableListOf<Pgm>().apply {
            val pgmsLength = parcel.readInt()
            for (i in 0 until pgmsLength) {
                add(Pgm.CREATOR.createFromParcel(parcel))
            }
        },
        connections = if (parcel.readInt() == 0) null else AlarmConnections.CREATOR.createFromParcel(
            parcel
        ),
        ipReceiverAddress = parcel.readString(),
        ipReceiverPort = parcel.readString(),
        ipReceiverAccount = parcel.readString(),
        ip = parcel.readString(),
        remotePassword = parcel.readString()!!,
        partitions = if (parcel.readInt() == 0) null else mutableListOf<Partition>().apply {
            val partitionsLength = parcel.readInt()
            for (i in 0 until partitionsLength) {
                // Partition is read through the parcelize creator lookup rather than through a
                // CREATOR field.
                add(kotlinx.parcelize.parcelableCreator<Partition>().createFromParcel(parcel))
            }
        },
        groupId = if (parcel.readInt() == 0) null else parcel.readInt(),
        partialMode = if (parcel.readInt() == 0) null else PartialMode.valueOf(
            parcel.readString()!!
        )
    )
}
