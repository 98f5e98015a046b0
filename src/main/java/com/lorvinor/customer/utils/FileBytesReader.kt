package com.lorvinor.customer.utils

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException

object FileBytesReader {

    @JvmStatic
    @Throws(IOException::class)
    fun readFileBytes(filePath: String?): ByteArray {
        var fileInputStream: FileInputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        return try {
            // Open a FileInputStream to read the file
            fileInputStream = FileInputStream(filePath)

            // Create a ByteArrayOutputStream to store the bytes
            byteArrayOutputStream = ByteArrayOutputStream()

            // Read the file in chunks of 4096 bytes
            val buffer = ByteArray(4096)
            var bytesRead: Int
            // Only bytesRead bytes are copied, since a read may fill less than the buffer.
            while (fileInputStream.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }

            // Return the ByteArrayOutputStream as a ByteArray
            byteArrayOutputStream.toByteArray()
        } finally {
            // Close both streams
            fileInputStream?.close()
            // Closing a ByteArrayOutputStream has no effect; the array was already taken.
            byteArrayOutputStream?.close()
        }
    }
}
