/*
 * Shows the ticket-creation screen as a full-window dialog and wires up the attachment sources it
 * offers: camera, image gallery and file picker. CreateTicketDialog creates one remembered image
 * file and its FileProvider URI, and registers four activity-result launchers. It sizes the dialog
 * from the screen configuration and passes everything to createTicketContent. That content sends
 * each CreateTicket click, matched by a case-insensitive substring, to the camera (with a
 * permission request first if needed), the gallery or the file picker. The camera, gallery and
 * file-picker result handlers all receive processSelectedUri, which forwards a URI to
 * handleSelectedUri with the shared view model.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.utils.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.createImageFile
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import java.util.Objects

/**
 * The lint suppression covers reading screenWidthDp and screenHeightDp from LocalConfiguration
 * below. openedDirectly is only forwarded to CreateTicket.
 */
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun CreateTicketDialog(
    navController: NavController,
    openedDirectly: Boolean = false
) {
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse it instead of creating a new one.
    val createTicketViewModel: CreateTicketViewModel = viewModel()
    // Read once per composition and captured by processSelectedUri for handleSelectedUri.
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Creates the image file once and keeps it across recompositions and configuration changes,
    // so the content URI stays the same. The authority must match the FileProvider declared for
    // this package, or getUriForFile throws.
    val file = rememberSaveable { createImageFile(context) }
    val uri = remember(file) {
        FileProvider.getUriForFile(
            Objects.requireNonNull(context),
            context.packageName + ".fileprovider", file
        )
    }

    // Shared handler for processing selected URI
    val processSelectedUri: (Uri) -> Unit = { selectedUri ->
        handleSelectedUri(context, createTicketViewModel, isMobile, selectedUri)
    }

    // Camera launcher for taking pictures
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = { success -> handlePictureTaken(processSelectedUri, uri, success) }
    )

    // Permission launcher for camera access
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted -> handlePermissionResult(cameraLauncher, uri, isGranted) }
    )

    // Gallery launcher for selecting images
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> handleGalleryResult(processSelectedUri, result) }
    )

    // File manager launcher for selecting documents
    val fileManagerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> handleFileManagerResult(processSelectedUri, result) }
    )

    // Compute responsive dialog size based on screen size
    val configuration = LocalConfiguration.current
    // On a 900 × 700 dp screen, 900 > 800 gives a width fraction of 0.65 (585 dp) and 700 ≤ 1000
    // gives a height fraction of 1.0. The comparisons are strict, so exactly 800 dp wide still
    // uses 0.9.
    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp

    val widthFraction = if (screenWidthDp > 800.dp) 0.65f else 0.9f
    val heightFraction = if (screenHeightDp > 1000.dp) 0.6f else 1.0f

    // Stable dismiss callback
    val onDismiss: () -> Unit = remember(navController) {
        {
            // This removes the dialog's destination from the back stack. Back presses reach this
            // callback, but taps outside do not, because dismissOnClickOutside is false below.
            navController.popBackStack()
        }
    }

    // usePlatformDefaultWidth is false, so the platform's maximum dialog width does not apply and
    // the fractions given to createTicketContent set the size.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        ),
        content = {
            createTicketContent(
                widthFraction = widthFraction,
                heightFraction = heightFraction,
                navController = navController,
                openedDirectly = openedDirectly,
                context = context,
                cameraLauncher = cameraLauncher,
                uri = uri,
                permissionLauncher = permissionLauncher,
                galleryLauncher = galleryLauncher,
                fileManagerLauncher = fileManagerLauncher,
            )
        }
    )
}

/**
 * Centres a rounded surface inside a full-size box and sizes it by the given fractions. It then
 * turns CreateTicket's request strings into launcher calls.
 */
@Composable
private fun createTicketContent(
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
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(widthFraction)

                .
                fillMaxHeight(heightFraction),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            CreateTicket(
                navController = navController,
                openedDirectly = openedDirectly,
                onClick = { requestType ->
                    val type = requestType.lowercase()
                    when {
                        // Both requestType and each constant are lowercased, so matching is a
                        // case-insensitive substring test. The branches are checked in order and
                        // the first match wins. A string matching none of them does nothing.
                        type.contains(AppConstants.capture_photo.lowercase()) -> {
                            if (ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.CAMERA
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                // Without the camera permission, the request goes to
                                // handlePermissionResult, which receives cameraLauncher and uri
                                // for the next step.
                                permissionLauncher.launch(Manifest.permission.CAMERA)
                            } else {
                                // TakePicture writes the photo to uri, the FileProvider URI of the
                                // remembered file, and reports a Boolean success to
                                // handlePictureTaken.
                                cameraLauncher.launch(uri)
                            }
                        }

                        type.contains(AppConstants.from_gallery.lowercase()) -> {
                            galleryLauncher.launch(
                                Intent(Intent.ACTION_GET_CONTENT).apply {
                                    this.type = "image/*"
                                }
                            )
                        }

                        type.contains(AppConstants.from_files.lowercase()) -> {
                            val intent: Intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                                this.type = "*/*"
                                putExtra(Intent.EXTRA_MIME_TYPES, AppConstants.mimeTypes)
                            }
                            fileManagerLauncher.launch(intent)
                        }
                    }
                }
            )
        }
    }
}
