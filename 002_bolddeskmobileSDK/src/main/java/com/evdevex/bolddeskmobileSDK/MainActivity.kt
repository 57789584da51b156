/*
 * Hosts the SDK's Compose user interface in one activity that picks a phone or tablet navigation
 * graph from the smallest screen width and locks phones to portrait. In onCreate it reads a start
 * destination from the launching intent, sets Sentry to report only two exception types, and
 * builds a NavHost whose routes carry typed path arguments to the SDK screens. On phones, intents
 * arriving through newIntentFlow are turned into routes by handleIntentForNavigation and navigated
 * to on the shared NavHostController. The four transition helpers give every graph a 300 ms
 * slide-left forward and slide-right back animation.
 */
package com.evdevex.bolddeskmobileSDK

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.LocalThemeManager
import com.evdevex.bolddeskmobileSDK.ui.theme.ThemeManager
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.screens.ArticleSearchPage
import com.evdevex.bolddeskmobileSDK.view.screens.ArticleViewPage
import com.evdevex.bolddeskmobileSDK.view.screens.CreateTicketDialog
import com.evdevex.bolddeskmobileSDK.view.screens.CreateTicketScreen
import com.evdevex.bolddeskmobileSDK.view.screens.HomeScreenForMobile
import com.evdevex.bolddeskmobileSDK.view.screens.KbArticlesListPage
import com.evdevex.bolddeskmobileSDK.view.screens.KbCategoriesListPage
import com.evdevex.bolddeskmobileSDK.view.screens.TabletReplyView
import com.evdevex.bolddeskmobileSDK.view.screens.TicketDetailsPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketListPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketPropertiesDialog
import com.evdevex.bolddeskmobileSDK.view.screens.TicketPropertiesPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketReplyPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketSearchPage
import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import kotlinx.coroutines.flow.MutableSharedFlow

class MainActivity : AppCompatActivity() {
    /**
     * Carries intents to the LaunchedEffect in onCreate, which is the only collector. It has no
     * replay, and an emission made while nothing is collecting is dropped rather than stored. The
     * single extra slot lets a non-suspending tryEmit succeed while the collector is still busy
     * navigating for the previous intent.
     */
    private val newIntentFlow = MutableSharedFlow<Intent>(extraBufferCapacity = 1)

    /**
     * Duration in milliseconds for every slide transition built by the four default transition
     * helpers.
     */
    private val transitionInMS = 300

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies the phone or tablet orientation rule as soon as the activity is created.
        // onResume applies it again, so the lock is restored whenever the activity returns to the
        // foreground.
        lockOrientationForPhones()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Read only here, so it fixes the start destination for the lifetime of this activity
        // instance; later intents do not change it. A missing extra falls back to "home". The
        // value must name a route declared in the graph chosen below: "create_ticket" exists only
        // in the phone graph, and "createTicketDialog" only in the tablet graph.
        val destination =
            intent.getStringExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION") ?: "home"

        val configuration = resources.configuration
        // Uses the same 600 dp smallest-width test as lockOrientationForPhones, so the
        // portrait-locked devices are exactly those that get the phone graph. For example, a width
        // of 411 gives the phone graph in portrait, and 800 gives the tablet graph with full
        // sensor rotation.
        val isTab = configuration.smallestScreenWidthDp >= 600

        setContent {
            CompositionLocalProvider(LocalThemeManager provides ThemeManager) {
                BoldDeskAndroidTheme {
                    // Setting isAppearanceLightStatusBars to true asks for dark status-bar icons.
                    // The icons are therefore dark when isTextDarkColor() returns false and light
                    // when it returns true.
                    WindowInsetsControllerCompat(window, window.decorView)
                        .isAppearanceLightStatusBars = !isTextDarkColor()
                    val navController = rememberNavController()
                    // This check, not isTab, decides whether the intent collector below is
                    // started.
                    val isMobileFromSDK = ResponsiveDeviceInfo.isMobile()
                    val layoutDirection = LocalLayoutDirection.current
                    NavigationDetails.checkSystemNavigationMode(this)

                    // remember keeps the same configuration object across recompositions, so every
                    // init call receives an identical setup.
                    val sentryConfiguration = remember {
                        Sentry.OptionsConfiguration<SentryAndroidOptions> { options ->
                            options.dsn = AppConstants.sentryDsn
                            options.isEnabled = true
                            // Only ClassCastException and IllegalStateException events are reported
                            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ ->
                                val throwable = event.throwable
                                // Keeps only ClassCastException and IllegalStateException events.
                                // A NullPointerException event returns null and is dropped, and an
                                // event with no throwable at all is dropped too.
                                if (throwable !is ClassCastException && throwable !is IllegalStateException) null else event
                            }
                        }
                    }
                    SentryAndroid.init(this, sentryConfiguration)

                    // Keyed on navController, so collection restarts only if a different
                    // controller is supplied. On non-mobile devices the effect finishes at once
                    // and nothing reads newIntentFlow. collect never returns, and the coroutine
                    // lives until this composition leaves.
                    LaunchedEffect(navController) {
                        if (isMobileFromSDK) {
                            newIntentFlow.collect { newIntent ->
                                handleIntentForNavigation(newIntent, navController)
                            }
                        }
                    }

                    // bottomBar is empty, so innerPadding holds only system-inset padding.
                    Scaffold(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(BoldDeskTheme.colors.primaryBackgroundColor)
                            .navigationBarsPadding(),
                        bottomBar = {}
                    ) { innerPadding ->
                        val modifier = Modifier
                            .padding(
                                PaddingValues(
                                    start = innerPadding.calculateStartPadding(layoutDirection),
                                    top = 0.dp,
                                    end = innerPadding.calculateEndPadding(layoutDirection),
                                    bottom = innerPadding.calculateBottomPadding()
                                )
                            )
                        // Matches the padding applied by modifier, with top forced to 0 dp. Under
                        // edge-to-edge the content therefore draws behind the status bar, while
                        // side and bottom insets still pad it.
                        val paddingValues = PaddingValues(
                            start = innerPadding.calculateStartPadding(layoutDirection),
                            top = 0.dp,
                            end = innerPadding.calculateEndPadding(layoutDirection),
                            bottom = innerPadding.calculateBottomPadding()
                        )

                        // Both graphs share the same controller and transitions. The phone graph
                        // also consumes the padded insets so screens inside do not pad for them
                        // again. The tablet graph uses dialog destinations for ticket creation and
                        // properties, uses TabletReplyView for replies, and declares no deep link.
                        if (!isTab) {
                            // Rebuilds on every recomposition of this block. Routes are matched as
                            // strings, so names used with navController.navigate in the screens
                            // must match these patterns exactly.
                            NavHost(
                                navController = navController,
                                startDestination = destination,
                                modifier = modifier.consumeWindowInsets(paddingValues),
                                enterTransition = { defaultForwardEnter(this) },
                                exitTransition = { defaultForwardExit(this) },
                                popEnterTransition = { defaultPopEnter(this) },
                                popExitTransition = { defaultPopExit(this) }
                            ) {
                                // The base of the back stack that handleIntentForNavigation pops
                                // back to.
                                composable("home") {
                                    HomeScreenForMobile(navController)
                                }

                                composable("create_ticket") {
                                    CreateTicketScreen(navController)
                                }

                                composable("all_tickets") {
                                    TicketListPage(navController)
                                }

                                composable("search_page") {
                                    TicketSearchPage(navController)
                                }

                                composable("ticket_properties") {
                                    TicketPropertiesPage(navController)
                                }

                                composable("kb_categories") {
                                    KbCategoriesListPage(navController)
                                }

                                composable(
                                    "ticket_details/{ticketId}",
                                    arguments = listOf(navArgument("ticketId") {
                                        // Declared as a string rather than an int, so a deep link
                                        // with a non-numeric id still matches the route instead of
                                        // failing argument parsing.
                                        type = NavType.StringType
                                    }),
                                    deepLinks = listOf(
                                        navDeepLink { uriPattern = "sdk://ticket_details/{ticketId}" }
                                    )
                                ) { backStackEntry ->
                                    val ticketId =
                                        backStackEntry.arguments?.getString("ticketId")?.toIntOrNull()
                                    // toIntOrNull turns "42" into 42, while "abc" or a missing
                                    // value becomes null and falls back to ticket id 0.
                                    TicketDetailsPage(navController, ticketId ?: 0)
                                }

                                // The subject travels as a path segment, so callers must
                                // URI-encode it. A subject such as "a/b" would otherwise add a
                                // segment and the route would not match.
                                composable(
                                    route = "reply_page/{ticketId}/{isTicketClosed}/{subject}",
                                    arguments = listOf(
                                        navArgument("ticketId") { type = NavType.IntType },
                                        navArgument("isTicketClosed") { type = NavType.BoolType },
                                        navArgument("subject") { type = NavType.StringType }
                                    )
                                ) { backStackEntry ->
                                    val ticketId =
                                        backStackEntry.arguments?.getInt("ticketId") ?: 0
                                    val isTicketClosed =
                                        backStackEntry.arguments?.getBoolean("isTicketClosed")
                                            ?: false
                                    // An empty subject is passed when the bundle is absent.
                                    val subject =
                                        backStackEntry.arguments?.getString("subject") ?: ""
                                    TicketReplyPage(navController, ticketId, isTicketClosed, subject)
                                }

                                // The id segment is handed to KbArticlesListPage as categoryID.
                                // The isFromSection flag tells the page how to interpret it.
                                composable(
                                    route = "kb_articles_list_page/{id}/{isFromSection}",
                                    arguments = listOf(
                                        navArgument("id") { type = NavType.IntType },
                                        navArgument("isFromSection") { type = NavType.BoolType }
                                    )
                                ) { backStackEntry ->
                                    val categoryID =
                                        backStackEntry.arguments?.getInt("id") ?: 0
                                    val isFromSection =
                                        backStackEntry.arguments?.getBoolean(
                                            "isFromSection"
                                        ) ?: false
                                    KbArticlesListPage(navController, categoryID, isFromSection)
                                }

                                // articleName is a path segment, so it needs the same encoding
                                // rule as the reply subject.
                                composable(
                                    route = "kb_article_view_page/{articleId}/{articleName}",
                                    arguments = listOf(
                                        navArgument("articleId") { type = NavType.IntType },
                                        navArgument("articleName") { type = NavType.StringType }
                                    )
                                ) { backStackEntry ->
                                    val articleId =
                                        backStackEntry.arguments?.getInt("articleId") ?: 0
                                    val articleName =
                                        backStackEntry.arguments?.getString("articleName") ?: ""
                                    ArticleViewPage(navController, articleId, articleName)
                                }

                                // BoolType expects the segment as "true" or "false", for example
                                // article_search_page/true.
                                composable(
                                    route = "article_search_page/{isFilterNeeded}",
                                    arguments = listOf(
                                        navArgument("isFilterNeeded") { type = NavType.BoolType }
                                    )
                                ) { backStackEntry ->
                                    val isFilterNeeded =
                                        backStackEntry.arguments?.getBoolean("isFilterNeeded")
                                            ?: false
                                    ArticleSearchPage(navController, isFilterNeeded)
                                }

                            }
                        } else {
                            // Passes modifier without consumeWindowInsets, so tablet screens still
                            // see the insets that the padding already applied.
                            NavHost(
                                navController = navController,
                                startDestination = destination,
                                modifier = modifier,
                                enterTransition = { defaultForwardEnter(this) },
                                exitTransition = { defaultForwardExit(this) },
                                popEnterTransition = { defaultPopEnter(this) },
                                popExitTransition = { defaultPopExit(this) }
                            ) {
                                composable("home") {
                                    HomeScreenForMobile(navController)
                                }

                                composable("all_tickets") {
                                    TicketListPage(navController)
                                }

                                composable("search_page") {
                                    TicketSearchPage(navController)
                                }

                                composable("kb_categories") {
                                    KbCategoriesListPage(navController)
                                }

                                // A dialog destination is shown in its own window above the
                                // current screen, which stays visible underneath; the NavHost
                                // slide transitions are not used for it.
                                dialog("createTicketDialog") {
                                    CreateTicketDialog(navController)
                                }

                                dialog("ticket_properties_dialog") {
                                    TicketPropertiesDialog(navController)
                                }

                                // No arguments list is given, so ticketId defaults to a string
                                // argument. The same toIntOrNull-then-0 rule as the phone route
                                // applies.
                                composable(
                                    route = "ticket_details/{ticketId}",
                                ) { backStackEntry ->
                                    val ticketId =
                                        backStackEntry.arguments?.getString("ticketId")?.toIntOrNull()
                                    TicketDetailsPage(navController, ticketId ?: 0)
                                }

                                composable(
                                    route = "reply_page/{ticketId}/{isTicketClosed}/{subject}",
                                    arguments = listOf(
                                        navArgument("ticketId") { type = NavType.IntType },
                                        navArgument("isTicketClosed") { type = NavType.BoolType },
                                        navArgument("subject") { type = NavType.StringType }
                                    )
                                ) { backStackEntry ->
                                    val ticketId =
                                        backStackEntry.arguments?.getInt("ticketId") ?: 0
                                    val isTicketClosed =
                                        backStackEntry.arguments?.getBoolean("isTicketClosed")
                                            ?: false
                                    val subject =
                                        backStackEntry.arguments?.getString("subject") ?: ""
                                    // Tablets use this view for replies, with the same four
                                    // arguments the phone route passes to TicketReplyPage.
                                    TabletReplyView(
                                        navController,
                                        ticketId,
                                        isTicketClosed,
                                        subject
                                    )
                                }

                                composable(
                                    route = "kb_articles_list_page/{id}/{isFromSection}",
                                    arguments = listOf(
                                        navArgument("id") { type = NavType.IntType },
                                        navArgument("isFromSection") { type = NavType.BoolType }
                                    )
                                ) { backStackEntry ->
                                    val categoryID =
                                        backStackEntry.arguments?.getInt("id") ?: 0
                                    val isFromSection =
                                        backStackEntry.arguments?.getBoolean(
                                            "isFromSection"
                                        ) ?: false
                                    KbArticlesListPage(navController, categoryID, isFromSection)
                                }

                                composable(
                                    route = "kb_article_view_page/{articleId}/{articleName}",
                                    arguments = listOf(
                                        navArgument("articleId") { type = NavType.IntType },
                                        navArgument("articleName") { type = NavType.StringType }
                                    )
                                ) { backStackEntry ->
                                    val articleId =
                                        backStackEntry.arguments?.getInt("articleId") ?: 0
                                    val articleName =
                                        backStackEntry.arguments?.getString("articleName") ?: ""
                                    ArticleViewPage(navController, articleId, articleName)
                                }

                                composable(
                                    route = "article_search_page/{isFilterNeeded}",
                                    arguments = listOf(
                                        navArgument("isFilterNeeded") { type = NavType.BoolType }
                                    )
                                ) { backStackEntry ->
                                    val isFilterNeeded =
                                        backStackEntry.arguments?.getBoolean("isFilterNeeded")
                                            ?: false
                                    ArticleSearchPage(navController, isFilterNeeded)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forward navigation: the incoming screen enters from the right edge, moving left over
     * transitionInMS milliseconds.
     */
    private fun defaultForwardEnter(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): EnterTransition {
        return scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(transitionInMS)
        )
    }

    /**
     * The outgoing screen leaves toward the left, in step with defaultForwardEnter.
     */
    private fun defaultForwardExit(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): ExitTransition {
        return scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(transitionInMS)
        )
    }

    /**
     * On back navigation, the revealed screen slides in from the left, moving right, mirroring the
     * forward motion.
     */
    private fun defaultPopEnter(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): EnterTransition {
        return scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(transitionInMS)
        )
    }

    /**
     * The popped screen exits toward the right edge.
     */
    private fun defaultPopExit(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>
    ): ExitTransition {
        return scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(transitionInMS)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        BoldDeskSDK.clearNavController()
    }

    override fun onResume() {
        super.onResume()
        lockOrientationForPhones()
    }

    /**
     * Phones (smallest width below 600 dp) may rotate only between normal and upside-down
     * portrait. Tablets follow the sensor in all four orientations.
     */
    private fun lockOrientationForPhones() {
        val configuration = resources.configuration
        val isTablet = (configuration.smallestScreenWidthDp >= 600)
        requestedOrientation = if (isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest extras. It does not
        // rebuild the graph, because the start destination was fixed in onCreate.
        this.intent = intent
        newIntentFlow.tryEmit(intent)
    }

    /**
     * Reads the destination extra, maps it to a concrete route, and navigates only if that route
     * differs from the current destination's route.
     */
    private fun handleIntentForNavigation(intent: Intent, navController: NavHostController) {
        // Intents without the destination extra are ignored entirely.
        val destinationType =
            intent.getStringExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION")
                ?: return
        // A missing target_id becomes 0, so "ticket_details" with no id yields the route
        // ticket_details/0. The details screen then opens ticket 0.
        val targetId = intent.getStringExtra("target_id") ?: 0

        // Only "ticket_details" is recognised. Any other destination string, such as
        // "kb_categories", maps to "home".
        val route = when (destinationType) {
            "ticket_details" -> "ticket_details/${targetId}"
            else -> "home"
        }

        val currentDestinationRoute = navController.currentDestination?.route

        // Skips navigating when the target route is already current, for example "home" while home
        // is showing.
        if (currentDestinationRoute != route) {
            navController.navigate(route) {
                // Pops every entry above "home" but keeps home itself. A notification-driven
                // ticket opened from deep in the stack therefore leaves only home beneath it.
                popUpTo("home") { inclusive = false }
                // Prevents a second copy of the destination being pushed when it is already at the
                // top of the back stack.
                launchSingleTop = true
            }
        }
    }
}
