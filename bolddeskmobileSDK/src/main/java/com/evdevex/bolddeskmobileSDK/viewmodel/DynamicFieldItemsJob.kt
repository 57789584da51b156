/*
 * Returns the calling coroutine's own Job, and throws IllegalStateException if its context holds
 * none.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

internal suspend fun dynamicFieldItemsJob(): Job {
    return currentCoroutineContext().job
}
