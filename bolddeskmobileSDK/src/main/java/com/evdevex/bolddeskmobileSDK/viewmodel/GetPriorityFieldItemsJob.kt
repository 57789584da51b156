/*
 * Reads the Job from the current coroutine context, and throws IllegalStateException when it lacks
 * one.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

private suspend fun getPriorityFieldItemsJob(): Job {
    return currentCoroutineContext().job
}
