/*
 * Converts AlarmRequestModel to and from JSON with Moshi. Reading walks the object one key at a
 * time and matches each key against a fixed name table. It keeps each decoded value in a local and
 * clears a mask bit for each optional key it sees, and it skips unknown keys. After the object
 * closes, the mask decides whether the primary constructor is called directly or a constructor
 * found by reflection applies the defaults. Writing emits all fourteen keys in table order through
 * the same per-type adapters, and the cached constructor is the only mutable state.
 */
package br.com.pelretra.guardianrefactor.amt.models

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AlarmRequestModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AlarmRequestModel>() {
  /**
   * Each name's position in this table is the number that selectName returns, and the when
   * branches in fromJson depend on that order. Inserting a key here means renumbering every branch
   * after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "alarm_model",
      "password", "description", "zones", "pgms", "connections", "ip_receiver_server_addr",
      "ip_receiver_server_port", "ip_receiver_server_account", "ip", "remote_password",
      "partitions", "group")

  /**
   * This is the primitive int adapter, so a JSON null for "id" is rejected. The elvis on the read
   * path also turns a null result into unexpectedNull.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nullableAlarmModelAdapter: JsonAdapter<AlarmModel?> =
      moshi.adapter(AlarmModel::class.java, emptySet(), "model")

  /**
   * One adapter is shared by all seven nullable String fields. The label passed here only names
   * the lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "password")

  private val nullableListOfSectorAdapter: JsonAdapter<List<Sector>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Sector::class.java), emptySet(),
      "sectors")

  private val nullableListOfPgmAdapter: JsonAdapter<List<Pgm>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Pgm::class.java), emptySet(),
      "pgms")

  private val nullableAlarmConnectionsAdapter: JsonAdapter<AlarmConnections?> =
      moshi.adapter(AlarmConnections::class.java, emptySet(), "connections")

  private val nullableListOfPartitionAdapter: JsonAdapter<List<Partition>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Partition::class.java),
      emptySet(), "partitions")

  /**
   * javaObjectType requests the boxed Integer adapter, so "group" may be null, unlike "id".
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "groupId")

  /**
   * The capacity of 39 is exactly the length of "GeneratedJsonAdapter(AlarmRequestModel)": 21 + 17
   * + 1.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AlarmRequestModel").append(')') }

  /**
   * This caches the defaults-aware constructor across calls. Two threads can both look it up at
   * the same time, and whichever result is written last is kept.
   */
  @Volatile
  private var constructorRef: Constructor<AlarmRequestModel>? = null

  public override fun fromJson(reader: JsonReader): br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel {
    // The mask starts with all 32 bits set, and bits 1 to 13 stand for the thirteen parameters
    // that have defaults. A set bit means "not read, use the default".
    var i = -1

    var id: Int? = null
    var model: AlarmModel? = null
    var password: String? = null
    var description: String? = null
    var sectors: List<Sector>? = null
    var pgms: List<Pgm>? = null
    var connections: AlarmConnections? = null
    var receiverIp: String? = null
    var receiverPort: String? = null
    var receiverAccount: String? = null
    var ip: String? = null
    var remotePassword: String? = null
    var partitions: List<Partition>? = null
    var groupId: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A name missing from the table gives -1, which the skip branch handles.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws at once. An absent "id" is caught later by missingProperty.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          model = nullableAlarmModelAdapter.fromJson(reader)
          // The bit is cleared even when the value read is JSON null, so an explicit null counts
          // as supplied.
          i = i and 2.inv()
        }
        2 -> {
          password = nullableStringAdapter.fromJson(reader)
          i = i and 4.inv()
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          i = i and 8.inv()
        }
        4 -> {
          sectors = nullableListOfSectorAdapter.fromJson(reader)
          i = i and 16.inv()
        }
        5 -> {
          pgms = nullableListOfPgmAdapter.fromJson(reader)
          i = i and 32.inv()
        }
        6 -> {
          connections = nullableAlarmConnectionsAdapter.fromJson(reader)
          i = i and 64.inv()
        }
        7 -> {
          receiverIp = nullableStringAdapter.fromJson(reader)
          i = i and 128.inv()
        }
        8 -> {
          receiverPort = nullableStringAdapter.fromJson(reader)
          i = i and 256.inv()
        }
        9 -> {
          receiverAccount = nullableStringAdapter.fromJson(reader)
          i = i and 512.inv()
        }
        10 -> {
          ip = nullableStringAdapter.fromJson(reader)
          i = i and 1024.inv()
        }
        11 -> {
          remotePassword = nullableStringAdapter.fromJson(reader)
          i = i and 2048.inv()
        }
        12 -> {
          partitions = nullableListOfPartitionAdapter.fromJson(reader)
          i = i and 4096.inv()
        }
        13 -> {
          groupId = nullableIntAdapter.fromJson(reader)
          i = i and 8192.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed as well, or the next hasNext would see it instead of the
          // following name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFC001 is -1 with bits 1 to 13 cleared (~0x3FFE), so it is reached only when all
    // thirteen optional keys were present. Example: {"id":5,"password":"x"} leaves i = -1 and ~4 =
    // 0xFFFFFFFB, which does not match, so control falls through to the reflective constructor.
    if (i == 0xFFFFC001.toInt()) {
      return AlarmRequestModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        model = model,
        password = password,
        description = description,
        sectors = sectors,
        pgms = pgms,
        connections = connections,
        receiverIp = receiverIp,
        receiverPort = receiverPort,
        receiverAccount = receiverAccount,
        ip = ip,
        remotePassword = remotePassword,
        partitions = partitions,
        groupId = groupId
      )
    }

    val localConstructor: Constructor<AlarmRequestModel>? = this.constructorRef
    // This is the synthetic constructor: the fourteen property types, then an int mask, then the
    // default-constructor marker. Its parameter list must change whenever a property is added,
    // removed or retyped.
    val constructor =
        localConstructor ?: AlarmRequestModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        AlarmModel::class.java, String::class.java, String::class.java, List::class.java,
        List::class.java, AlarmConnections::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, List::class.java,
        Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments whose mask bit is still set are replaced by their declared defaults. The trailing
    // null fills the marker slot.
    return constructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        model,
        password,
        description,
        sectors,
        pgms,
        connections,
        receiverIp,
        receiverPort,
        receiverAccount,
        ip,
        remotePassword,
        partitions,
        groupId,
        i,
        null
    )
  }

  /**
   * Every property is always written, in table order. Whether null-valued keys reach the output
   * depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel?) {
    if (value_ == null) {
      // A null top-level value is refused here. Callers that need null support must wrap the
      // adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("alarm_model")
    nullableAlarmModelAdapter.toJson(writer, value_.model)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value_.password)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("zones")
    nullableListOfSectorAdapter.toJson(writer, value_.sectors)
    writer.name("pgms")
    nullableListOfPgmAdapter.toJson(writer, value_.pgms)
    writer.name("connections")
    nullableAlarmConnectionsAdapter.toJson(writer, value_.connections)
    writer.name("ip_receiver_server_addr")
    nullableStringAdapter.toJson(writer, value_.receiverIp)
    writer.name("ip_receiver_server_port")
    nullableStringAdapter.toJson(writer, value_.receiverPort)
    writer.name("ip_receiver_server_account")
    nullableStringAdapter.toJson(writer, value_.receiverAccount)
    writer.name("ip")
    nullableStringAdapter.toJson(writer, value_.ip)
    writer.name("remote_password")
    nullableStringAdapter.toJson(writer, value_.remotePassword)
    writer.name("partitions")
    nullableListOfPartitionAdapter.toJson(writer, value_.partitions)
    writer.name("group")
    nullableIntAdapter.toJson(writer, value_.groupId)
    writer.endObject()
  }
}
