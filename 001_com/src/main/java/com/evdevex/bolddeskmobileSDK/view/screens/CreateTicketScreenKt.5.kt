/*
 * Builds the new-ticket screen and an outer composable that connects attachment pickers to it.
 * CreateTicketDialog registers activity-result launchers for the camera, the gallery and a file
 * manager. Each picked Uri goes through a size check into CreateTicketViewModel.addAttachments,
 * and the open functions are passed down as callbacks. Both composables call viewModel() for
 * CreateTicketViewModel, so under the same ViewModelStoreOwner they share one instance, and
 * attachments added here reach the form. CreateTicketScreen collects view-model state, loads form
 * data from cache or network off mobile, may check user permission, and shows either an
 * access-denied page or the inner form. On disposal it notifies createTicketNavCallback unless the
 * back button already did, and releases loaded data.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.formatFileSize
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.getFileName
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.getFileSize
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.mimeTypeToExtension
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

/**
 * Renders the ticket form from CreateTicketViewModel and AppThemeViewModel state. It runs setup
 * and teardown in effects and pushes the current field values to
 * BoldDeskSupportSDK.sendPreChatJsToFlutterWeb when the screen is entered and on each resume.
 */
@Composable
fun CreateTicketScreen(
    navController: NavController,
    openedDirectly: Boolean = false,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onFileManagerClick: () -> Unit
) {
    // isMobile selects the toast mechanism, whether imePadding is applied, and how the back button
    // leaves the screen.
    val isMobile = Utils.isMobile()
    val appThemeViewModel: AppThemeViewModel = viewModel()
    val createTicketViewModel: CreateTicketViewModel = viewModel()
    val context = LocalContext.current
    // Also keys the LaunchedEffect below, so switching the system dark mode reruns refreshTheme.
    val currentTheme = if (isSystemInDarkTheme()) "Dark" else "Light"
    // These delegated states recompose the screen whenever the view model emits a new value.
    val uiState by createTicketViewModel.uiState.collectAsState()
    val isCreatingTicket by createTicketViewModel.isCreatingTicket.collectAsState()
    val focusManager = LocalFocusManager.current

    val ticketCreated by createTicketViewModel.ticketCreated.collectAsState()


    val currentGradient by appThemeViewModel.appGradient.collectAsState()
    val currentTextColor by appThemeViewModel.appTextColor.collectAsState()

    val borderColor = if (currentTheme == "Light") {
        ColorUtils.trueWhite.copy(alpha = 0.1f)
    } else {
        ColorUtils.dark.copy(alpha = 0.1f)
    }

    val scope = rememberCoroutineScope()

    var isInitialBottomSheetLoad by remember { mutableStateOf(true) }
    var permissionLoaded by remember { mutableStateOf(false) }
    // Set when the mobile back button has already invoked createTicketNavCallback, so onDispose
    // does not invoke it a second time.
    var backNavNotified by remember { mutableStateOf(false) }
    // Only read together with permissionLoaded: the access-denied page needs a completed check
    // (permissionLoaded true) whose result was false.
    var hasPermission by remember { mutableStateOf(false) }

    // Kept as a plain MutableState so its value can key the LaunchedEffect below and be reset
    // directly.
    val permissionDenied = remember { mutableStateOf(false) }

    // Reruns on every change of permissionDenied but shows a toast only when it becomes true;
    // resetting it to false shows nothing.
    LaunchedEffect(permissionDenied.value) {
        if (permissionDenied.value) {
            if (isMobile) {
                ToastManager.show(
                    context.getString(R.string.permissionDeniedText),
                    ToastType.Error
                )
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.permissionDeniedText),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // Keyed on Unit, so the setup runs once when the screen enters composition, and the teardown
    // runs once when it leaves.
    DisposableEffect(Unit) {
        createTicketViewModel.ensureCache(context)
        permissionDenied.value = false

        // The permission check runs only off mobile, outside the chat SDK, when opened directly
        // and with a non-empty organization. In every other case permissionLoaded stays false, so
        // this check never leads to the access-denied page.
        if (!isMobile && !BoldDeskSupportSDK.isFromChatSDK() && openedDirectly) {
            val organization = BoldDeskSupportSDK.getOrganization()
            if (organization.isNotEmpty()) {
                createTicketViewModel.fetchUserPermission(organization) { hasPermissionLoaded ->
                    permissionLoaded = true
                    hasPermission = hasPermissionLoaded
                }
            }
        }

        // Local delegated properties call getValue on each read, so backNavNotified and
        // isCreatingTicket are read at their latest values here, not their values at setup.
        onDispose {
            if (!backNavNotified) {
                BoldDeskSupportSDK.createTicketNavCallback?.invoke()
            }
            // An in-flight creation is cancelled before the loaded data is cleared.
            if (isCreatingTicket) {
                createTicketViewModel.cancelTicketCreation()
            }
            createTicketViewModel.clearLoadedData(featureLoadItems, sharedLoadItems)
        }
    }


    LaunchedEffect(currentTheme) {
        appThemeViewModel.refreshTheme()
    }


    // Off mobile, the cache is tried first and fetchTypes runs only when the cache cannot be used
    // or loadFromCache returns false. For example, canUseCache true with loadFromCache false still
    // fetches. Inside the chat SDK neither source is loaded.
    LaunchedEffect(Unit) {
        if (!isMobile) {
            isInitialBottomSheetLoad = true
            if (!BoldDeskSupportSDK.isFromChatSDK()) {
                val canUseCache = createTicketViewModel.canUseCache()
                var cacheLoaded = false

                if (canUseCache) {
                    cacheLoaded = createTicketViewModel.loadFromCache(context)
                }

                if (!cacheLoaded) {
                    createTicketViewModel.fetchTypes()
                }
            }
            isInitialBottomSheetLoad = false
        }
    }

    MainContentWrapper(
        appThemeViewModel = appThemeViewModel,
        currentTheme = currentTheme
    ) {
        // imePadding is added only on mobile, so the form moves above the soft keyboard there. Off
        // mobile a bare Modifier leaves the chain unchanged.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = currentGradient)
                .navigationBarsPadding()
                .then(
                    if (isMobile) {
                        Modifier.imePadding()
                    } else {
                        Modifier
                    }
                ),
            topBar = {
                ChatSDKCommonAppBar(
                    modifier = Modifier.padding(bottom = 16.dp),
                    barTitle = stringResource(R.string.newticket),
                    currentGradient = currentGradient,
                    currentTextColor = currentTextColor,
                    onBackClick = {
                        if (isMobile) {
                            // The callback is invoked before the flag is set, and the activity is
                            // finished in both branches. Together these keep onDispose from
                            // invoking the callback again.
                            BoldDeskSupportSDK.createTicketNavCallback?.invoke()
                            backNavNotified = true
                            if (BoldDeskSupportSDK.isFromChatSDK()) {
                                (context as? Activity)?.finish()
                            } else {
                                (context as? Activity)?.finish()
                            }
                        } else {
                            // Off mobile the screen is left by navigation rather than by finishing
                            // the activity. Creation is cancelled and the created flag and
                            // attachments are cleared first, so a later visit starts empty.
                            if (isCreatingTicket) {
                                createTicketViewModel.cancelTicketCreation()
                            }

                            createTicketViewModel.resetTicketCreated()
                            createTicketViewModel.clearAttachments()

                            // Collapsible mode returns to the pre-chat landing destination;
                            // otherwise navigation goes to Home.
                            if (BoldDeskSupportSDK.isSystemCollapsibleMode()) {
                                navController.navigate(PreChatDestinations.Landing)
                            } else {
                                navController.navigate(Destinations.Home)
                            }
                        }
                    }
                )
            },
            snackbarHost = { Box { SnackbarContainer() } },
        ) { padding ->

            // Show access denied screen if permission was checked and not granted, or if permission was denied
            if (!BoldDeskSupportSDK.isFromChatSDK() && ((openedDirectly && permissionLoaded && !hasPermission) || (openedDirectly && permissionDenied.value))) {
                AccessDeniedPage(stringResource(R.string.createTicketWarningText))
            } else {
                NetworkWrapper {
                    CreateTicketScreenInner(
                        createTicketViewModel = createTicketViewModel,
                        openedDirectly = openedDirectly,
                        uiState = uiState,
                        padding = padding,
                        focusManager = focusManager,
                        onCameraClick = onCameraClick,
                        onGalleryClick = onGalleryClick,
                        onFileManagerClick = onFileManagerClick,
                        isMobile = isMobile,
                        borderColor = borderColor,
                        ticketCreated = ticketCreated,
                        scope = scope,
                        navController = navController,
                        context = context,
                        isCreatingTicket = isCreatingTicket
                    )
                }
            }
        }
    }

    // Runs once on entry with the uiState available at that moment. Later edits are sent only by
    // the resume observer below.
    LaunchedEffect(Unit) {
        BoldDeskSupportSDK.sendPreChatJsToFlutterWeb(
            uiState.firstName,
            uiState.lastName,
            uiState.brandId,
            uiState.emailId,
            uiState.subject,
            uiState.description,
            uiState.selectedBrand.languageVersionId,
            uiState.selectedLanguage?.shortName
        )
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so the observer is moved if the owner changes. It is removed on
    // dispose so that the lifecycle holds no reference to a screen that has left composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { source, event ->
            when (event) {
                // Each resume resends the fields, reading uiState through its delegate so the
                // latest values are sent.
                Lifecycle.Event.ON_RESUME -> {
                    BoldDeskSupportSDK.sendPreChatJsToFlutterWeb(
                        uiState.firstName,
                        uiState.lastName,
                        uiState.brandId,
                        uiState.emailId,
                        uiState.subject,
                        uiState.description,
                        uiState.selectedBrand.languageVersionId,
                        uiState.selectedLanguage?.shortName
                    )
                }

                else -> {}
            }
        }
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Hosts the launchers for camera, gallery and file-manager picks and passes functions that open
 * them into CreateTicketScreen. Every picked file is routed through processSelectedUri.
 */
@Composable
fun CreateTicketDialog(
    navController: NavController,
    cameraUri: Uri?,
    openedDirectly: Boolean = false
) {
    val isMobile = Utils.isMobile()
    val createTicketViewModel: CreateTicketViewModel = viewModel()
    val context = LocalContext.current

    // Reads the picked file and adds it as an attachment, or warns when it exceeds the upload limit
    val processSelectedUri = { selectedUri: Uri? ->
        selectedUri?.let { uri ->
            val size = getFileSize(context, uri)
            // The comparison is inclusive, so a file exactly at attachmentUploadLimit is accepted.
            // Only a larger file gets the warning toast.
            if (size <= AppConstants.attachmentUploadLimit) {
                // When no display name can be resolved, the full Uri string becomes the attachment
                // name.
                val fileName = getFileName(context, uri) ?: uri.toString()
                val mimeType = context.contentResolver.getType(uri)
                // A MIME type that has no known mapping gets the extension "unknown".
                val extension = mimeTypeToExtension(mimeType) ?: "unknown"
                val formattedSize = formatFileSize(size)
                // Reads the whole file into memory. If the stream cannot be opened, bytes is null
                // and the attachment is still added with null content.
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                val currentFile = FileUploadModel(
                    fileName,
                    extension,
                    formattedSize,
                    fileSize = size,
                    fileByte = bytes,
                    mimeType = mimeType
                )
                createTicketViewModel.addAttachments(currentFile)
            } else {
                // The toast text shows the limit formatted the same way as attachment sizes.
                val maxFileSizeFormatted = formatFileSize(AppConstants.attachmentUploadLimit)
                if (isMobile) {
                    ToastManager.show(
                        context.getString(R.string.fileExceedLimit, maxFileSizeFormatted),
                        ToastType.Warning
                    )
                } else {
                    Toast.makeText(
                        context,
                        context.getString(R.string.fileExceedLimit, maxFileSizeFormatted),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    // TakePicture reports only success, so the photo is read back from the same cameraUri it was
    // written to.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            processSelectedUri(cameraUri)
        }
    }

    // On grant, the camera opens right away; a denial does nothing in this composable.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // cameraUri must be non-null whenever the camera is opened, because the !! throws
            // otherwise.
            cameraLauncher.launch(cameraUri!!)
        }
    }

    // Skips the permission prompt when CAMERA is already granted and otherwise asks first; the
    // permission launcher then starts the camera.
    fun openCamera() {
        val permissionCheckResult =
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
            cameraLauncher.launch(cameraUri!!)
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            val selectedUri = data?.data
            processSelectedUri(selectedUri)
        }
    }

    fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            val mimeTypes = arrayOf("image/*", "video/*")
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
        galleryLauncher.launch(intent)
    }

    val fileManagerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val selectedUri = data?.data
            processSelectedUri(selectedUri)
        }
    }

    // CATEGORY_OPENABLE limits results to Uris that can be opened as a stream, which
    // openInputStream in processSelectedUri relies on.
    fun openFileManager() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        fileManagerLauncher.launch(intent)
    }

    // The picker functions reach the form only through these callbacks, so CreateTicketScreen
    // never touches the launchers directly.
    CreateTicketScreen(
        navController = navController,
        openedDirectly = openedDirectly,
        onCameraClick = { openCamera() },
        onGalleryClick = { openGallery() },
        onFileManagerClick = { openFileManager() }
    )
}
