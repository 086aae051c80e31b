/*
 * Converts AlarmDeviceModel to and from a JSON object with snake_case keys such as "central_mac"
 * and "zones", handing each value to a Moshi adapter built once in the constructor. Reading
 * matches each name against a fixed options table, keeps each value in a local, and marks in a
 * bitmask which fields that have defaults were seen. If every such field was seen, the primary
 * constructor is called directly. Otherwise a cached reflective call to the synthetic defaults
 * constructor lets the absent fields take their declared defaults. The constructor's PartialMode
 * parameter is neither read nor written, so it always keeps its default.
 */
package br.com.pelretra.guardianrefactor.amt.models

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.PartialMode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AlarmDeviceModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AlarmDeviceModel>() {
  /**
   * Each name's position here is the index that selectName returns, so the numbered when branches
   * in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "central_mac",
      "alarm_model", "password", "description", "zones", "pgms", "connections",
      "ip_receiver_server_addr", "ip_receiver_server_port", "ip_receiver_server_account", "ip",
      "remote_password", "partitions", "group")

  /**
   * There is one adapter per type and nullability. The shared stringAdapter serves central_mac,
   * password, description and remote_password, so those keys reject JSON null while keys read
   * through nullableStringAdapter accept it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "macAddress")

  private val nullableAlarmModelAdapter: JsonAdapter<AlarmModel?> =
      moshi.adapter(AlarmModel::class.java, emptySet(), "model")

  private val listOfSectorAdapter: JsonAdapter<List<Sector>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Sector::class.java), emptySet(),
      "sectors")

  private val nullableListOfPgmAdapter: JsonAdapter<List<Pgm>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Pgm::class.java), emptySet(),
      "pgms")

  private val nullableAlarmConnectionsAdapter: JsonAdapter<AlarmConnections?> =
      moshi.adapter(AlarmConnections::class.java, emptySet(), "connections")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "ipReceiverAddress")

  private val nullableListOfPartitionAdapter: JsonAdapter<List<Partition>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Partition::class.java), emptySet(),
      "partitions")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "groupId")

  /**
   * Cached after the first lookup that needs it. Volatile makes the cached value visible across
   * threads, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AlarmDeviceModel>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AlarmDeviceModel").append(')') }

  override fun fromJson(reader: JsonReader): AlarmDeviceModel {
    // If "id" is absent, this 0 is what the reflective call passes in the primitive int slot,
    // where Java reflection would reject null; bit 0 stays set, so the constructor substitutes its
    // own default.
    var id: Int? = 0
    var macAddress: String? = null
    var model: AlarmModel? = null
    var password: String? = null
    var description: String? = null
    var sectors: List<Sector>? = null
    var pgms: List<Pgm>? = null
    var connections: AlarmConnections? = null
    var ipReceiverAddress: String? = null
    var ipReceiverPort: String? = null
    var ipReceiverAccount: String? = null
    var ip: String? = null
    var remotePassword: String? = null
    var partitions: List<Partition>? = null
    var groupId: Int? = null
    // Every bit starts set, and each field with a default clears its own bit when read: id clears
    // bit 0, alarm_model bit 2, and so on up to group at bit 14. central_mac has no default and
    // never clears bit 1, and bits 15 and above are never touched.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown names give -1. A key that repeats simply overwrites the earlier value.
      when (reader.selectName(this.options)) {
        0 -> {
          id = this.intAdapter.fromJson(reader)
          if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
          }
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // No mask update here because macAddress has no default; its absence is reported after
          // the loop.
          macAddress = this.stringAdapter.fromJson(reader)
          if (macAddress == null) {
              throw Util.unexpectedNull("macAddress", "central_mac", reader)
          }
        }
        2 -> {
          // A JSON null is accepted here and still clears the bit, so an explicit null replaces
          // the default instead of triggering it.
          model = this.nullableAlarmModelAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          password = this.stringAdapter.fromJson(reader)
          if (password == null) {
              throw Util.unexpectedNull("password", "password", reader)
          }
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          description = this.stringAdapter.fromJson(reader)
          if (description == null) {
              throw Util.unexpectedNull("description", "description", reader)
          }
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          sectors = this.listOfSectorAdapter.fromJson(reader)
          if (sectors == null) {
              throw Util.unexpectedNull("sectors", "zones", reader)
          }
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          pgms = this.nullableListOfPgmAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          connections = this.nullableAlarmConnectionsAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          ipReceiverAddress = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          ipReceiverPort = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          ipReceiverAccount = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          ip = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          remotePassword = this.stringAdapter.fromJson(reader)
          if (remotePassword == null) {
              throw Util.unexpectedNull("remotePassword", "remote_password", reader)
          }
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          partitions = this.nullableListOfPartitionAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          groupId = this.nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x4000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff8002 has bits 0 and 2 through 14 cleared and bit 1 plus bits 15 to 31 set, so it
    // matches only when every defaulted field appeared. Example: an object missing only "group"
    // leaves bit 14 set, giving 0xffffc002, so the reflective path runs and groupId gets its
    // default. Each !! holds because its bit is cleared only after a non-null read.
    if (mask0 == 0xffff8002.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return AlarmDeviceModel(
        id = id!!,
        macAddress = macAddress ?: throw Util.missingProperty("macAddress", "central_mac", reader),
        model = model,
        password = password!!,
        description = description!!,
        sectors = sectors!!,
        pgms = pgms,
        connections = connections,
        ipReceiverAddress = ipReceiverAddress,
        ipReceiverPort = ipReceiverPort,
        ipReceiverAccount = ipReceiverAccount,
        ip = ip,
        remotePassword = remotePassword!!,
        partitions = partitions,
        groupId = groupId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AlarmDeviceModel::class.java.getDeclaredConstructor(
          Int::class.java,
          String::class.java,
          AlarmModel::class.java,
          String::class.java,
          String::class.java,
          List::class.java,
          List::class.java,
          AlarmConnections::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          List::class.java,
          Int::class.javaObjectType,
          PartialMode::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the getDeclaredConstructor types: the fifteen fields, null for
      // PartialMode, then the mask, whose set bits tell the constructor which parameters to
      // replace with defaults, then null for the marker.
      return localConstructor.newInstance(
          id,
          macAddress ?: throw Util.missingProperty("macAddress", "central_mac", reader),
          model,
          password,
          description,
          sectors,
          pgms,
          connections,
          ipReceiverAddress,
          ipReceiverPort,
          ipReceiverAccount,
          ip,
          remotePassword,
          partitions,
          groupId,
          null,
          mask0,
          null
      )
    }
  }

  /**
   * Uses the same key names that fromJson reads. A null model is refused rather than written as
   * JSON null, and callers wanting that must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AlarmDeviceModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    this.intAdapter.toJson(writer, value_.id)
    writer.name("central_mac")
    this.stringAdapter.toJson(writer, value_.macAddress)
    writer.name("alarm_model")
    this.nullableAlarmModelAdapter.toJson(writer, value_.model)
    writer.name("password")
    this.stringAdapter.toJson(writer, value_.password)
    writer.name("description")
    this.stringAdapter.toJson(writer, value_.description)
    writer.name("zones")
    this.listOfSectorAdapter.toJson(writer, value_.sectors)
    writer.name("pgms")
    this.nullableListOfPgmAdapter.toJson(writer, value_.pgms)
    writer.name("connections")
    this.nullableAlarmConnectionsAdapter.toJson(writer, value_.connections)
    writer.name("ip_receiver_server_addr")
    this.nullableStringAdapter.toJson(writer, value_.ipReceiverAddress)
    writer.name("ip_receiver_server_port")
    this.nullableStringAdapter.toJson(writer, value_.ipReceiverPort)
    writer.name("ip_receiver_server_account")
    this.nullableStringAdapter.toJson(writer, value_.ipReceiverAccount)
    writer.name("ip")
    this.nullableStringAdapter.toJson(writer, value_.ip)
    writer.name("remote_password")
    this.stringAdapter.toJson(writer, value_.remotePassword)
    writer.name("partitions")
    this.nullableListOfPartitionAdapter.toJson(writer, value_.partitions)
    writer.name("group")
    this.nullableIntAdapter.toJson(writer, value_.groupId)
    writer.endObject()
  }
}
