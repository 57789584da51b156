/*
 * Returns the calling coroutine's Job, and throws IllegalStateException if its context has no Job.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

private suspend fun getDynamicFieldItemsJob(): Job {
    return currentCoroutineContext().job
}
