package com.moengage.core.internal.executor

/**
 * A unit of work to be run by the executor.
 * @param tag identifies the task
 * @param isSynchronous whether the task is to be run synchronously
 * @param runnable contains the task that needs to be executed
 */
internal class Job(
    val tag: String,
    val isSynchronous: Boolean,
    val runnable: Runnable
)
