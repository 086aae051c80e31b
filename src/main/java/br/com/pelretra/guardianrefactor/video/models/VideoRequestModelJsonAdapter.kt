/*
 * Converts VideoRequestModel to and from a JSON object whose keys are listed in options, handing
 * each field to a Moshi adapter obtained once from the Moshi instance passed in. fromJson walks
 * the object key by key and keeps each value in a local. It also clears one bit of mask0 for each
 * optional key it sees. After the object closes, the mask decides between the plain constructor
 * and a reflective call to Kotlin's default-arguments constructor, cached in constructorRef, so
 * absent fields take the model's defaults. toJson writes the same 18 keys in the same order.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class VideoRequestModelJsonAdapter(moshi: Moshi) : JsonAdapter<VideoRequestModel>() {

    /**
     * selectName returns a key's position in this list, and fromJson's when branches are numbered
     * by those positions, so inserting or reordering keys means renumbering the branches and their
     * mask bits. Keys don't always match property names: username feeds user and group feeds
     * groupId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "channels", "model",
        "ip", "ddns", "service_port", "http_port",
        "username", "password", "group", "connections",
        "firmware_version", "build_date", "local_channels_count",
        "remote_channels_count", "multiboxes", "local_alarm"
    )
    /**
     * Reads id as a primitive int, the only field without a nullable adapter, because id is the
     * one required property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "id"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "name"
    )
    private val nullableListOfChannelRequestModelAdapter: JsonAdapter<List<ChannelRequestModel>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ChannelRequestModel::class.java
            ), emptySet(), "channels"
        )
    /**
     * Uses javaObjectType (boxed Integer) so null JSON values can map to null; this single adapter
     * serves every optional Int field.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "servicePort"
    )
    private val nullableConnectionsAdapter: JsonAdapter<Connections?> = moshi.adapter(
        Connections::class.java,
        emptySet(), "connections"
    )
    /**
     * Declared as MutableList, so toJson has to pass a MutableList even though it reads the
     * model's list.
     */
    private val nullableMutableListOfMultiboxModelAdapter: JsonAdapter<MutableList<MultiboxModel>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                MultiboxModel::class.java
            ), emptySet(), "multiboxes"
        )
    private val nullableLocalAlarmModelAdapter: JsonAdapter<LocalAlarmModel?> = moshi.adapter(
        LocalAlarmModel::class.java,
        emptySet(), "localAlarm"
    )

    /**
     * Caches the reflected default-arguments constructor after its first lookup. Volatile makes a
     * value cached by one thread visible to others; two threads racing only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<VideoRequestModel>? = null

    override fun toString(): String {
        // Produces "GeneratedJsonAdapter(VideoRequestModel)", which fits the 39-character initial
        // capacity.
        return StringBuilder(39)
            .append("GeneratedJsonAdapter(").append("VideoRequestModel").append(')')
            .toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): VideoRequestModel {
        var id: Int? = null
        var name: String? = null
        var channels: List<ChannelRequestModel>? = null
        var model: String? = null
        var ip: String? = null
        var ddns: String? = null
        var servicePort: Int? = null
        var httpPort: Int? = null
        var user: String? = null
        var password: String? = null
        var groupId: Int? = null
        var connections: Connections? = null
        var firmwareVersion: String? = null
        var buildDate: String? = null
        var localChannelsCount: Int? = null
        var remoteChannelsCount: Int? = null
        var multiboxes: MutableList<MultiboxModel>? = null
        var localAlarm: LocalAlarmModel? = null
        // All bits start set, and bit n is cleared when the key at options index n is read, so a
        // bit still set marks an absent field. Bit 0 is never cleared because id is required
        // rather than defaulted.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are ignored rather than failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null id throws here at once; a missing id is caught later by
                // missingProperty when the model is built.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // An explicit null still clears the bit, so null is passed to the constructor
                    // instead of the model's default.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    channels = nullableListOfChannelRequestModelAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    ip = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    ddns = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    servicePort = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    httpPort = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    user = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    groupId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    connections = nullableConnectionsAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    firmwareVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    buildDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    localChannelsCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    remoteChannelsCount = nullableIntAdapter.fromJson(reader)
                    // -32769 equals 32768.inv(), so this clears bit 15 just as the branches above
                    // do; the next two literals clear bits 16 and 17 the same way.
                    mask0 = mask0 and -32769
                }
                16 -> {
                    multiboxes = nullableMutableListOfMultiboxModelAdapter.fromJson(reader)
                    mask0 = mask0 and -65537
                }
                17 -> {
                    localAlarm = nullableLocalAlarmModelAdapter.fromJson(reader)
                    mask0 = mask0 and -131073
                }
            }
        }
        reader.endObject()
        // -262143 is -1 with bits 1 through 17 cleared (2+4+…+131072 = 262142), so this holds only
        // when every optional key appeared and the plain constructor can take all values as read.
        if (mask0 == -262143) {
            return VideoRequestModel(
                id ?: throw Util.missingProperty("id", "id", reader),
                name,
                channels,
                model,
                ip,
                ddns,
                servicePort,
                httpPort,
                user,
                password,
                groupId,
                connections,
                firmwareVersion,
                buildDate,
                localChannelsCount,
                remoteChannelsCount,
                multiboxes,
                localAlarm
            )
        } else {
            // Example: input holding only id and name leaves mask0 at -3, so bits 2 to 17 stay set
            // and the default-arguments constructor substitutes defaults for those 16 parameters.
            var constructorRef = constructorRef
            if (constructorRef == null) {
                // Lists the 18 primary-constructor parameter types followed by the Int mask and
                // the marker type that Kotlin's default-arguments constructor takes. It must be
                // kept in step with VideoRequestModel's constructor, or getDeclaredConstructor
                // will throw NoSuchMethodException.
                constructorRef = VideoRequestModel::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, String::class.java, List::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    Connections::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, List::class.java,
                    LocalAlarmModel::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructorRef
            }
            // mask0 fills the mask slot and null fills the marker slot; id is checked for absence
            // here just as in the first branch.
            return constructorRef!!.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader), name, channels, model,
                ip, ddns, servicePort, httpPort, user, password,
                groupId, connections, firmwareVersion, buildDate,
                localChannelsCount, remoteChannelsCount, multiboxes, localAlarm,
                mask0, null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: VideoRequestModel?) {
        // A null model is refused outright; callers that need to write null must wrap the adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written even when null, so whether null-valued keys appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("channels")
        nullableListOfChannelRequestModelAdapter.toJson(writer, value_.channels)
        writer.name("model")
        nullableStringAdapter.toJson(writer, value_.model)
        writer.name("ip")
        nullableStringAdapter.toJson(writer, value_.ip)
        writer.name("ddns")
        nullableStringAdapter.toJson(writer, value_.ddns)
        writer.name("service_port")
        nullableIntAdapter.toJson(writer, value_.servicePort)
        writer.name("http_port")
        nullableIntAdapter.toJson(writer, value_.httpPort)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.user)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)
        writer.name("group")
        nullableIntAdapter.toJson(writer, value_.groupId)
        writer.name("connections")
        nullableConnectionsAdapter.toJson(writer, value_.connections)
        writer.name("firmware_version")
        nullableStringAdapter.toJson(writer, value_.firmwareVersion)
        writer.name("build_date")
        nullableStringAdapter.toJson(writer, value_.buildDate)
        writer.name("local_channels_count")
        nullableIntAdapter.toJson(writer, value_.localChannelsCount)
        writer.name("remote_channels_count")
        nullableIntAdapter.toJson(writer, value_.remoteChannelsCount)
        writer.name("multiboxes")
        // toMutableList copies the model's list into a new list that matches the adapter's
        // MutableList type; a null list stays null through the safe call.
        nullableMutableListOfMultiboxModelAdapter.toJson(writer, value_.multiboxes?.toMutableList())
        writer.name("local_alarm")
        nullableLocalAlarmModelAdapter.toJson(writer, value_.localAlarm)
        writer.endObject()
    }
}
