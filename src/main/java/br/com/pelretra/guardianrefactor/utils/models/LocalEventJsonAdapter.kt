/*
 * Converts LocalEvent to and from a JSON object with Moshi, delegating each field to an adapter
 * fetched from the Moshi instance when the adapter is built. fromJson reads keys in any order,
 * matches them against a fixed list of JSON names, and records in a bitmask which ones appeared.
 * When every key except dvr_time has been seen, it calls the primary constructor directly.
 * Otherwise it calls Kotlin's synthetic default-argument constructor through a cached reflective
 * handle, so unseen parameters take their declared defaults. toJson writes the same seventeen
 * names in a fixed order, and several of them differ from the property names, such as zone for
 * sector and camera for channel.
 */
package br.com.pelretra.guardianrefactor.utils.models

import br.com.pelretra.guardianrefactor.amt.models.AlarmEvent
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.models.SimplifiedAlarmCentral
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

/**
 * moshi is used only while the fields below are initialised, to look up the per-field adapters; no
 * reference to it is kept.
 */
class LocalEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocalEvent>() {
    /**
     * Each name's position is the index selectName returns, so the when branches in fromJson
     * depend on this exact order, and inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "event", "timestamp", "event_real_time", "dvr_time", "alarm_central",
            "url_thumb", "zone", "video_device_id", "camera", "alarm_partition", "notification",
            "alarm_user", "zone_code", "event_index", "num_pictures", "created")

    /**
     * The last argument of each lookup is the name Moshi uses when reporting errors; it need not
     * match the JSON key, as "alarmCentral" and "sector" show.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableAlarmEventAdapter: JsonAdapter<AlarmEvent?> =
            moshi.adapter(AlarmEvent::class.java, emptySet(), "event")

    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "timestamp")

    private val nullableSimplifiedAlarmCentralAdapter:
            JsonAdapter<SimplifiedAlarmCentral?> =
            moshi.adapter(SimplifiedAlarmCentral::class.java, emptySet(), "alarmCentral")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "urlThumb")

    private val nullableSectorAdapter: JsonAdapter<Sector?> =
            moshi.adapter(Sector::class.java, emptySet(), "sector")

    /**
     * Int::class.javaObjectType asks for the boxed Integer adapter, so JSON null is accepted; it
     * is shared by five properties.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "videoDeviceId")

    private val nullableEventChannelAdapter: JsonAdapter<EventChannel?> =
            moshi.adapter(EventChannel::class.java, emptySet(), "channel")

    private val nullableNotificationAdapter: JsonAdapter<Notification?> =
            moshi.adapter(Notification::class.java, emptySet(), "notification")

    /**
     * Caches the reflective synthetic constructor after the first lookup; concurrent first calls
     * may each look it up and store it, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<LocalEvent>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LocalEvent)"

    /**
     * Local variables start at null or 0 and are overwritten as keys arrive, so a repeated key
     * keeps its last value.
     */
    override fun fromJson(reader: JsonReader): LocalEvent {
        // -1 has every bit set, and each recognised key clears the bit at its option index. A set
        // bit later means "use the declared default". Example: an object with only id and event
        // clears bits 0 and 1, leaving -4.
        var mask = -1
        var id = 0
        var event: AlarmEvent? = null
        var timestamp: Date? = null
        var eventRealTime: Date? = null
        var dvrTime: Date? = null
        var alarmCentral: SimplifiedAlarmCentral? = null
        var urlThumb: String? = null
        var sector: Sector? = null
        var videoDeviceId: Int? = null
        var channel: EventChannel? = null
        var alarmPartition: Int? = null
        var notification: Notification? = null
        var alarmUser: String? = null
        var zoneCode: Int? = null
        var eventIndex: Int? = null
        var numPictures: Int? = null
        var created: Date? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id is rejected with the exception from Util.unexpectedNull
                    // instead of becoming 0. The nullable fields below accept null and still clear
                    // their bits, so an explicit null replaces a default.
                    id = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0x00000001.inv()
                }
                1 ->  {
                    event = nullableAlarmEventAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
                2 ->  {
                    timestamp = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }
                3 ->  {
                    eventRealTime = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
                4 ->  {
                    // Bit 4 is therefore never cleared and stays set whether or not dvr_time
                    // appears.
                    dvrTime = nullableDateAdapter.fromJson(reader)
                    // no mask bit for this parameter
                }
                5 ->  {
                    alarmCentral = nullableSimplifiedAlarmCentralAdapter.fromJson(reader)
                    mask = mask and 0x00000020.inv()
                }
                6 ->  {
                    urlThumb = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000040.inv()
                }
                7 ->  {
                    sector = nullableSectorAdapter.fromJson(reader)
                    mask = mask and 0x00000080.inv()
                }
                8 ->  {
                    videoDeviceId = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x00000100.inv()
                }
                9 ->  {
                    channel = nullableEventChannelAdapter.fromJson(reader)
                    mask = mask and 0x00000200.inv()
                }
                10 -> {
                    alarmPartition = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x00000400.inv()
                }
                11 -> {
                    notification = nullableNotificationAdapter.fromJson(reader)
                    mask = mask and 0x00000800.inv()
                }
                12 -> {
                    alarmUser = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00001000.inv()
                }
                13 -> {
                    zoneCode = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x00002000.inv()
                }
                14 -> {
                    eventIndex = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x00004000.inv()
                }
                15 -> {
                    numPictures = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x00008000.inv()
                }
                16 -> {
                    created = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0x00010000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key, so unrecognised keys are ignored instead of failing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -131056 equals ~0x1FFEF. That is bits 0–3 and 5–16 cleared, with bit 4 and bits 17 and
        // up still set, which is exactly the mask after every key except dvr_time was read. The -4
        // from the example above takes the reflective branch instead.
        if (mask == -131056) {
            return LocalEvent(
                    id = id,
                    event = event,
                    timestamp = timestamp,
                    eventRealTime = eventRealTime,
                    dvrTime = dvrTime,
                    alarmCentral = alarmCentral,
                    urlThumb = urlThumb,
                    sector = sector,
                    videoDeviceId = videoDeviceId,
                    channel = channel,
                    alarmPartition = alarmPartition,
                    notification = notification,
                    alarmUser = alarmUser,
                    sectorCode = zoneCode,
                    eventIndex = eventIndex,
                    numPictures = numPictures,
                    createdDate = created
            )
        } else {
            // The volatile field is read once into a local so that the null check and the later
            // call see the same value.
            var constructor = constructorRef

            if (constructor == null) {
                // The parameter list mirrors Kotlin's default-argument constructor: Integer.TYPE
                // for the non-null id and boxed Integer for the nullable Ints, then the int mask
                // and the marker. If it does not match LocalEvent's declared parameters, the
                // lookup throws NoSuchMethodException here.
                constructor = LocalEvent::class.java.getDeclaredConstructor(
                        Integer.TYPE, AlarmEvent::class.java, Date::class.java,
                        Date::class.java, Date::class.java, SimplifiedAlarmCentral::class.java,
                        String::class.java, Sector::class.java, Integer::class.java,
                        EventChannel::class.java, Integer::class.java, Notification::class.java,
                        String::class.java, Integer::class.java, Integer::class.java,
                        Integer::class.java,
                        Date::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = constructor
            }

            // Set bits in mask make the synthetic constructor ignore those arguments and use the
            // declared defaults. Exceptions thrown inside the constructor arrive wrapped in
            // InvocationTargetException.
            return constructor!!.newInstance(
                    /* id = */id,
                    /* event = */event,
                    /* timestamp = */timestamp,
                    /* eventRealTime = */eventRealTime,
                    /* dvrTime = */dvrTime,
                    /* alarmCentral = */alarmCentral,
                    /* urlThumb = */urlThumb,
                    /* sector = */sector,
                    /* videoDeviceId = */videoDeviceId,
                    /* channel = */channel,
                    /* alarmPartition = */alarmPartition,
                    /* notification = */notification,
                    /* alarmUser = */alarmUser,
                    /* sectorCode = */zoneCode,
                    /* eventIndex = */eventIndex,
                    /* numPictures = */numPictures,
                    /* createdDate = */created,
                    /* int mask 0 */mask,
                    /* constructorMarker = */null
            )
        }
    }

    /**
     * Every property is written under its JSON name regardless of value; whether null entries
     * appear in the output follows the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: LocalEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("event")
        nullableAlarmEventAdapter.toJson(writer, value_.event)
        writer.name("timestamp")
        nullableDateAdapter.toJson(writer, value_.timestamp)
        writer.name("event_real_time")
        nullableDateAdapter.toJson(writer, value_.eventRealTime)
        writer.name("dvr_time")
        nullableDateAdapter.toJson(writer, value_.dvrTime)
        writer.name("alarm_central")
        nullableSimplifiedAlarmCentralAdapter.toJson(writer, value_.alarmCentral)
        writer.name("url_thumb")
        nullableStringAdapter.toJson(writer, value_.urlThumb)
        writer.name("zone")
        nullableSectorAdapter.toJson(writer, value_.sector)
        writer.name("video_device_id")
        nullableIntAdapter.toJson(writer, value_.videoDeviceId)
        writer.name("camera")
        nullableEventChannelAdapter.toJson(writer, value_.channel)
        writer.name("alarm_partition")
        nullableIntAdapter.toJson(writer, value_.alarmPartition)
        writer.name("notification")
        nullableNotificationAdapter.toJson(writer, value_.notification)
        writer.name("alarm_user")
        nullableStringAdapter.toJson(writer, value_.alarmUser)
        writer.name("zone_code")
        // sectorCode goes under zone_code, the key fromJson reads it from. An object written here
        // has every key, so reading it back takes the direct-constructor path.
        nullableIntAdapter.toJson(writer, value_.sectorCode)
        writer.name("event_index")
        nullableIntAdapter.toJson(writer, value_.eventIndex)
        writer.name("num_pictures")
        nullableIntAdapter.toJson(writer, value_.numPictures)
        writer.name("created")
        nullableDateAdapter.toJson(writer, value_.createdDate)
        writer.endObject()
    }
}
