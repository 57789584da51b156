/*
 * Gives the Job of the calling coroutine, throwing IllegalStateException when none exists.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

private suspend fun getLookUpFieldsJob(): Job {
    return currentCoroutineContext().job
}
