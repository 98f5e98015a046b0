/*
 * Manages event files of one type: renameToLog turns an active file into a .log file and deletes
 * it if the rename fails, while rotateFiles trims a file list that has grown past its limit.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.FileWriter

object LogFileRotator {
    private val TAG: String? = LogFileRotator::class.simpleName

    fun renameToLog(fileWriter: FileWriter, currentActiveFile: String, eventType: String): String {
        val rotatedFileName = StringBuilder().apply {
            // Drops the last four characters, so "a.tmp" becomes "a.log"; names shorter than four
            // characters throw.
            append(currentActiveFile.substring(0, currentActiveFile.length - 4))
            append(".log")
        }.toString()
        try {
            fileWriter.renameFile(currentActiveFile, rotatedFileName, eventType)
        } catch (exception: Exception) {
            fileWriter.deleteFile(currentActiveFile, eventType)
            throw exception
        }
        return rotatedFileName
    }

    fun rotateFiles(listOfFiles: MutableList<String>, fileWriter: FileWriter, maxFileCount: Int, eventType: String) {
        if (listOfFiles.size > maxFileCount) {
            // Deletes only one file per call, the entry that was first before the reversal, and
            // leaves the caller's list reversed.
            listOfFiles.reverse()
            val latestFileName = listOfFiles[0]
            val oldestFileName = listOfFiles.last()
            fileWriter.deleteFile(oldestFileName, eventType)
            listOfFiles.removeLast()
        }
    }
}
