package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

// This excerpt holds the surface layout of the create-ticket dialog and the
// camera, gallery and file-manager actions it wires to the ticket screen.
// Members of the same class used here, declared elsewhere in the file:
//
// fun CreateTicketDialog(navController: NavController, openedDirectly: Boolean)
// private fun openCamera(context: Context, cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>, uri: Uri, permissionLauncher: ManagedActivityResultLauncher<String, Boolean>)
// private fun openGallery(galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>)
// private fun openFileManager(fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>)

@Composable
private fun CreateTicketDialogSurface(
    widthFraction: Float,
    heightFraction: Float,
    navController: NavController,
    openedDirectly: Boolean,
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    uri: Uri,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    galleryLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    fileManagerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // The padding comes after the fill modifiers, so the 16.dp margins sit inside the fractional
    // width rather than adding to it.
    Surface(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(18.dp),
        color = BoldDeskTheme.colors.primaryBackgroundColor,
    ) {
        // Keyed on all four inputs, so the lambda is rebuilt whenever any of them changes and
        // never calls the camera with a stale launcher or target uri. Otherwise the same instance
        // survives recomposition, which lets CreateTicketScreen skip recomposing.
        val onAttachFromCamera = remember(context, cameraLauncher, uri, permissionLauncher) {
            { openCamera(context, cameraLauncher, uri, permissionLauncher) }
        }
        // Rebuilt only when the gallery launcher changes.
        val onAttachFromGallery = remember(galleryLauncher) {
            { openGallery(galleryLauncher) }
        }
        // Rebuilt only when the file-manager launcher changes.
        val onAttachFromFileManager = remember(fileManagerLauncher) {
            { openFileManager(fileManagerLauncher) }
        }
        CreateTicketScreen(
            navController,
            openedDirectly = openedDirectly,
            onAttachFromCamera = onAttachFromCamera,
            onAttachFromPhotos = onAttachFromGallery,
            onAttachFromFileManager = onAttachFromFileManager,
        )
    }
}
