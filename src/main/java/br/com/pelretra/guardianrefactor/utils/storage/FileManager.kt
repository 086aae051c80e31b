/*
 * Manages where camera recordings and snapshots are stored and how they reach the device gallery.
 * Raw recordings get a fixed per-channel name in app-private storage and are converted to MP4 by
 * the stream converter. The MP4 is then either copied into MediaStore (Android Q and later) or
 * left on public storage and registered with the media scanner (older versions). Snapshots follow
 * the same split: Bitmaps are compressed straight into a MediaStore entry, or a public-directory
 * path is built for the caller to write to. File names join device id, channel index and a
 * millisecond timestamp or event index with underscores.
 */
package br.com.pelretra.guardianrefactor.utils.storage

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.database.SQLException
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.video.ChannelStream
import com.company.StreamConvertor.IStreamConvertor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.Locale
import timber.log.Timber

@SuppressLint("StaticFieldLeak")
object FileManager {
    private var filesParentPath = ParentPath.INTERNAL
    /**
     * Resolved from the application context when the object is first touched, so that context must
     * already exist; init can later replace it, and getVideoPath and getEventImagePath read it on
     * every call.
     */
    private var devicePath = ContextWrapper(GuardianApplication.applicationContext()).filesDir.absolutePath
    private const val thumbnailDir = "Thumbnails"
    private const val videoEventDir = "Video"
    private const val imageEventDir = "Image"
    private const val tokenDivider = "_"

    /**
     * Like devicePath, read once during object initialization; the gallery relative paths and
     * legacy public paths all nest under these album names.
     */
    private val VIDEOS_ALBUM_NAME =
        GuardianApplication.applicationContext().getString(R.string.videos_album_name)
    private val PICTURES_ALBUM_NAME =
        GuardianApplication.applicationContext().getString(R.string.pictures_album_name)

    private const val TYPE_MP4 = "video/mp4"

    private const val AUTHORITY = "br.com.pelretra.guardianrefactor.fileprovider"

    enum class ParentPath {
        INTERNAL
    }

    /**
     * Only refreshes the private base path; paths already returned by getVideoPath or
     * getEventImagePath are not updated.
     */
    fun init(context: Context) {
        devicePath = ContextWrapper(context).filesDir.absolutePath
    }

    fun deleteFilePath(filePath: String): Boolean {
        val file = File(filePath)
        return file.delete()
    }

    fun deleteFile(filePath: String, fileName: String): Boolean {
        val file = File(filePath, fileName)
        return file.delete()
    }

    /**
     * Uses the same timestamp-free name as createInternalVideoFile(channel, ".dav"), so each
     * device and channel pair has at most one pending raw recording, e.g. "abc_2.dav".
     */
    fun hasPendingRecord(channel: ChannelStream): Boolean {
        val path: File = GuardianApplication.applicationContext().filesDir
        val file = File(path, writeFileName(channel, ".dav"))

        return file.exists()
    }

    /**
     * Only builds a path under the public Pictures album; no directory or file is created here.
     */
    fun createJpgFileLegacyWithMillis(channel: ChannelStream): String {
        val outputPath =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath}${File.separator}${PICTURES_ALBUM_NAME}${File.separator}"

        val newFile = File(outputPath + writeFileNameWithMillis(channel, ".jpg"))

        return newFile.absolutePath
    }

    fun createInternalVideoFile(channel: ChannelStream, extension: String): String {
        val path: File = GuardianApplication.applicationContext().filesDir
        val file = File(path, writeFileName(channel, extension))
        return file.absolutePath
    }

    /**
     * Raw .dav and temporary .mp4 share the private base name; the raw file is deleted once
     * conversion returns, and saveMp4FileOnGallery deletes the MP4 after copying it, so only the
     * gallery copy remains.
     */
    fun saveRecord(channel: ChannelStream): Uri {
        val rawVideoFile = File(createInternalVideoFile(channel, ".dav"))
        val convertedVideoFile = File(createInternalVideoFile(channel, ".mp4"))

        convertVideoFile(rawVideoFile, convertedVideoFile.absolutePath)
        rawVideoFile.delete()

        return saveMp4FileOnGallery(channel, convertedVideoFile)
    }

    /**
     * The output name appends ".mp4" to the full raw name, so "x.dav" becomes "x.dav.mp4"; an
     * empty string is returned when the converted file is missing or has zero length.
     */
    fun saveRecordLegacy(filePath: String, needToSave: Boolean = true): String {
        val rawVideoFile = File(filePath)
        val convertedVideoFile = File(getVideoPath(needToSave), rawVideoFile.name + ".mp4")

        convertVideoFile(rawVideoFile, convertedVideoFile.absolutePath)
        rawVideoFile.delete()

        return if (convertedVideoFile.exists() && convertedVideoFile.length() > 0)
            convertedVideoFile.absolutePath else ""
    }

    /**
     * Q and later path: the MediaStore row is inserted first, then the JPEG is streamed into it at
     * quality 100.
     */
    fun createFile(channel: ChannelStream, image: Bitmap): Uri {
        val resolver: ContentResolver = GuardianApplication.applicationContext().contentResolver
        val fileName = writeFileNameWithMillis(channel, ".jpg")
        val contentValues = writeValues(fileName, FileType.IMAGE)

        val imgCollection: Uri =
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

        val imgUri = resolver.insert(imgCollection, contentValues)

        ((imgUri ?: throw SQLException("Couldn't create media store entry"))).let { uri ->
            resolver.openOutputStream(uri).use { stream ->
                if (stream != null) {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    // The caller's Bitmap is recycled after a successful write and must not be
                    // drawn again; when no stream opens, it is left untouched.
                    image.recycle()
                }
            }
            return uri
        }
    }

    fun createMp4FileLegacyWithMillis(channel: ChannelStream): String {
        // No extension is passed, so the name ends in the timestamp digits.
        val fileName = writeFileNameWithMillis(channel)
        val outputPath = getVideoPath(needToSave = false)

        val finalFilePath = outputPath + fileName

        // The Boolean from createFile is not checked, so the path is returned whenever no
        // exception escapes; only a thrown exception yields "".
        return try {
            createFile(outputPath, fileName)
            File(finalFilePath).absolutePath
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }
    }

    /**
     * Locking on the object lets only one conversion use the converter's global Init/Open/Close
     * sequence at a time.
     */
    private fun convertVideoFile(file: File, convertedFileName: String) = synchronized(this) {
        IStreamConvertor.Init()

        // 3 selects the converter's output format
        val handle = IStreamConvertor.Open(
            3, convertedFileName
        )
        // The converter is fed only when Open returns 0; any other handle skips the copy and the
        // Close.
        if (handle == 0) {
            try {
                FileInputStream(file).use { inStream ->
                    val buffer = ByteArray(1024)
                    var len: Int
                    // Copies in 1024-byte chunks; read returns -1 at end of file, which breaks the
                    // loop before InputData sees a non-positive length.
                    do {
                        len = inStream.read(buffer)
                        if (len <= 0) {
                            break
                        }
                        IStreamConvertor.InputData(handle, buffer, len)
                    } while (len > 0)
                }
                // EndInputData signals the end of input before the handle is released; the finally
                // block closes the handle even if reading throws.
                IStreamConvertor.EndInputData(handle)
            } finally {
                IStreamConvertor.Close(handle)
            }
        }
    }

    /**
     * The gallery name gets a fresh timestamp, so it differs from the source file name; the whole
     * file is read into memory before writing.
     */
    fun saveMp4FileOnGallery(channel: ChannelStream, file: File): Uri {
        val fileName = writeFileNameWithMillis(channel, ".mp4")
        val values = writeValues(fileName, FileType.VIDEO)

        val collection: Uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val resolver: ContentResolver = GuardianApplication.applicationContext().contentResolver

        val uri = resolver.insert(collection, values)

        uri?.let {
            resolver.openOutputStream(it).use { stream ->
                stream?.write(file.readBytes())
                // The source file is deleted inside the use block whether or not a stream was
                // opened.
                file.delete()
            }
        }

        return uri ?: throw SQLException("Couldn't create media store entry")
    }

    /**
     * Pre-Q path: the file already sits on public storage and only needs indexing, so the Single
     * completes from the scanner callback, which arrives asynchronously.
     */
    private fun saveMp4FileOnGalleryLegacy(path: String, ctx: Context) =
        Single.create { emitter: SingleEmitter<Uri> ->
            try {
                MediaScannerConnection.scanFile(
                    ctx, arrayOf(path), null
                ) { _, uri ->
                    if (uri == null) {
                        FirebaseCrashlytics.getInstance()
                            .recordException(Exception("scanFile failed!"))
                    }
                    // The callback can arrive after the subscriber has disposed, so emitting is
                    // guarded; the null-URI case is also reported to Crashlytics before erroring.
                    if (!emitter.isDisposed) {
                        if (uri != null) {
                            emitter.onSuccess(uri)
                        } else {
                            emitter.onError(IllegalArgumentException("scanFile failed!"))
                        }
                    }
                }
            } catch (e: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }

    private fun writeFileName(channel: ChannelStream, extension: String = ""): String {
        // Locale.ROOT keeps lowercasing independent of the device language, so the same channel
        // always maps to the same name, e.g. deviceId "ABC", index 2, ".dav" gives "abc_2.dav".
        return "${channel.deviceId}${tokenDivider}${channel.index}$extension".lowercase(Locale.ROOT)
    }

    private fun writeFileNameWithMillis(channel: ChannelStream, extension: String = ""): String {
        return "${channel.deviceId}${tokenDivider}${channel.index}${tokenDivider}${System.currentTimeMillis()}$extension".lowercase(
            Locale.ROOT
        )
    }

    /**
     * With shouldAddDate false, ["a","b"] and ".mp4" give "a_b.mp4"; with true they give
     * "a_b_<millis>.mp4". No lowercasing or character replacement is applied.
     */
    fun generateFileName(
        deviceChannelId: Array<String>,
        extension: String,
        shouldAddDate: Boolean = false
    ): String {
        var date = extension
        if (shouldAddDate) {
            date = "${tokenDivider}${System.currentTimeMillis()}$extension"
        }

        return deviceChannelId.joinToString(tokenDivider) + date
    }

    private fun getFileTypeString(type: FileType): String {
        return when (type) {
            FileType.IMAGE -> "image/jpeg"
            FileType.VIDEO -> TYPE_MP4
        }
    }

    /**
     * Used as MediaStore RELATIVE_PATH, e.g. "Pictures/<album>", so entries land in the app's
     * album inside the standard media folder.
     */
    private fun getPathFromFileType(type: FileType): String {
        return when (type) {
            FileType.IMAGE ->
                Environment.DIRECTORY_PICTURES + File.separator + PICTURES_ALBUM_NAME
            FileType.VIDEO ->
                Environment.DIRECTORY_MOVIES + File.separator + VIDEOS_ALBUM_NAME
        }
    }

    /**
     * DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so 5000 ms becomes 5 and
     * 5000 respectively.
     */
    private fun writeValues(nameWithMillis: String, type: FileType): ContentValues {
        val currentTimeMillis: Long = System.currentTimeMillis()
        val values = ContentValues()

        values.apply {
            put(MediaStore.MediaColumns.TITLE, nameWithMillis)
            put(MediaStore.MediaColumns.DISPLAY_NAME, nameWithMillis)
            put(MediaStore.MediaColumns.MIME_TYPE, getFileTypeString(type))
            put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000)
            put(MediaStore.MediaColumns.DATE_TAKEN, currentTimeMillis)
        }

        // RELATIVE_PATH exists only from Android Q, so older versions rely on the collection's
        // default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathFromFileType(type))
        }

        return values
    }

    /**
     * strPath is concatenated directly with strFile, so it must end with a separator; every path
     * from getVideoPath does. An existing file with the same name is deleted and recreated empty.
     */
    fun createFile(strPath: String, strFile: String): Boolean {
        var bReturn = false
        val file = File(strPath)
        if (!file.exists()) {
            try {
                // mkdirs creates any missing parent directories; a false result or an exception
                // ends with false before the file itself is touched.
                if (!file.mkdirs()) {
                    Timber.tag("File").e("App can't create path $strPath")
                    return bReturn
                }
            } catch (e: Exception) {
                return bReturn
            }
        }

        val newFile = File(strPath + strFile)
        if (newFile.exists()) {
            Timber.tag("File").e("Replacing file")
            newFile.delete()
        }

        try {
            bReturn =
                if (newFile.createNewFile()) {
                    true
                } else {
                    Timber.tag("File").e("Create new file failed!")
                    false
                }
        } catch (e: Exception) {
            bReturn = false
        }

        return bReturn
    }

    /**
     * true selects the public Movies album for gallery-visible output; false selects the "Video"
     * folder under the private files path. Every result ends with a separator for createFile.
     */
    private fun getVideoPath(needToSave: Boolean = true): String {
        return if (needToSave) {
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath}${File.separator}${VIDEOS_ALBUM_NAME}${File.separator}"
        } else if (filesParentPath == ParentPath.INTERNAL)
            "$devicePath/$videoEventDir/"
        else
            "${Environment.getExternalStorageDirectory()}/$videoEventDir/"
    }

    /**
     * The directory path is only built here; creating it is left to whoever writes the file.
     */
    fun getEventImagePath(): String {
        return if (filesParentPath == ParentPath.INTERNAL) {
            "$devicePath/$imageEventDir/"
        } else {
            "${Environment.getExternalStorageDirectory()}/$imageEventDir/"
        }
    }

    /**
     * The content URI is produced through AUTHORITY, so the path must fall inside a FileProvider
     * declaration with that authority or getUriForFile throws. The MIME type is always video/mp4,
     * whatever the file holds.
     */
    fun startFileShareChooser(filePath: String, context: Context) {
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    context,
                    AUTHORITY,
                    File(filePath)
                )
            )
            type = TYPE_MP4
        }
        val chooserIntent = Intent.createChooser(
            shareIntent,
            context.getString(R.string.share_file)
        )

        // The send intent carries no grant flags, so each package that can handle the share intent gets
        // read and write access to the content URI explicitly.
        val targets = context.packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)

        for (target in targets) {
            context.grantUriPermission(
                target.activityInfo.packageName,
                FileProvider.getUriForFile(
                    context,
                    AUTHORITY,
                    File(filePath)
                ),
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        context.startActivity(chooserIntent)
    }

    /**
     * Every item is followed by an underscore, so ["a","1"] with ".mp4" gives "a_1_<millis>.mp4".
     */
    private fun generateFileNameWithDate(deviceChannelId: Array<String>, extension: String): String {
        var tmpName = ""

        for (item in deviceChannelId) {
            tmpName += "${item}_"
        }

        return tmpName + System.currentTimeMillis().toString() + extension
    }

    /**
     * Same shape as generateFileNameWithDate but with the event index, e.g. ["cam","2"], 7, ".jpg"
     * gives "cam_2_7.jpg".
     */
    private fun generateFileNameWithEventIndex(
        deviceId: Array<String>,
        eventIndex: Int,
        extension: String
    ): String {
        var tmpName = ""

        for (item in deviceId) {
            tmpName += "${item}_"
        }

        return tmpName + eventIndex + extension
    }

    fun createFileForDownload(
        deviceId: String,
        channelIndex: Int,
        needToSave: Boolean
    ): String? {
        // Colons are replaced across the whole name, so an id "AA:BB" yields
        // "AA#BB_3_<millis>.mp4".
        val fileName = generateFileNameWithDate(
            arrayOf(deviceId, channelIndex.toString()),
            ".mp4"
        ).replace(":", "#")

        val outputPath = getVideoPath(needToSave)
        // The file is created empty up front; null tells the caller neither directory nor file
        // could be made.
        return if (createFile(outputPath, fileName)) {
            outputPath + fileName
        } else {
            null
        }
    }

    /**
     * Only returns a name; nothing is created on disk.
     */
    fun createImageFileName(deviceImageId: Array<String>, eventIndex: Int): String {
        return generateFileNameWithEventIndex(
            deviceImageId, eventIndex, ".jpg"
        ).replace(":", "#")
    }

    @Throws(FileNotFoundException::class)
    fun createImageFile(deviceImageId: Array<String>, eventIndex: Int, image: Bitmap?): Uri {
        val resolver: ContentResolver = GuardianApplication.applicationContext().contentResolver
        // Unlike createImageFileName, colons are kept in this name.
        val fileName = generateFileNameWithEventIndex(
            deviceImageId, eventIndex, ".jpg"
        )
        val contentValues = writeValues(fileName, FileType.IMAGE)

        val imgCollection: Uri =
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

        val imgUri = resolver.insert(imgCollection, contentValues)

        ((imgUri ?: throw SQLException("Couldn't create media store entry"))).let { uri ->
            resolver.openOutputStream(uri).use { stream ->
                if (stream != null) {
                    // A null Bitmap still leaves an empty MediaStore entry whose URI is returned;
                    // this Bitmap is not recycled.
                    image?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                }
            }
            return uri
        }
    }

    fun createImageFileLegacy(deviceImageId: Array<String>, eventIndex: Int): String {
        val outputPath =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath}${File.separator}${PICTURES_ALBUM_NAME}${File.separator}"
        return File(
            outputPath + generateFileNameWithEventIndex(deviceImageId, eventIndex, ".jpg")
        ).absolutePath
    }

    /**
     * Same scanner-to-Single bridge as saveMp4FileOnGalleryLegacy, exposed for images already
     * written to a public path.
     */
    fun addImageToGallery(path: String, ctx: Context) =
        Single.create { emitter: SingleEmitter<Uri> ->
            try {
                MediaScannerConnection.scanFile(
                    ctx, arrayOf(path), null
                ) { _, uri ->
                    if (uri == null) {
                        FirebaseCrashlytics.getInstance()
                            .recordException(Exception("scanFile failed!"))
                    }
                    if (!emitter.isDisposed) {
                        if (uri != null) {
                            emitter.onSuccess(uri)
                        } else {
                            emitter.onError(IllegalArgumentException("scanFile failed!"))
                        }
                    }
                }
            } catch (e: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }

    /**
     * On Q and later the copy into MediaStore runs at call time because Single.just takes an
     * evaluated value, so its failures throw from this call rather than through the Single.
     */
    fun saveMp4File(filePath: String, channel: ChannelStream, ctx: Context): Single<Uri> =
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> saveMp4FileOnGalleryLegacy(
                filePath, ctx
            )
            else -> Single.just(saveMp4FileOnGallery(channel, File(filePath)))
        }

    /**
     * Drives both the MIME type and the relative gallery path in writeValues.
     */
    private enum class FileType {
        VIDEO, IMAGE
    }
}
