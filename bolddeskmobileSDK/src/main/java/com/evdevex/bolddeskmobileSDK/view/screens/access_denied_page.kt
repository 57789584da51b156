/*
 * Renders a full-screen Compose fallback for restricted features, made of a Scaffold with an
 * optional app bar and a centred message. The app-bar title comes from the shared
 * BoldDeskSDKHome.homeDashboardContent state, so the screen recomposes whenever that content
 * changes. The back button sends a back press to the hosting activity's dispatcher. Callers can
 * hide the bar or replace the message text.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.evdevex.bolddeskmobileSDK.BoldDeskSDKHome
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar

/**
 * AccessDenied Page
 *
 * A screen that serves as a fallback UI for restricted features.
 */
@Composable
fun AccessDeniedPage(
    title: String? = null,
    showAppBar: Boolean = true
) {
    // The context is read here, in composition, because the back-navigation lambda runs later as a
    // plain callback and cannot read LocalContext itself.
    val context = LocalContext.current
    // collectAsState subscribes to the SDK's dashboard content, so a new app-bar title triggers
    // recomposition with the latest value.
    val homeContent by BoldDeskSDKHome.homeDashboardContent.collectAsState()

    // Always prioritize the content from the SDK if available. If the SDK value is Null or Empty (Blank),
    // fallback to the default title.
    val appBarTitle = homeContent.appBarTitle?.takeIf { it.isNotBlank() } ?: stringResource(R.string.helpCenter)

    // The body shows the caller's warning text centred below the app bar.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        containerColor = BoldDeskTheme.colors.backgroundColor,
        topBar = {
            if (showAppBar) {
                // Search is disabled with an empty callback. If the context is not a
                // ComponentActivity, the safe casts make the back button do nothing.
                CommonAppBar(
                    title = appBarTitle,
                    searchCallBack = {},
                    showSearchIcon = false,
                    backNavigation = {
                        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                    },
                    showBackNavigationButton = true
                )
            }
        },
        content = { padding ->
            Box(Modifier.fillMaxSize().padding(padding).padding(24.dp), contentAlignment = Alignment.Center) {
                // The caller's title parameter is shown as this body text, not in the app bar. A
                // null value selects the bundled permission-denied string.
                Text(
                    title ?: stringResource(R.string.permissionDeniedText),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(color = BoldDeskTheme.colors.textSecondaryColor)
                )
            }
        }
    )
}
