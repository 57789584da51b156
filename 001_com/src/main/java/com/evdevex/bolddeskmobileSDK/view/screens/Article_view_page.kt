package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.services.NetworkMonitor
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

@Composable
fun ArticleViewPage(
    navController: NavController,
    articleId: Int,
    articleName: String,
    openedDirectly: Boolean = false
) {
    // viewModel() hands back any existing instance in this owner, so the factory arguments only
    // apply the first time it is created.
    val articleDetailViewModel: ArticleDetailViewModel = viewModel(
        factory = ArticleDetailViewModel.ArticleDetailViewModelFactory(
            articleId,
            articleName
        )
    )
    val uiState = articleDetailViewModel.articleDetailUIState
    val context = LocalContext.current
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val showSheet = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    val isApiCallLoading = articleDetailViewModel.isApiCallLoading().collectAsState()
    val isArticleLiked = articleDetailViewModel.isArticleLiked().collectAsState()
    val isArticleDisLiked = articleDetailViewModel.isArticleDisLiked().collectAsState()
    val feedBackSuccessMessage = stringResource(id = R.string.feedbackSubmittedText)
    val somethingWrongText = stringResource(id = R.string.somethingWentWrong)
    var isConnected = remember { mutableStateOf(NetworkMonitor.isConnected(context)) }
    val isArticleInValid = remember { mutableStateOf(false) }
    var contentHeight = remember { mutableStateOf(0f) }
    val appInfoModel: ApplicationInfoViewModel = viewModel()
    // Reading the state here makes the page recompose when settings finish loading.
    val permissionLoaded: Boolean = appInfoModel.hasLoadedGeneralSettings.value
    val visiblityId = GeneralSettingManager.settings?.knowledgeBase?.visiblityOptionId
    // Knowledge base must be enabled. A visibility option of 2 also requires a signed-in user,
    // while a null option places no login requirement.
    val hasPermission = GeneralSettingManager.settings?.knowledgeBase?.isKBEnabled() == true &&
            (visiblityId == null || visiblityId!= 2 || BoldDeskSupportSDK.isLoggedIn(context))
    val permissionDenied = remember { mutableStateOf(false) }

    // Only a direct open outside the chat SDK runs the init call. Success loads app info, which
    // sets hasLoadedGeneralSettings and triggers the effect below. Failure marks permission as
    // denied.
    LaunchedEffect(openedDirectly) {
        if (openedDirectly && !BoldDeskSupportSDK.isFromChatSDK()) {
            BoldDeskSupportSDK.getInitApiCall(
                context,
                AppConstants.APPID,
                AppConstants.brandUrl,
                success = {
                    appInfoModel.loadAppInfo()
                },
                failure = { permissionDenied.value = true }
            )
        }
    }
    // Keyed on permissionLoaded, so it runs again once general settings finish loading. The
    // dataLoaded check keeps the article from loading a second time. Chat SDK launches skip the
    // permission check.
    LaunchedEffect(permissionLoaded) {
        if (openedDirectly && !articleDetailViewModel.dataLoaded.value) {
            if (BoldDeskSupportSDK.isFromChatSDK() || (permissionLoaded && hasPermission)) {
                articleDetailViewModel.loadInitialData()
            }
        }
    }

    // Keyed on Unit, so events are collected for the whole time the page is shown. The strings are
    // resolved beforehand because stringResource cannot be called inside the coroutine.
    LaunchedEffect(Unit) {
        articleDetailViewModel.uiEvent.collect(
            UiEventCollector(context, somethingWrongText, feedBackSuccessMessage)
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = {
                TopBarContent(navController, context)
            },
            content = { paddingValues ->
                ScaffoldBody(openedDirectly, permissionLoaded, hasPermission, permissionDenied, context, articleDetailViewModel, uiState, isConnected, isArticleInValid, contentHeight, isMobile, isArticleLiked, isArticleDisLiked, showSheet, showDialog, paddingValues)
            }
        )

        // Dimmed overlay that swallows touches while a request is running
        if (isApiCallLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(BoldDeskTheme.colors.borderSecondaryColor.copy(alpha = 0.7f))
                    .pointerInput(Unit) { }
                    .clickable(enabled = false, onClick = {}),

                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = BoldDeskTheme.colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }

    // Rebuilt when isMobile changes so it clears the right flag: the sheet on mobile, the dialog
    // otherwise.
    val onDismiss = remember(isMobile) {
        {
            when {
                isMobile -> showSheet.value = false
                else -> showDialog.value = false
            }
        }
    }
    DislikeSliderWidget(
        showSheet.value,
        showDialog.value,
        onDismiss,
        articleDetailViewModel
    )
}
