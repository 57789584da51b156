package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

@SuppressLint("MutableCollectionMutableState")
@Composable
fun CreateTicketScreen(
    navController: NavController,
    openedDirectly: Boolean = false,
    onCameraClick: (() -> Unit)? = null,
    onGalleryClick: (() -> Unit)? = null,
    onFileManagerClick: (() -> Unit)? = null
) {
    val createTicketViewModel = viewModel<CreateTicketViewModel>()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val uiState = createTicketViewModel.createTicketUIState
    val context = LocalContext.current
    val isCreatingTicket = createTicketViewModel.isCreatingTicket.collectAsState()
    // Resolved here because stringResource works only during composition, not inside the event
    // collector below.
    val errorMessage = stringResource(R.string.somethingWentWrong)
    val successMessage = stringResource(R.string.ticketCreatedSuccessText)
    val colors = BoldDeskTheme.colors
    val borderColor = colors.borderSecondaryColor
    val isDarkColor = isTextDarkColor()
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // 🔹 Get ApplicationInfoViewModel instance
    val appInfoViewModel: ApplicationInfoViewModel = viewModel()
    val generalSetting = GeneralSettingManager.settings
    val generalSettings = generalSetting?.generalSettings
    val isGeneralLoaded = appInfoViewModel.hasLoadedGeneralSettings.value
    val isUserLoaded = appInfoViewModel.hasLoadedUserInfo.value
    // With no auth token only the general settings must load; a signed-in user also needs user
    // info before the form counts as loaded.
    val allLoadedDirectly: Boolean =
        if (AppConstants.authToken.isEmpty()) {
            isGeneralLoaded
        } else {
            isGeneralLoaded && isUserLoaded
        }
    val anonymousTicket = generalSettings?.allowUnauthenticatedUserToCreateTicket == true
    val isEnabled = generalSetting?.contactUs?.isEnabled == true

    // ✅ Result to determine permission
    val hasPermission = if (AppConstants.authToken.isEmpty()) {
        isEnabled && anonymousTicket
    } else {
        isEnabled
    }

    val permissionDenied = remember { mutableStateOf(false) }
    val ticketCreated = createTicketViewModel.ticketCreated.collectAsState()

    // ✅ Run the init API call when the screen is opened directly
    LaunchedEffect(openedDirectly) {
        // The chat SDK path skips the init call, so its settings flags are never awaited here; a
        // failed init marks the screen as permission denied.
        if (openedDirectly && !BoldDeskSupportSDK.isFromChatSDK()) {
            BoldDeskSupportSDK.getInitApiCall(
                context,
                AppConstants.APPID,
                AppConstants.brandUrl,
                { appInfoViewModel.loadAppInfo() },
                { permissionDenied.value = true },
            )
        }
    }

    // Keyed on Unit so UI events are collected once for the life of this screen.
    LaunchedEffect(Unit) {
        createTicketViewModel.uiEvent.collect { event ->
            handleCreateTicketEvent(context, event, isMobile, navController, errorMessage, successMessage)
        }
    }

    // ✅ React to screen and permission/load changes
    LaunchedEffect(allLoadedDirectly) {
        if (openedDirectly) {
            // Guards against loading the form data a second time when the effect reruns.
            if (!createTicketViewModel.hasLoadedDetails.value) {
                // Coming from the chat SDK loads at once, while other direct opens wait for both
                // the loaded flags and permission.
                if(BoldDeskSupportSDK.isFromChatSDK()) {
                    createTicketViewModel.loadInitialData()
                } else if (allLoadedDirectly && hasPermission) {
                    createTicketViewModel.loadInitialData()
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize(), contentAlignment = Alignment.TopStart
    )
    {
        Scaffold(
            modifier = Modifier.imePadding(),
            topBar = {
                createTicketScreenTopBar(navController, context,openedDirectly,allLoadedDirectly,hasPermission,permissionDenied,scope,createTicketViewModel,
                    isCreatingTicket,ticketCreated,isDarkColor)

            },
            content = { paddingValues ->
                createTicketScreenContent(openedDirectly,allLoadedDirectly,hasPermission,permissionDenied,createTicketViewModel,
                    uiState,focusManager,onCameraClick,onGalleryClick,onFileManagerClick,isMobile,borderColor,ticketCreated,
                    scope,navController,context,isCreatingTicket,paddingValues)
            }
        )

        // 🔹 Show loading overlay even when keyboard is open
        if (isCreatingTicket.value) {
            // The empty pointer handler consumes touches, so the form underneath cannot be edited
            // while a ticket is being created.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(borderColor.copy(alpha = 0.7f))
                    .pointerInput(Unit) {}
                    .clickable(enabled = false) {},
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }
}
