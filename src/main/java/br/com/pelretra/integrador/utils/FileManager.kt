/*
 * Gathers file helpers: timestamped names, file creation, public picture and movie folders,
 * media-scanner requests, free space, and converting a recording to MP4 through IStreamConvertor.
 * The folder helpers return paths ending in a slash, so callers can append a file name directly.
 */
package br.com.pelretra.integrador.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.company.StreamConvertor.IStreamConvertor
import java.io.File
import java.io.FileInputStream

object FileManager {

    fun generateFileNameWithDate(ids: Array<String>, extension: String): String {
        val joinedIds = ids.joinToString("_")
        val time = System.currentTimeMillis()
        // For example, ids ["a","b"] with ".jpg" at 12345 ms give "a_b_12345.jpg".
        return "${joinedIds}_$time$extension"
    }

    fun createFile(name: String, path: String): Boolean {
        val branchDir = File(path)
        if (!branchDir.exists() && !branchDir.mkdirs()) {
            return false
        }
        // The name is appended without a separator, so path must already end in "/", as the folder
        // helpers' paths do.
        val file = File(path + name)
        // createNewFile returns false when the file already exists, so an existing name reports
        // failure.
        if (file.createNewFile()) {
            return true
        }
        return false
    }

    fun getImagePath(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/Guardian/"
    }

    fun getVideoPath(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + "/Guardian/"
    }

    fun getFile(pathName: String): File {
        return File(pathName)
    }

    fun addMediaToGallery(path: String, ctx: Context): Boolean {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(File(path))
        ctx.sendBroadcast(scanIntent)
        // Always returns true; sendBroadcast gives no result back.
        return true
    }

    fun getFreeSpace(path: String): Long {
        val file = File(path)
        return file.freeSpace
    }

    fun saveFile(filePath: String): String {
        IStreamConvertor.Init()
        val file = File(filePath)
        val fileName = file.name.replace(".dav", "")
        val outputFile = File(getVideoPath(), "$fileName.mp4")
        // Conversion runs only when Open returns 0, and that same value is passed as the handle to
        // the later calls.
        val idx = IStreamConvertor.Open(3, outputFile.absolutePath)
        if (idx == 0) {
            try {
                // The file is fed to the converter in chunks of up to 1024 bytes until read
                // reports no more data.
                FileInputStream(file).use { fis ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val cnt = fis.read(buffer)
                        if (cnt <= 0) break
                        IStreamConvertor.InputData(idx, buffer, cnt)
                    }
                }
                IStreamConvertor.EndInputData(idx)
            } finally {
                // Close runs even if reading throws.
                IStreamConvertor.Close(idx)
            }
        }
        // The source file is deleted whether or not conversion ran. An empty string is returned
        // when no non-empty output exists.
        file.delete()
        return if (outputFile.exists() && outputFile.length() > 0) outputFile.absolutePath else ""
    }
}
