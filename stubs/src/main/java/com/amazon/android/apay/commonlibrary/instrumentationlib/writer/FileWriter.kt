// Stand-in for FileWriter of the Amazon Pay instrumentation library: the event files that the SDK
// writes in the app's storage, one folder per event type, which its publisher worker uploads.
package com.amazon.android.apay.commonlibrary.instrumentationlib.writer

import android.content.Context
import java.io.File
import java.io.IOException

class FileWriter(private val context: Context) {

    private fun folder(eventType: String) = File(context.filesDir, "apay_events/$eventType")

    /** The names of the event type's files, oldest name first. */
    fun listFiles(eventType: String): List<String> =
        folder(eventType).list()?.sorted() ?: emptyList()

    fun readFile(fileName: String, eventType: String): String = File(folder(eventType), fileName).readText()

    fun deleteFile(fileName: String, eventType: String) {
        File(folder(eventType), fileName).delete()
    }

    fun renameFile(fileName: String, newFileName: String, eventType: String) {
        if (!File(folder(eventType), fileName).renameTo(File(folder(eventType), newFileName))) {
            throw IOException("Could not rename $fileName to $newFileName")
        }
    }

    /** When the file was last written (0 for a file that is not there). */
    fun getCreationTime(fileName: String, eventType: String): Long = File(folder(eventType), fileName).lastModified()
}
