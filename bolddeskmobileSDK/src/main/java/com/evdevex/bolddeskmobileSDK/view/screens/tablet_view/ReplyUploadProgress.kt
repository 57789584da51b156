/*
 * Simulates upload progress for one attached file in a coroutine, then marks that file and the
 * shared completion state as done.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun CoroutineScope.launchUploadProgress(
    attachedFiles: SnapshotStateList<FileUploadModel>,
    index: Int,
    progressState: MutableState<Float>,
    uploadCompleteState: MutableState<Boolean>
) {
    launch {
        while (progressState.value < 1f) {
            delay(50L)
            // Steps of 0.02 every 50 ms take about 50 steps, roughly 2.5 seconds from zero, to
            // reach 1.
            progressState.value += 0.02f
        }
        // The file's stored value is set to exactly 1, whatever the loop's last step left.
        attachedFiles[index].uploadingValue = 1f
        uploadCompleteState.value = true
    }
}
