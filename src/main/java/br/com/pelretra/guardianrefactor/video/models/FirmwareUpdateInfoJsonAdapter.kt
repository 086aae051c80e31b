/*
 * Converts FirmwareUpdateInfo to and from a JSON object with seven fixed keys. Five keys are read
 * and written as byte arrays and two as booleans, through adapters taken from the Moshi instance.
 * fromJson fills one local per key, rejects explicit nulls and skips unknown keys. Once the object
 * closes, it fails on any missing key except processInitialized. A bit mask records whether
 * processInitialized was seen, which decides between the direct constructor and a reflectively
 * found one that applies defaults. toJson writes every key in the same fixed order.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Holds the option table, the two delegate adapters and a cached constructor, so one instance can
 * be reused for every read and write.
 */
class FirmwareUpdateInfoJsonAdapter(moshi: Moshi) : JsonAdapter<FirmwareUpdateInfo>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches 0 to 6
     * must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("oldVersion", "newVersion",
        "packageUrl", "packageId", "checksum", "hasUpdateAvailable", "processInitialized")

    /**
     * One adapter serves all five byte-array properties; the last argument only names a property
     * for Moshi's error messages.
     */
    private val byteArrayAdapter: JsonAdapter<ByteArray> = moshi.adapter(ByteArray::class.java,
        emptySet(), "oldVersion")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "hasUpdateAvailable")

    /**
     * Holds the constructor that takes the default mask. It is looked up only when
     * processInitialized is absent and is then kept for later calls; Volatile makes the stored
     * reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<FirmwareUpdateInfo>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("FirmwareUpdateInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): FirmwareUpdateInfo {
        var oldVersion: ByteArray? = null
        var newVersion: ByteArray? = null
        var packageUrl: ByteArray? = null
        var packageId: ByteArray? = null
        var checksum: ByteArray? = null
        var hasUpdateAvailable: Boolean? = null
        var processInitialized: Boolean = false
        // Starts with every bit set. Bit 6 (0x40) stands for processInitialized, and while that
        // bit is set the value has not been read.
        var mask0 = -1
        reader.beginObject()
        // If a key appears twice, the later value stays in its local. A JSON null for any known
        // key throws at once instead of falling back to a default.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> oldVersion = byteArrayAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("oldVersion", "oldVersion", reader)

                1 -> newVersion = byteArrayAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("newVersion", "newVersion", reader)

                2 -> packageUrl = byteArrayAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("packageUrl", "packageUrl", reader)

                3 -> packageId = byteArrayAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("packageId", "packageId", reader)

                4 -> checksum = byteArrayAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("checksum", "checksum", reader)

                5 -> hasUpdateAvailable = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("hasUpdateAvailable", "hasUpdateAvailable", reader)

                6 -> {
                    processInitialized = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("processInitialized", "processInitialized", reader)
                    // Clear the default-value bit of processInitialized, since it was present
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                -1 -> {
                    // The name matched nothing in options, so its key and whole value are skipped
                    // without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask0 equals 0xffffffbf only when bit 6 was cleared, which means processInitialized was
        // read, so the plain constructor gets every value. The checks for missing required keys
        // run in argument order, so the first absent key is the one reported.
        return if (mask0 == 0xffffffbf.toInt()) FirmwareUpdateInfo(oldVersion ?: throw Util.missingProperty("oldVersion", "oldVersion", reader),
                newVersion ?: throw Util.missingProperty("newVersion", "newVersion", reader),
                packageUrl ?: throw Util.missingProperty("packageUrl", "packageUrl", reader),
                packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
                hasUpdateAvailable ?: throw Util.missingProperty("hasUpdateAvailable", "hasUpdateAvailable", reader),
                processInitialized
        ) else {
            // Otherwise processInitialized was absent. For example, input with only the six other
            // keys leaves mask0 at -1. This constructor gets that mask and a null marker, and the
            // set bit makes it use processInitialized's declared default instead of the local
            // false.
            val constructorRef = this.constructorRef ?:
                FirmwareUpdateInfo::class.java.getDeclaredConstructor(ByteArray::class.java, ByteArray::class.java, ByteArray::class.java, ByteArray::class.java, ByteArray::class.java, Boolean::class.java, Boolean::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .apply {
                        this@FirmwareUpdateInfoJsonAdapter.constructorRef = this
                    }
            constructorRef.newInstance(
                oldVersion ?: throw Util.missingProperty("oldVersion", "oldVersion", reader),
                newVersion ?: throw Util.missingProperty("newVersion", "newVersion", reader),
                packageUrl ?: throw Util.missingProperty("packageUrl", "packageUrl", reader),
                packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                checksum ?: throw Util.missingProperty("checksum", "checksum", reader),
                hasUpdateAvailable ?: throw Util.missingProperty("hasUpdateAvailable", "hasUpdateAvailable", reader),
                processInitialized,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, including processInitialized, so the output has all seven keys. A
     * null value is refused here and must be handled by wrapping the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FirmwareUpdateInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("oldVersion")
        byteArrayAdapter.toJson(writer, value_.oldVersion)
        writer.name("newVersion")
        byteArrayAdapter.toJson(writer, value_.newVersion)
        writer.name("packageUrl")
        byteArrayAdapter.toJson(writer, value_.packageUrl)
        writer.name("packageId")
        byteArrayAdapter.toJson(writer, value_.packageId)
        writer.name("checksum")
        byteArrayAdapter.toJson(writer, value_.checksum)
        writer.name("hasUpdateAvailable")
        booleanAdapter.toJson(writer, value_.hasUpdateAvailable)
        writer.name("processInitialized")
        booleanAdapter.toJson(writer, value_.processInitialized)
        writer.endObject()
    }
}
