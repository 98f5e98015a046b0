/*
 * Sends diagnostic messages and exceptions to Sentry and appends them to a text file in the app's
 * files directory. It can also watch one pending bank-SDK call that is slow to complete. log hands
 * each entry to a new background thread, which chooses a breadcrumb, a tagged message or an
 * exception capture and then calls the synchronized file writer. init sets up the Sentry client,
 * the hashed user id and the device tags that later reports carry. The watcher keeps one shared
 * function name and start time, and polls on the main looper until stopWatchingForFunction clears
 * the handler.
 */
package com.razorpay.upi

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import io.sentry.protocol.User
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * This class is used to log messages to a [File] and to Sentry.
 * To retrieve the logs, you can use [getLogFile]
 *
 */
object DebugLogger {

    /**
     * Plain string constants for the type argument; log and writeToLogFile compare only against
     * ERROR and EXCEPTION, so any other string is handled like MESSAGE.
     */
    interface TYPE {
        companion object {
            val MESSAGE = "MESSAGE"
            val ERROR = "ERROR"
            val EXCEPTION = "EXCEPTION"
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun hashMobileNumber(mobileNumber: String): String {
        // Kotlin's toByteArray defaults to UTF-8; "%02x" turns each byte, negative ones included,
        // into two lowercase hex digits, so the result is always 64 characters.
        val bytes = MessageDigest.getInstance("SHA-256").digest(mobileNumber.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * This function is responsible for reporting the message and exception to Sentry
     * and appending them to the log file.
     */
    @JvmStatic
    fun log(
        context: Context,
        type: String,
        message: String?,
        throwable: Throwable? = null,
        additionalTags: AdditionalTags? = null
    ) {
        // Each call runs on its own new thread, so the caller never waits on Sentry or file I/O,
        // and entries from separate calls may reach the file out of call order.
        Thread {
            // Branches are checked in order: a throwable takes precedence over type, so an ERROR
            // with a throwable gets no tags, and with no throwable and a null message nothing is
            // reported.
            when {
                throwable != null -> {
                    message?.let {
                        io.sentry.Sentry.addBreadcrumb(it)
                        writeToLogFile(context, type, it)
                    }
                    io.sentry.Sentry.captureException(throwable)
                    // The throwable is written as its Gson JSON form, on a separate line after the
                    // message.
                    val exceptionMessage = Gson().toJson(throwable)
                    writeToLogFile(context, type, exceptionMessage)
                }

                ((type == TYPE.ERROR) && (message != null)) -> {
                    // Tags go on Sentry's global scope and are not cleared here, so they stay on
                    // later events until set again.
                    additionalTags?.errorCode?.let { errorCode ->
                        io.sentry.Sentry.setTag("error_code", errorCode)
                    }
                    additionalTags?.errorDesc?.let { errorDesc ->
                        io.sentry.Sentry.setTag("error_desc", errorDesc)
                    }
                    additionalTags?.flow?.let { flow ->
                        io.sentry.Sentry.setTag("flow", flow)
                    }
                    additionalTags?.source?.let { s ->
                        io.sentry.Sentry.setTag("source", s.source)
                    }

                    io.sentry.Sentry.captureMessage(message)
                    writeToLogFile(context, type, message)
                }

                message != null -> {
                    io.sentry.Sentry.addBreadcrumb(message)
                    writeToLogFile(context, type, message)
                }
            }
        }.start()
    }

    /**
     * Synchronized on DebugLogger so concurrent logging threads cannot interleave the size check,
     * the rotation and the append.
     */
    @Synchronized
    private fun writeToLogFile(context: Context, type: String, message: String) {
        val path = context.filesDir.path + File.separator + "turbo_logs.txt"
        val file = File(path)
        if (!file.exists()) {
            // created file
            file.createNewFile()
        } else {
            // check file size
            if (!(type == TYPE.ERROR || type == TYPE.EXCEPTION)) {
                // Integer division: a 308223-byte file gives 300, which does not rotate, while a
                // 308224-byte file gives 301, which exceeds 300, so the file is deleted and
                // recreated before this append.
                val fileSizeInKiloBytes = file.length() / 1024
                if (fileSizeInKiloBytes > MAX_FILE_SIZE_IN_KB) {
                    // deleted existing file
                    file.delete()
                    // created new file
                    file.createNewFile()
                }
            }
        }
        // Appends in the form epoch-millis:type:message; a message that contains newlines spans
        // several lines.
        FileOutputStream(file, true).bufferedWriter().use { writer ->
            writer.write("${System.currentTimeMillis()}:${type}:$message" + "\n")
        }
    }

    /**
     * This function is responsible for returning the [File] object containing the logs.
     * However, if the [File] does not exist, it will return null.
     */
    fun getLogFile(context: Context): File? {
        // Same path as writeToLogFile, so this returns null until the first write has created the
        // file.
        val path = context.filesDir.path + File.separator + "turbo_logs.txt"
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        return file
    }

    @Throws(NoSuchAlgorithmException::class)
    fun init(activity: Activity, mobileNumber: String, sdkSessionId: String) {
        io.sentry.Sentry.init { options ->
            options.setDsn("https://SENTRY_PUBLIC_KEY@SENTRY_ORG_ID.ingest.us.sentry.io/SENTRY_PROJECT_ID")
            if ("prod" == "prod") {
                options.setEnvironment("prod-live")
            } else if ("prod" == "debug") {
                options.setEnvironment("uat")
            }

            // A traces sample rate of 0.0 sends no performance transactions; only events, messages
            // and breadcrumbs are reported.
            options.setTracesSampleRate(0.0)
        }

        // Only the SHA-256 hex of the number reaches Sentry here, both as the user id and as the
        // mobileNumber tag.
        val hashedMobileNumber = hashMobileNumber(mobileNumber)
        io.sentry.Sentry.configureScope { scope ->
            val user = User().apply {
                id = hashedMobileNumber
            }
            scope.setUser(user)
        }


        // Device and SDK tags are set once on the global scope and travel with every later event.
        io.sentry.Sentry.setTag("appId", activity.packageName)
        io.sentry.Sentry.setTag("sdkSessionId", sdkSessionId)
        io.sentry.Sentry.setTag("turboSDKVersion", "2.0.0")
        io.sentry.Sentry.setTag("androidVersion", "${Build.VERSION.SDK_INT}")
        io.sentry.Sentry.setTag("manufacturer", Build.MANUFACTURER)
        io.sentry.Sentry.setTag("model", Build.MODEL)
        io.sentry.Sentry.setTag("brand", Build.BRAND)
        io.sentry.Sentry.setTag("axisSDKVersion", Constants.SDK_VERSIONS.AXIS)
        io.sentry.Sentry.setTag("npciSDKVersion", Constants.SDK_VERSIONS.NPCI)
        io.sentry.Sentry.setTag("mobileNumber", hashedMobileNumber)
    }

    /**
     * [interceptCrashes] is responsible for intercepting any crashes that occur while using the Turbo SDK.
     * It does not take control of the crash and handle it; it makes sure that logs are
     * flushed before the crash is passed on to the previous handler.
     */
    fun interceptCrashes(context: Context) {
        // The previous handler is kept so the crash is still passed on to it afterwards; if there
        // was none, the crash is only logged.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val containsRazorpay = e.stackTrace.any {
                it.className.contains("razorpay") || it.className.contains("olive")
            }
            if (containsRazorpay) {
                log(
                    context,
                    TYPE.EXCEPTION,
                    "RazorpayTurboUI exception",
                    e
                )
            }
            // The previous handler runs on a new thread, after a 3000 ms sleep that gives log's
            // background thread time to send to Sentry and write the file.
            Thread {
                if (containsRazorpay) {
                    // Sleeping for sometime to let logs flush
                    Thread.sleep(3000)
                }
                defaultExceptionHandler?.uncaughtException(t, e)
            }.start()
        }
    }

    /**
     * Shared state for one watched call at a time; starting a new watch overwrites the name and
     * start time of any earlier one.
     */
    var functionUnderExecution = ""
    var functionStartMillis: Long = 0
    /**
     * Bound to the main looper, so recheck callbacks run on the main thread;
     * stopWatchingForFunction removes all of them.
     */
    val timeHandler = Handler(Looper.getMainLooper())
    /**
     * Rotation threshold in 1024-byte units, read by writeToLogFile.
     */
    val MAX_FILE_SIZE_IN_KB = 300

    fun recheckFunctionCompletion(context: Context) {
        // Every 10 s, the elapsed time is measured from functionStartMillis. Under 60 s it logs a
        // MESSAGE and reschedules; at 60 s or more it logs one ERROR and stops. Example: a watch
        // started at 0 logs waits at about 10 to 50 s and the error near 60 s.
        timeHandler.postDelayed(
            {
                val now = System.currentTimeMillis()
                // Truncated to whole seconds, so 59999 ms counts as 59 and still reschedules.
                val totalTime = (now - functionStartMillis) / 1000
                if (totalTime >= 60) {
                    log(
                        context,
                        TYPE.ERROR,
                        "Function $functionUnderExecution took more than 60s, stopping observer now. (Silent Failure)"
                    )
                } else {
                    log(
                        context,
                        TYPE.MESSAGE,
                        "Function $functionUnderExecution still waiting after ${totalTime}s. (Silent Failure)"
                    )
                    recheckFunctionCompletion(context)
                }
            },
            10000
        )
    }

    fun startWatchingForFunction(context: Context, functionName: String) {
        // Blank names are ignored, leaving any current watch unchanged.
        if (functionName.trim().isEmpty()) return
        functionUnderExecution = functionName
        functionStartMillis = System.currentTimeMillis()
        recheckFunctionCompletion(context)
    }

    fun stopWatchingForFunction(context: Context, responseType: String, data: Any?) {
        // Passing null removes every pending callback and message, which ends the recheck chain;
        // the response is still logged with the last name set, which is empty if no watch ever
        // started.
        timeHandler.removeCallbacksAndMessages(null)

        // responseType becomes the log type, so ERROR goes to Sentry captureMessage and other
        // values become breadcrumbs.
        log(
            context,
            responseType,
            "(Direct bank SDK response) Function $functionUnderExecution returned response: ${Gson().toJson(data)}"
        )
    }
}
