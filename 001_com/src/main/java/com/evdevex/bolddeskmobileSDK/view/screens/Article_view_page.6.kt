package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar

    // Top bar of the article page: back pops the nav stack, or falls back to the
    // activity's back dispatcher when there is no previous entry.
    @Composable
    private fun ArticleViewPage_navigationIcon(navController: NavController, context: Context) {
        // The title is "help" when opened through the chat SDK.
        val readsomething = if (BoldDeskSupportSDK.isFromChatSDK())
            stringResource(R.string.help)
        else
            stringResource(R.string.KbText)

        // A remembered no-op keeps the same callback instance across recompositions.
        val onNavClickCallback = remember { {} }

        // Keyed on navController and context so the lambda is rebuilt when either changes and
        // never acts on a stale instance.
        val navBack: () -> Unit = remember(navController, context) {
            {
                // If the context is not a ComponentActivity, the safe cast yields null and the tap
                // does nothing.
                if (navController.previousBackStackEntry == null) {
                    (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    navController.popBackStack()
                }
            }
        }

        CommonAppBar(
            title = readsomething,
            onNavigationClickCallback = onNavClickCallback,
            false,
            onBackClicked = navBack,
        )

    }

    private fun ArticleViewPage_setContentHeight(contentHeight: MutableState<Float>, height: Float) {
        contentHeight.value = height
    }
