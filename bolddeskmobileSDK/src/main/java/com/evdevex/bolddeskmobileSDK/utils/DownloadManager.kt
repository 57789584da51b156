/*
 * Downloads ticket attachments over HTTP into the shared Downloads folder under an app-named
 * "files" subfolder and publishes per-attachment progress as a StateFlow. fetchAndSaveFile checks
 * for an existing copy, marks the id active and hands off to performDownload. That method streams
 * to a temp file on the IO dispatcher and then moves it into place through MediaStore on Q and
 * later, or through direct file copy before that. The per-id maps are written on the Main
 * dispatcher, and cleanup clears them once the completion handler has run.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.Attachment
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The scope runs on Main by default, and SupervisorJob keeps one failed download from cancelling
 * the others.
 */
object DownloadManager : CoroutineScope by CoroutineScope(Dispatchers.Main + SupervisorJob()) {

    /**
     * Maps attachment id to a fraction from 0 to 1; an id is present only while its download is in
     * flight.
     */
    private val _activeDownloads = MutableStateFlow<Map<Int, Double>>(emptyMap())
    val activeDownloads: StateFlow<Map<Int, Double>> = _activeDownloads.asStateFlow()

    /**
     * These maps are keyed by attachment id and filled in performDownload; cleanup or
     * cancelAllDownloads removes their entries.
     */
    private val completionHandlers = mutableMapOf<Int, ((Boolean, File?) -> Unit)?>()
    private val fileNames = mutableMapOf<Int, String>()
    private val isDownloadingMap = mutableMapOf<Int, AtomicBoolean>()

    /**
     * Lowercase extensions with no leading dot.
     */
    val IMAGE_EXTENSIONS: Set<String> = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "ico", "tiff", "heic")

    fun fetchAndSaveFile(attachment: Attachment, context: Context) {
        val existingFile = checkAlreadyExists(context, attachment.name)
        if (existingFile?.exists() == true) {
            val msg = context.getString(R.string.fileAlreadyDownloadedText)
            ToastManager.show(msg, ToastType.Warning)
            return
        }

        // A second tap on the same attachment returns here because the id is already marked
        // active.
        if (_activeDownloads.value.containsKey(attachment.id)) return

        // A small non-zero value marks the id active before any bytes arrive.
        _activeDownloads.value = _activeDownloads.value + (attachment.id to 0.001)
        performDownload(
            attachmentId = attachment.id,
            urlString = attachment.fileUrl,
            fileName = attachment.name,
            context = context,
            completion = { success, _ ->
                if (success) {
                    val msg = context.getString(R.string.attachmentDownloadedText)
                    ToastManager.show(msg, ToastType.Success)
                } else {
                    val msg = context.getString(R.string.downloadFailedText)
                    ToastManager.show(msg, ToastType.Failure)
                }
            }
        )
    }

    private fun performDownload(
        attachmentId: Int,
        urlString: String,
        fileName: String,
        context: Context,
        completion: ((Boolean, File?) -> Unit)? = null
    ) {
        // A malformed URL is reported as a failure before any per-id state is stored.
        val url = try { URL(urlString) } catch (_: Exception) {
            completion?.invoke(false, null)
            return
        }

        fileNames[attachmentId] = fileName
        completionHandlers[attachmentId] = completion
        isDownloadingMap[attachmentId] = AtomicBoolean(true)

        // This work runs off the main thread, and every change to activeDownloads or the handler
        // maps is switched back to Main.
        launch(Dispatchers.IO) {
            var success = false
            var resultFile: File? = null
            // These are kept outside the try so the catch block can close or delete whatever had
            // been opened when a step threw.
            var openedConnection: HttpURLConnection? = null
            var openedInput: InputStream? = null
            var openedOutput: FileOutputStream? = null
            var openedTempFile: File? = null

            try {
                val connection = (url.openConnection() as HttpURLConnection).also { openedConnection = it }
                connection.setRequestProperty("bd-datatoken", AppConstants.fileToken)
                connection.connect()

                val totalBytes = connection.contentLength.toLong()
                // An unknown length (-1) or zero length is treated as failure because progress is
                // divided by this value. The finally block still runs after return@launch, but
                // cleanup has already removed the handler, so the completion is not invoked a
                // second time.
                if (totalBytes <= 0) {
                    connection.disconnect()
                    withContext(Dispatchers.Main) {
                        completion?.invoke(false, null)
                        cleanup(attachmentId)
                    }
                    return@launch
                }

                val inputStream = connection.inputStream.also { openedInput = it }
                // The suffix is the text after the last dot plus ".tmp", so "report.pdf" gives
                // "pdf.tmp"; a name with no dot is used whole.
                val tempFile = File.createTempFile("download_$attachmentId", fileName.takeLastWhile { it != '.' } + ".tmp").also { openedTempFile = it }
                val outputStream = FileOutputStream(tempFile).also { openedOutput = it }

                val buffer = ByteArray(8 * 1024)
                var bytesRead: Int
                var bytesDownloaded = 0L

                // The loop stops only at end of stream (-1), and zero-length reads are skipped.
                // Example: with totalBytes 20000, the first full 8192-byte chunk publishes 0.4096.
                while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                    if (bytesRead > 0) {
                        outputStream.write(buffer, 0, bytesRead)
                        bytesDownloaded += bytesRead
                        val progress = bytesDownloaded.toDouble() / totalBytes.toDouble()
                        withContext(Dispatchers.Main) {
                            _activeDownloads.value = _activeDownloads.value + (attachmentId to progress)
                        }
                    }
                }

                outputStream.flush()
                outputStream.close()
                inputStream.close()

                // A null result means the save step failed and already deleted the temp file.
                resultFile = saveDownloadedFile(context, tempFile, fileName)
                success = resultFile != null

                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { openedOutput?.close() }
                runCatching { openedInput?.close() }
                openedConnection?.disconnect()
                openedTempFile?.delete()
                resultFile?.delete()
            } finally {
                // Runs on Main whether the download succeeded, failed or threw. The handler gets
                // the outcome first, then cleanup drops the id from every map.
                withContext(Dispatchers.Main) {
                    if (success) {
                        _activeDownloads.value = _activeDownloads.value + (attachmentId to 1.0)
                    }
                    completionHandlers[attachmentId]?.invoke(success, resultFile)
                    cleanup(attachmentId)
                }
            }
        }
    }

    /**
     * Chooses the storage path by API level. Any exception from either path, including a rejected
     * file name, becomes null after the temp file is removed.
     */
    private fun saveDownloadedFile(context: Context, tempFile: File, fileName: String): File? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveWithMediaStore(context, tempFile, fileName)
            } else {
                saveWithFileApi(context, tempFile, fileName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            tempFile.delete()
            null
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveWithMediaStore(context: Context, tempFile: File, fileName: String): File? {
        val resolver = context.contentResolver
        val mimeType = getMimeType(File(fileName))

        val appName = context.getString(R.string.app_name)

        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, "Download/$appName/files")
            // IS_PENDING keeps the entry hidden from other apps until the copy below finishes and
            // the flag is set back to false.
            put(MediaStore.Downloads.IS_PENDING, true)
        }

        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?: return null

        resolver.openOutputStream(uri)?.use { outputStream ->
            tempFile.inputStream().use { input -> input.copyTo(outputStream) }
        }

        contentValues.clear()
        contentValues.put(MediaStore.Downloads.IS_PENDING, false)
        resolver.update(uri, contentValues, null, null)

        // The returned File is a path built from the public Downloads directory and the same
        // relative path, not one read back from the resolver.
        val publicDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val finalFile = File(publicDownloadDir, "$appName/files/$fileName")

        tempFile.delete()
        return finalFile
    }

    private fun saveWithFileApi(context: Context, tempFile: File, fileName: String): File {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val appName = context.getString(R.string.app_name)
        val appFolder = File(downloadsDir, appName)
        val filesFolder = File(appFolder, "files")

        // mkdirs also creates the app folder if it is missing.
        if (!filesFolder.exists()) filesFolder.mkdirs()

        val targetFile = resolveInsideFolder(filesFolder, fileName)
        tempFile.copyTo(targetFile, overwrite = true)
        tempFile.delete()

        return targetFile
    }

    /**
     * Comparing canonical paths rejects names such as "../x.pdf" that escape the folder. The
     * trailing separator stops a sibling folder like "files2" from passing the prefix check.
     */
    private fun resolveInsideFolder(folder: File, fileName: String): File {
        val target = File(folder, fileName)
        val folderPath = folder.canonicalPath + File.separator
        if (!target.canonicalPath.startsWith(folderPath)) {
            throw IllegalArgumentException("File name resolves outside the downloads folder")
        }
        return target
    }

    /**
     * Clearing the handler here is what keeps the finally block from reporting a result twice on
     * the zero-length path.
     */
    private fun cleanup(attachmentId: Int) {
        completionHandlers.remove(attachmentId)
        fileNames.remove(attachmentId)
        isDownloadingMap.remove(attachmentId)
        _activeDownloads.value = _activeDownloads.value - attachmentId
    }

    /**
     * Only builds the expected path and never checks for the file itself; fetchAndSaveFile calls
     * exists() on the result. Null is returned only when building the path throws.
     */
    fun checkAlreadyExists(context: Context, fileName: String): File? {
        return try {
            val appName = context.getString(R.string.app_name)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                File(downloadsDir, "$appName/files/$fileName")
            } else {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val appFolder = File(downloadsDir, appName)
                val filesFolder = File(appFolder, "files")
                File(filesFolder, fileName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Once the maps are cleared, a download still running finds no handler in its finally block,
     * so its result is not reported.
     */
    fun cancelAllDownloads() {
        launch(Dispatchers.Main) {
            isDownloadingMap.forEach { (_, isDownloading) ->
                if (isDownloading.get()) {
                }
            }
            _activeDownloads.value = emptyMap()
            completionHandlers.clear()
            fileNames.clear()
            isDownloadingMap.clear()
        }
    }

    /**
     * Falls back to the generic binary type when the extension is empty or unknown to MimeTypeMap.
     */
    fun getMimeType(file: File): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }
}
