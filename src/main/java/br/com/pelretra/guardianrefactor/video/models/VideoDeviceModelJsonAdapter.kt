/*
 * Converts VideoDeviceModel to and from a JSON object with Moshi, mapping keys such as
 * "service_port", "group" and "type" onto the model's properties. The init block builds one key
 * table and one delegate adapter per property type, and fromJson and toJson both reuse them.
 * fromJson accepts keys in any order and records in a bit mask which constructor parameters it
 * read. If every one was read it calls the constructor directly; otherwise it uses a reflected
 * default-argument constructor cached in constructorRef. channels, firmwareUpdateInfo and
 * videoType are not constructor parameters, so they are assigned afterwards, and toJson writes all
 * 22 keys in one fixed order.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class VideoDeviceModelJsonAdapter(moshi: Moshi) : JsonAdapter<VideoDeviceModel>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson are
     * numbered by that position, so reordering or inserting a key here changes which property each
     * branch fills.
     */
    private val options: JsonReader.Options
    private val intAdapter: JsonAdapter<Int>
    private val stringAdapter: JsonAdapter<String>
    /**
     * Looks up the same String type as stringAdapter; the nullable and non-null variants differ
     * only in how fromJson treats a null result.
     */
    private val nullableStringAdapter: JsonAdapter<String?>
    /**
     * Uses the boxed Integer type, so null can be read into groupId and the channel counts, while
     * intAdapter serves the primitive id and port parameters.
     */
    private val nullableIntAdapter: JsonAdapter<Int?>
    private val connectionsAdapter: JsonAdapter<Connections>
    private val nullableMutableListOfMultiboxModelAdapter: JsonAdapter<MutableList<MultiboxModel>?>
    private val nullableLocalAlarmModelAdapter: JsonAdapter<LocalAlarmModel?>
    private val booleanAdapter: JsonAdapter<Boolean>
    private val mutableListOfChannelModelAdapter: JsonAdapter<MutableList<ChannelModel>>
    private val nullableFirmwareUpdateInfoAdapter: JsonAdapter<FirmwareUpdateInfo?>
    private val videoTypeAdapter: JsonAdapter<VideoType>

    @Volatile
    private var constructorRef: Constructor<VideoDeviceModel>? = null

    init {
        this.options = JsonReader.Options.of(
            "id",
            "name",
            "username",
            "password",
            "ip",
            "ddns",
            "service_port",
            "http_port",
            "serial",
            "group",
            "connections",
            "firmware_version",
            "model",
            "build_date",
            "local_channels_count",
            "remote_channels_count",
            "multiboxes",
            "local_alarm",
            "compatibility_mode",
            "channels",
            "firmwareUpdateInfo",
            "type"
        )
        this.intAdapter = moshi.adapter(Int::class.java, emptySet(), "id")
        this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "name")
        this.nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "ip")
        this.nullableIntAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "groupId")
        this.connectionsAdapter = moshi.adapter(Connections::class.java, emptySet(), "connections")
        this.nullableMutableListOfMultiboxModelAdapter = moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, MultiboxModel::class.java), emptySet(), "multiboxes"
        )
        this.nullableLocalAlarmModelAdapter = moshi.adapter(LocalAlarmModel::class.java, emptySet(), "localAlarm")
        this.booleanAdapter = moshi.adapter(Boolean::class.java, emptySet(), "compatibilityMode")
        this.mutableListOfChannelModelAdapter = moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, ChannelModel::class.java), emptySet(), "channels"
        )
        this.nullableFirmwareUpdateInfoAdapter =
            moshi.adapter(FirmwareUpdateInfo::class.java, emptySet(), "firmwareUpdateInfo")
        this.videoTypeAdapter = moshi.adapter(VideoType::class.java, emptySet(), "videoType")
    }

    /**
     * The capacity of 38 is the exact length of the appended text.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(VideoDeviceModel)")
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): VideoDeviceModel {
        // The 0 and false starting values fill the primitive constructor slots when a key is
        // missing; the mask then tells the default-argument constructor to ignore them and use the
        // declared defaults.
        var id: Int? = 0
        var name: String? = null
        var user: String? = null
        var password: String? = null
        var ip: String? = null
        var ddns: String? = null
        var servicePort: Int? = 0
        var httpPort: Int? = 0
        var serial: String? = null
        var groupId: Int? = null
        var connections: Connections? = null
        var firmwareVersion: String? = null
        var model: String? = null
        var buildDate: String? = null
        var localChannelsCount: Int? = null
        var remoteChannelsCount: Int? = null
        var multiboxes: MutableList<MultiboxModel>? = null
        var localAlarm: LocalAlarmModel? = null
        var compatibilityMode: Boolean? = false
        var channels: MutableList<ChannelModel>? = null
        var firmwareUpdateInfo: FirmwareUpdateInfo? = null
        // Separates an explicit JSON null from an absent key, so that only a present
        // "firmwareUpdateInfo" key overwrites the property, even when its value is null.
        var firmwareUpdateInfoSet = false
        var videoType: VideoType? = null
        // Each set bit marks a constructor parameter that was not read and keeps its default value
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped, name and value, so extra fields in the payload do
                    // not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null property throws the exception built by
                    // Util.unexpectedNull, naming both the property and the JSON key. A missing
                    // key is not rejected here.
                    id = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    name = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    user = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("user", "username", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    password = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("password", "password", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    // A nullable field clears its bit even when the value is null, so an explicit
                    // null replaces any constructor default.
                    ip = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    ddns = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    servicePort = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("servicePort", "service_port", reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    httpPort = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("httpPort", "http_port", reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    serial = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("serial", "serial", reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    groupId = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    connections = this.connectionsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("connections", "connections", reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    firmwareVersion = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }
                12 -> {
                    model = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
                13 -> {
                    buildDate = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 8192.inv()
                }
                14 -> {
                    localChannelsCount = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 16384.inv()
                }
                15 -> {
                    remoteChannelsCount = this.nullableIntAdapter.fromJson(reader)
                    // -32769 is 32768.inv(), clearing bit 15; the next branches write the masks
                    // for bits 16 to 18 the same way as literals.
                    mask = mask and -32769
                }
                16 -> {
                    multiboxes = this.nullableMutableListOfMultiboxModelAdapter.fromJson(reader)
                    mask = mask and -65537
                }
                17 -> {
                    localAlarm = this.nullableLocalAlarmModelAdapter.fromJson(reader)
                    mask = mask and -131073
                }
                18 -> {
                    compatibilityMode = this.booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("compatibilityMode", "compatibility_mode", reader)
                    mask = mask and -262145
                }
                19 -> {
                    // Leaves the mask untouched: this and the next two keys map to properties set
                    // after construction, not to constructor parameters.
                    channels = this.mutableListOfChannelModelAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("channels", "channels", reader)
                }
                20 -> {
                    firmwareUpdateInfo = this.nullableFirmwareUpdateInfoAdapter.fromJson(reader)
                    firmwareUpdateInfoSet = true
                }
                21 -> {
                    videoType = this.videoTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("videoType", "type", reader)
                }
                else -> {
                }
            }
        }
        reader.endObject()

        val result: VideoDeviceModel
        // -524288 has bits 0 to 18 clear and bits 19 to 31 set, meaning all 19 JSON-backed
        // parameters were read, so the plain 19-argument constructor is enough.
        if (mask == -524288) {
            // All constructor parameters without defaults were read
            result = VideoDeviceModel(
                id as Int,
                name as String,
                user as String,
                password as String,
                ip,
                ddns,
                servicePort as Int,
                httpPort as Int,
                serial as String,
                groupId,
                connections as Connections,
                firmwareVersion,
                model,
                buildDate,
                localChannelsCount,
                remoteChannelsCount,
                multiboxes,
                localAlarm,
                compatibilityMode as Boolean
            )
        } else {
            // The signature lists the 22 declared parameters, then the Int mask and the
            // DefaultConstructorMarker that Kotlin appends to default-argument constructors. It
            // must match exactly, or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<VideoDeviceModel> = this.constructorRef
                ?: VideoDeviceModel::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaObjectType,
                    Connections::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    MutableList::class.java,
                    LocalAlarmModel::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    InitializationStatus::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The three trailing parameters are not read from JSON, so they get the placeholders
            // false, null and null. Their mask bits 19 to 21 are never cleared, so the constructor
            // always substitutes their defaults; the final null fills the marker slot.
            result = localConstructor.newInstance(
                id,
                name,
                user,
                password,
                ip,
                ddns,
                servicePort,
                httpPort,
                serial,
                groupId,
                connections,
                firmwareVersion,
                model,
                buildDate,
                localChannelsCount,
                remoteChannelsCount,
                multiboxes,
                localAlarm,
                compatibilityMode,
                false,
                null,
                null,
                mask,
                null
            )
        }
        // A missing "channels" key keeps whatever list the constructed instance already holds.
        result.channels = channels ?: result.channels
        if (firmwareUpdateInfoSet) {
            result.firmwareUpdateInfo = firmwareUpdateInfo
        }
        // As with channels, an absent "type" key keeps the instance's own videoType.
        result.videoType = videoType ?: result.videoType
        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: VideoDeviceModel?) {
        // This adapter never writes null itself; callers needing null output must wrap it with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key spelling here must match options exactly, or a written object would not read back
        // into the same properties.
        writer.beginObject()
        writer.name("id")
        this.intAdapter.toJson(writer, value_.id)
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("username")
        this.stringAdapter.toJson(writer, value_.user)
        writer.name("password")
        this.stringAdapter.toJson(writer, value_.password)
        writer.name("ip")
        this.nullableStringAdapter.toJson(writer, value_.ip)
        writer.name("ddns")
        this.nullableStringAdapter.toJson(writer, value_.ddns)
        writer.name("service_port")
        this.intAdapter.toJson(writer, value_.servicePort)
        writer.name("http_port")
        this.intAdapter.toJson(writer, value_.httpPort)
        writer.name("serial")
        this.stringAdapter.toJson(writer, value_.serial)
        writer.name("group")
        this.nullableIntAdapter.toJson(writer, value_.groupId)
        writer.name("connections")
        this.connectionsAdapter.toJson(writer, value_.connections)
        writer.name("firmware_version")
        this.nullableStringAdapter.toJson(writer, value_.firmwareVersion)
        writer.name("model")
        this.nullableStringAdapter.toJson(writer, value_.model)
        writer.name("build_date")
        this.nullableStringAdapter.toJson(writer, value_.buildDate)
        writer.name("local_channels_count")
        this.nullableIntAdapter.toJson(writer, value_.localChannelsCount)
        writer.name("remote_channels_count")
        this.nullableIntAdapter.toJson(writer, value_.remoteChannelsCount)
        writer.name("multiboxes")
        this.nullableMutableListOfMultiboxModelAdapter.toJson(writer, value_.multiboxes)
        writer.name("local_alarm")
        this.nullableLocalAlarmModelAdapter.toJson(writer, value_.localAlarm)
        writer.name("compatibility_mode")
        this.booleanAdapter.toJson(writer, value_.compatibilityMode)
        writer.name("channels")
        this.mutableListOfChannelModelAdapter.toJson(writer, value_.channels)
        writer.name("firmwareUpdateInfo")
        this.nullableFirmwareUpdateInfoAdapter.toJson(writer, value_.firmwareUpdateInfo)
        writer.name("type")
        this.videoTypeAdapter.toJson(writer, value_.videoType)
        writer.endObject()
    }

}
