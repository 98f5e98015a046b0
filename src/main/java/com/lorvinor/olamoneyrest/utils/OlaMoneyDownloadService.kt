package com.lorvinor.olamoneyrest.utils

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves downloaded documents through the system file picker. downloadFile fetches the bytes and
 * opens the picker with the suggested file name; the launcher made by createFileCreatorLauncher
 * then writes the bytes held for its task id to the file the user chose.
 */
object OlaMoneyDownloadService {

    private const val TAG = "OlaMoneyDownloadService"

    /**
     * Bytes waiting for the user to pick a file, by task id. An entry is dropped once written or
     * once the picker is cancelled.
     */
    private val pendingFiles = HashMap<Int, ByteArray>()

    fun createFileCreatorLauncher(fragment: Fragment, taskId: Int): ActivityResultLauncher<String> {
        return fragment.registerForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri: Uri? ->
            val bytes = synchronized(pendingFiles) { pendingFiles.remove(taskId) }
            val context = fragment.context
            if (uri != null && bytes != null && context != null) {
                writeFile(context, uri, bytes)
            }
        }
    }

    suspend fun downloadFile(
        context: Context,
        launcher: ActivityResultLauncher<String>,
        taskId: Int,
        fileName: String,
        fetch: suspend () -> NetworkStatus<ByteArray?>
    ) {
        val status = fetch()
        val bytes = status.body
        withContext(Dispatchers.Main) {
            if (status is NetworkStatus.Success && bytes != null) {
                synchronized(pendingFiles) { pendingFiles[taskId] = bytes }
                launcher.launch(fileName)
            } else {
                val message = status.error?.message ?: "could not download at the moment"
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun writeFile(context: Context, uri: Uri, bytes: ByteArray) {
        try {
            context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
        } catch (e: Exception) {
            OlaLog.logInfo(TAG, e.stackTraceToString())
            Toast.makeText(context, "could not save the file", Toast.LENGTH_SHORT).show()
        }
    }
}
