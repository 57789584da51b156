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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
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
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.toRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import com.evdevex.bolddeskmobileSDK.view.screens.ImagePreviewerScreen
import com.evdevex.bolddeskmobileSDK.models.Attachment
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.ThemeManager
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.ui.theme.localThemeManager
import com.evdevex.bolddeskmobileSDK.utils.GlobalNavigation
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.SentryLogger
import com.evdevex.bolddeskmobileSDK.utils.ToastHost
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.screens.CreateTicketDialog
import com.evdevex.bolddeskmobileSDK.view.screens.CreateTicketScreen
import com.evdevex.bolddeskmobileSDK.view.screens.HomeScreenForMobile
import com.evdevex.bolddeskmobileSDK.view.screens.KbArticlesListPage
import com.evdevex.bolddeskmobileSDK.view.screens.KbCategoriesListPage
import com.evdevex.bolddeskmobileSDK.view.screens.ArticleSearchPage
import com.evdevex.bolddeskmobileSDK.view.screens.ArticleViewPage
import com.evdevex.bolddeskmobileSDK.view.screens.AccessDeniedPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketDetailsPage
import com.evdevex.bolddeskmobileSDK.view.screens.TabletReplyView
import com.evdevex.bolddeskmobileSDK.view.screens.TicketListPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketPropertiesDialog
import com.evdevex.bolddeskmobileSDK.view.screens.TicketPropertiesPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketReplyPage
import com.evdevex.bolddeskmobileSDK.view.screens.TicketSearchPage
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * MainActivity of Bold Desk Mobile SDK
 */
class MainActivity : AppCompatActivity() {
    private val newIntentFlow = MutableSharedFlow<Intent>(replay = 0, extraBufferCapacity = 1)
    /**
     * Length of the transition animation
     */
    private val transitionInMS = 300

    /**
     * Runs once per activity instance, and again when the system recreates it after a
     * configuration change. On recreation, savedInstanceState is non-null, which keeps the
     * notification intent below from being navigated a second time. The phone or tablet graph is
     * fixed here from the configuration, so recomposition alone never switches between them.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate runs. onResume calls the same method
        // again each time the activity comes back to the foreground, so the request follows the
        // current smallest width.
        lockOrientationForPhones()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // With no start extra the value is "home", and startRoute maps it to the pattern
        // "home/{isRecentTicketsPage}". A string startRoute does not know, such as "all_tickets",
        // is used unchanged as the start destination and must equal a route declared in the graph
        // chosen below.
        val startDestination = startRoute(intent.getStringExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION") ?: "home")
        // This is the same 600 dp test as lockOrientationForPhones, so the graph choice and the
        // orientation lock agree. For example, a smallest width of 411 gives the phone graph and
        // portrait, and 800 gives the tablet graph and full rotation.
        val isTabletDevice = resources.configuration.smallestScreenWidthDp >= 600

        // Content draws behind the system bars. The bars are then handled by navigationBarsPadding
        // and the Scaffold padding below rather than by the window.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            CompositionLocalProvider(
                localThemeManager provides ThemeManager
            ) {
                BoldDeskAndroidTheme {

                    // Setting isAppearanceLightStatusBars to true asks for dark status bar icons.
                    // Icons are therefore dark exactly when isTextDarkColor() returns false. The
                    // assignment runs again on every recomposition of this block.
                    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
                        !(isTextDarkColor())

                    // One controller serves the whole composition. The same instance goes to every
                    // screen, to the LaunchedEffect that handles intents, and to
                    // mainActivityOnCreateNavInit, so they all act on one back stack.
                    val navController = rememberNavController()
                    val isMobile = ResponsiveDeviceInfo.isMobile()

                    // The layout direction is read so start and end padding land on the correct
                    // physical sides in right-to-left locales.
                    val direction = LocalLayoutDirection.current

                    NavigationDetails.checkSystemNavigationMode(this@MainActivity)
                    // The environment name is lowercased with the current locale before comparing,
                    // so "Development" and "DEVELOPMENT" also skip Sentry. Any other value starts
                    // it.
                    val env = AppConstants.sentryEnvironment.lowercase(Locale.current.platformLocale)
                    if (env != "development")
                    {
                    // remember caches only the configuration lambda across recompositions.
                    // SentryAndroid.init itself is called each time this branch is composed.
                    SentryAndroid.init(this@MainActivity, remember {
                        Sentry.OptionsConfiguration<SentryAndroidOptions> { options ->
                            options.dsn = AppConstants.sentryDsn
                            options.environment = AppConstants.sentryEnvironment
                            // A rate of 1.0 samples every transaction, and the next line does the
                            // same for every profile.
                            options.tracesSampleRate = 1.0
                            options.profilesSampleRate = 1.0
                            options.isEnabled = true
                            // Default personal data is not attached, and the next line also turns
                            // off the extra device context Sentry would otherwise collect.
                            options.isSendDefaultPii = false
                            options.isCollectAdditionalContext = false
                            options.isEnableRootCheck = false
                            // Only class cast and illegal state errors are reported
                            options.setBeforeSend { event: SentryEvent, _ ->
                                val tr = event.throwable
                                // Returning the event sends it and returning null discards it.
                                // Events with no throwable, such as plain messages, always pass.
                                // Because "is" matches subclasses, subclasses of the two listed
                                // exceptions pass too. A NullPointerException event, for example,
                                // is dropped.
                                when (tr) {
                                    null -> event
                                    is ClassCastException, is IllegalStateException -> event
                                    else -> null
                                }
                            }
                        }
                    })
                    // Runs only in the non-development branch, after init, so tenant details are
                    // configured only when Sentry has been started here.
                    SentryLogger.configureTenant()
                    }

                    // Keyed on navController, so the effect starts once for this controller and is
                    // cancelled when the composition leaves. The order inside matters. Navigation
                    // setup runs first, then the launching intent is handled, and only then does
                    // collection start, which suspends for as long as the effect lives.
                    LaunchedEffect(navController) {
                        // Runs before any intent-driven navigation, so whatever it sets up on the
                        // controller is in place before the first navigate call below.
                        mainActivityOnCreateNavInit(navController, isMobile)
                        // A push notification's intent names the ticket to open over the home screen.
                        if (savedInstanceState == null && intent.hasExtra("target_id")) handleIntentForNavigation(intent, navController)
                        // Because the flow has no replay, only intents emitted while this
                        // collector is running are seen. An intent arriving through onNewIntent
                        // before collection starts is not delivered here.
                        newIntentFlow.collect { newIntent ->
                            handleIntentForNavigation(newIntent, navController)
                        }
                    }

                    // The Box fills the window and holds only the Scaffold. ToastHost is composed
                    // after it, at theme level, so it does not receive the Scaffold padding.
                    Box(modifier = Modifier.fillMaxSize()) {
                        // navigationBarsPadding sits on the Scaffold itself and the bottom bar is
                        // empty. In the padding built below, top is forced to 0 dp so screens
                        // start directly under the status bar area and handle it themselves.
                        Scaffold(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(BoldDeskTheme.colors.primaryBackgroundColor)
                                .navigationBarsPadding(),
                            bottomBar = {
                            }
                        ) { innerPadding ->
                            // Calculate padding values once for reuse
                            val paddingValues = PaddingValues(
                                start = innerPadding.calculateStartPadding(direction),
                                top = 0.dp,
                                end = innerPadding.calculateEndPadding(direction),
                                bottom = innerPadding.calculateBottomPadding()
                            )

                            // This branch is chosen once from the value computed in onCreate. A
                            // device with a smallest width under 600 dp always gets the phone
                            // graph with full-screen pages.
                            if (!isTabletDevice) {
                                // The phone graph both pads and consumes the insets, so
                                // inset-aware modifiers inside screens do not add the same space
                                // again. The tablet graph below only pads.
                                NavHost(
                                    navController = navController,
                                    startDestination = startDestination,
                                    modifier = Modifier
                                        .padding(paddingValues)
                                        .consumeWindowInsets(paddingValues),
                                    enterTransition = { defaultForwardEnter(this) },
                                    exitTransition = { defaultForwardExit(this) },
                                    popEnterTransition = { defaultPopEnter(this) },
                                    popExitTransition = { defaultPopExit(this) }
                                ) {
                                    // The default of false is what the start destination
                                    // "home/{isRecentTicketsPage}" resolves to when no value is
                                    // given. Navigating to "home/true" passes true to the screen
                                    // instead.
                                    composable(
                                        "home/{isRecentTicketsPage}",
                                        arguments = listOf(navArgument("isRecentTicketsPage") {
                                            type = NavType.BoolType
                                            defaultValue = false
                                        })
                                    ) { backStackEntry ->
                                        HomeScreenForMobile(
                                            navController,
                                            backStackEntry.arguments?.getBoolean(
                                                "isRecentTicketsPage")
                                                ?: false
                                        )
                                    }
                                    // The declared default is true, but the "?: false" fallback
                                    // only applies when the back stack entry has no arguments
                                    // bundle. For example, "create_ticket/false" gives false and
                                    // the start pattern gives the default true.
                                    composable(
                                        "create_ticket/{openedDirectly}",
                                        arguments = listOf(navArgument("openedDirectly") {
                                            type = NavType.BoolType
                                            defaultValue = true
                                        })
                                    ) { backStackEntry ->
                                        val openedDirectly =
                                            backStackEntry.arguments?.getBoolean("openedDirectly")
                                                ?: false
                                        CreateTicketScreen(navController, openedDirectly)
                                    }
                                    // Neither this route nor "search_page" takes arguments, so
                                    // navigate calls use the literal route string.
                                    composable("all_tickets") {
                                        TicketListPage(navController)
                                    }
                                    composable("search_page") {
                                        TicketSearchPage(navController)
                                    }
                                    // Both segments are typed. ticketId must be an integer and
                                    // isMyOrgTicket a boolean for a route such as
                                    // "ticket_properties/15/true" to match this destination.
                                    composable(
                                        "ticket_properties/{ticketId}/{isMyOrgTicket}",
                                        arguments = listOf(
                                            navArgument("ticketId") {
                                                type = NavType.IntType
                                            },
                                            navArgument("isMyOrgTicket") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) {
                                        // get ticket id, isMyOrgTicket from navbackstack
                                        val ticketId =
                                            it.arguments?.getInt("ticketId") ?: 0
                                        val isMyOrgTicket =
                                            it.arguments?.getBoolean("isMyOrgTicket") ?: false
                                        TicketPropertiesPage(navController, ticketId,isMyOrgTicket)
                                    }
                                    composable(
                                        "kb_categories/{openedDirectly}",
                                        arguments = listOf(navArgument("openedDirectly") {
                                            type = NavType.BoolType
                                            defaultValue = true
                                        })
                                    ) { backStackEntry ->
                                        KbCategoriesListPage(
                                            navController,
                                            openedDirectly = backStackEntry.arguments?.getBoolean("openedDirectly")
                                                ?: false
                                        )
                                    }
                                    // ticketId is declared as a string and parsed here rather than
                                    // typed as an integer. Any segment still matches the route,
                                    // and a non-numeric one becomes 0. This is the route that
                                    // handleIntentForNavigation builds from the notification's
                                    // string extra.
                                    composable(
                                        "ticket_details/{ticketId}/{openedDirectly}/{isMyOrgTicket}/{isFromSearchPage}",
                                        arguments = listOf(
                                            navArgument("ticketId") {
                                                type = NavType.StringType
                                            },
                                            navArgument("openedDirectly") {
                                                type = NavType.BoolType
                                            },
                                            navArgument("isMyOrgTicket") {
                                                type = NavType.BoolType
                                            },
                                            navArgument("isFromSearchPage") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) { backStackEntry ->
                                        val ticketIdString = backStackEntry.arguments?.getString("ticketId")
                                            ?: "0"
                                        // toIntOrNull turns both non-digits and values beyond Int
                                        // range into null, so "abc" and "99999999999" both reach
                                        // the page as 0. "1042" becomes 1042.
                                        val ticketId = ticketIdString.toIntOrNull() ?: 0
                                        val openedDirectly =
                                            backStackEntry.arguments?.getBoolean("openedDirectly")
                                                ?: false
                                        val isMyOrgTicket =
                                            backStackEntry.arguments?.getBoolean("isMyOrgTicket")
                                                ?: false
                                        val isFromSearchPage =
                                            backStackEntry.arguments?.getBoolean("isFromSearchPage")
                                                ?: false
                                        TicketDetailsPage(
                                            navController,
                                            ticketId,
                                            openedDirectly,
                                            isMyOrgTicket,
                                            isFromSearchPage
                                        )
                                    }
                                    // No argument here has a default, so callers must supply all
                                    // four segments in this order, for example
                                    // "reply_page/15/false/Printer%20down/true".
                                    composable(
                                        "reply_page/{ticketId}/{isTicketClosed}/{subject}/{canCloseTicket}",
                                        arguments = listOf(
                                            navArgument("ticketId") {
                                                type = NavType.IntType
                                            },
                                            navArgument("isTicketClosed") {
                                                type = NavType.BoolType
                                            },
                                            navArgument("subject") {
                                                type = NavType.StringType
                                            },
                                            navArgument("canCloseTicket") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) {
                                        // get ticket id, isTicketClosed, canCloseTicket, subject from navbackstack
                                        val ticketId =
                                            it.arguments?.getInt("ticketId") ?: 0
                                        val isTicketClosed =
                                            it.arguments?.getBoolean("isTicketClosed") ?: false
                                        val canCloseTicket =
                                            it.arguments?.getBoolean("canCloseTicket") ?: false
                                        val subject =
                                            it.arguments?.getString("subject") ?: ""
                                        // The subject travels as a path segment, so callers must
                                        // URL-encode it. A raw "/" would split the route and stop
                                        // it matching. Navigation decodes the segment before it
                                        // arrives here, so "Printer%20down" is already
                                        // "Printer down".
                                        TicketReplyPage(
                                            navController,
                                            ticketId,
                                            isTicketClosed,
                                            subject,
                                            canCloseTicket = canCloseTicket
                                        )
                                    }

                                    // id is read as an integer with a fallback of 0. isFromSection
                                    // is passed to the page as given in the route, such as
                                    // "kb_articles_list_page/8/true".
                                    composable(
                                        "kb_articles_list_page/{id}/{isFromSection}",
                                        arguments = listOf(
                                            navArgument("id") { type = NavType.IntType },
                                            navArgument("isFromSection") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) { backStackEntry ->
                                        KbArticlesListPage(
                                            navController,
                                            id = backStackEntry.arguments?.getInt("id")
                                                ?: 0,
                                            isFromSection =
                                                backStackEntry.arguments?.getBoolean(
                                                    "isFromSection"
                                                ) ?: false
                                        )
                                    }

                                    // articleName is a path segment, just like the reply subject,
                                    // so it needs the same URL encoding before it is put into the
                                    // route.
                                    composable("kb_article_view_page/{articleId}/{articleName}/{openedDirectly}",
                                        arguments = listOf(
                                            navArgument("articleId") { type = NavType.IntType },
                                            navArgument("articleName") { type = NavType.StringType },
                                            navArgument("openedDirectly") { type = NavType.BoolType }
                                        )) { backStackEntry ->
                                        ArticleViewPage(
                                            navController,
                                            backStackEntry.arguments?.getInt("articleId") ?: 0,
                                            backStackEntry.arguments?.getString("articleName") ?: "",
                                            backStackEntry.arguments?.getBoolean("openedDirectly") ?: false
                                        )
                                    }

                                    // This is a type-safe destination. navigate is given an
                                    // Attachment instance, and toRoute rebuilds an equal
                                    // Attachment from the entry's arguments for the previewer.
                                    composable<Attachment> {
                                        val image = it.toRoute<Attachment>()
                                        ImagePreviewerScreen(navController, image)
                                    }

                                    // isFilterNeeded has no default, so the route must carry it,
                                    // for example "article_search_page/false".
                                    composable(
                                        "article_search_page/{isFilterNeeded}",
                                        arguments = listOf(navArgument("isFilterNeeded") {
                                            type = NavType.BoolType
                                        })
                                    ) { backStackEntry ->
                                        ArticleSearchPage(
                                            navController,
                                            isFilterNeeded = backStackEntry.arguments?.getBoolean("isFilterNeeded") ?: false
                                        )
                                    }
                                    // Takes no arguments, and the page receives no controller, so
                                    // it offers no navigation of its own from here.
                                    composable("access_denied") {
                                        AccessDeniedPage()
                                    }
                                }
                            } else {
                                // The tablet graph keeps the phone's route strings for home,
                                // tickets, search, knowledge base, details, reply and the image
                                // preview, so navigate calls built for those work on both. Ticket
                                // creation and ticket properties instead use the dialog routes
                                // "createTicketDialog" and "ticket_properties_dialog".
                                NavHost(
                                    navController = navController,
                                    startDestination = startDestination,
                                    modifier = Modifier.padding(paddingValues),
                                    enterTransition = { defaultForwardEnter(this) },
                                    exitTransition = { defaultForwardExit(this) },
                                    popEnterTransition = { defaultPopEnter(this) },
                                    popExitTransition = { defaultPopExit(this) }
                                ) {
                                    composable(
                                        "home/{isRecentTicketsPage}",
                                        arguments = listOf(navArgument("isRecentTicketsPage") {
                                            type = NavType.BoolType
                                            defaultValue = false
                                        })
                                    ) { backStackEntry ->
                                        HomeScreenForMobile(
                                            navController,
                                            backStackEntry.arguments?.getBoolean(
                                                "isRecentTicketsPage")
                                                ?: false
                                        )
                                    }
                                    composable("access_denied") {
                                        AccessDeniedPage()
                                    }
                                    composable("all_tickets") {
                                        TicketListPage(navController)
                                    }
                                    composable("search_page") {
                                        TicketSearchPage(navController)
                                    }

                                    composable(
                                        "kb_categories/{openedDirectly}",
                                        arguments = listOf(navArgument("openedDirectly") {
                                            type = NavType.BoolType
                                            defaultValue = true
                                        })
                                    ) { backStackEntry ->
                                        KbCategoriesListPage(
                                            navController,
                                            openedDirectly = backStackEntry.arguments?.getBoolean("openedDirectly")
                                                ?: false
                                        )
                                    }
                                    // A dialog destination is shown over the current screen
                                    // instead of replacing it. Unlike the phone's create route,
                                    // openedDirectly has no default here, so the route must
                                    // include it.
                                    dialog(
                                        route = "createTicketDialog/{openedDirectly}",
                                        arguments = listOf(navArgument("openedDirectly") {
                                            type = NavType.BoolType
                                        })
                                    ) { backStackEntry ->
                                        CreateTicketDialog(
                                            navController,
                                            openedDirectly = backStackEntry.arguments?.getBoolean("openedDirectly")
                                                ?: false
                                        )
                                    }
                                    // This shows the same ticket properties as the phone page, but
                                    // as a dialog. ticketId must again be an integer for the route
                                    // to match.
                                    dialog(
                                        route = "ticket_properties_dialog/{ticketId}/{isMyOrgTicket}",
                                        arguments = listOf(
                                            navArgument("ticketId") {
                                                type = NavType.IntType
                                            },
                                            navArgument("isMyOrgTicket") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) { backStackEntry ->
                                        val ticketId =
                                            backStackEntry.arguments?.getInt("ticketId") ?: 0
                                        val isMyOrgTicket =
                                            backStackEntry.arguments?.getBoolean("isMyOrgTicket")
                                                ?: false
                                        TicketPropertiesDialog(navController, ticketId, isMyOrgTicket)
                                    }
                                    // This matches the phone ticket details route exactly,
                                    // including parsing the string id with toIntOrNull.
                                    // Notification routes therefore open on either graph.
                                    composable(
                                        "ticket_details/{ticketId}/{openedDirectly}/{isMyOrgTicket}/{isFromSearchPage}",
                                        arguments = listOf(
                                            navArgument("ticketId") {
                                                type = NavType.StringType
                                            },
                                            navArgument("openedDirectly") {
                                                type = NavType.BoolType
                                            },
                                            navArgument("isMyOrgTicket") {
                                                type = NavType.BoolType
                                            },
                                            navArgument("isFromSearchPage") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) { backStackEntry ->
                                        val ticketIdString = backStackEntry.arguments?.getString("ticketId")
                                            ?: "0"
                                        val ticketId = ticketIdString.toIntOrNull() ?: 0
                                        val openedDirectly =
                                            backStackEntry.arguments?.getBoolean("openedDirectly")
                                                ?: false
                                        val isMyOrgTicket =
                                            backStackEntry.arguments?.getBoolean("isMyOrgTicket")
                                                ?: false
                                        val isFromSearchPage =
                                            backStackEntry.arguments?.getBoolean("isFromSearchPage")
                                                ?: false
                                        TicketDetailsPage(
                                            navController, 
                                            ticketId, 
                                            openedDirectly,
                                            isMyOrgTicket,
                                            isFromSearchPage
                                        )
                                    }

                                    // This is the same type-safe image preview destination as on
                                    // phones, so an Attachment route works on both graphs.
                                    composable<Attachment> {
                                        val image = it.toRoute<Attachment>()
                                        ImagePreviewerScreen(navController, image)
                                    }

                                    // This has the same four required segments as the phone reply
                                    // route, but renders TabletReplyView.
                                    composable(
                                        "reply_page/{ticketId}/{isTicketClosed}/{subject}/{canCloseTicket}",
                                        arguments = listOf(
                                            navArgument("ticketId") {
                                                type = NavType.IntType
                                            },
                                            navArgument("isTicketClosed") {
                                                type = NavType.BoolType
                                            },
                                            navArgument("subject") {
                                                type = NavType.StringType
                                            },
                                            navArgument("canCloseTicket") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) {
                                        // get ticket id, isTicketClosed, subject, canCloseTicket from navbackstack
                                        val ticketId =
                                            it.arguments?.getInt("ticketId") ?: 0
                                        val isTicketClosed =
                                            it.arguments?.getBoolean("isTicketClosed") ?: false
                                        // As on the phone reply route, the subject is passed to
                                        // TabletReplyView exactly as it arrives from the route.
                                        val subject =
                                            it.arguments?.getString("subject") ?: ""
                                        val canCloseTicket =
                                            it.arguments?.getBoolean("canCloseTicket") ?: false

                                        // canCloseTicket is passed by name, while the other three
                                        // values are passed in TabletReplyView's parameter order.
                                        TabletReplyView(
                                            navController,
                                            ticketId,
                                            isTicketClosed,
                                            subject,
                                            canCloseTicket = canCloseTicket
                                        )
                                    }

                                    composable(
                                        "kb_articles_list_page/{id}/{isFromSection}",
                                        arguments = listOf(
                                            navArgument("id") { type = NavType.IntType },
                                            navArgument("isFromSection") {
                                                type = NavType.BoolType
                                            }
                                        )
                                    ) { backStackEntry ->
                                        KbArticlesListPage(
                                            navController,
                                            id = backStackEntry.arguments?.getInt("id")
                                                ?: 0,
                                            isFromSection =
                                                backStackEntry.arguments?.getBoolean(
                                                    "isFromSection"
                                                ) ?: false
                                        )
                                    }
                                    // articleName is a path segment here too, so the URL-encoding
                                    // rule of the reply subject applies.
                                    composable(
                                        "kb_article_view_page/{articleId}/{articleName}/{openedDirectly}",
                                        arguments = listOf(
                                            navArgument("articleId") { type = NavType.IntType },
                                            navArgument("articleName") { type = NavType.StringType },
                                            navArgument("openedDirectly") { type = NavType.BoolType }
                                        )
                                    ) { backStackEntry ->
                                        ArticleViewPage(
                                            navController,
                                            backStackEntry.arguments?.getInt("articleId") ?: 0,
                                            backStackEntry.arguments?.getString("articleName") ?: "",
                                            backStackEntry.arguments?.getBoolean("openedDirectly") ?: false
                                        )
                                    }
                                    // As on phones, the filter flag must be present in the route
                                    // because it has no default.
                                    composable(
                                        "article_search_page/{isFilterNeeded}",
                                        arguments = listOf(navArgument("isFilterNeeded") {
                                            type = NavType.BoolType
                                        })
                                    ) { backStackEntry ->
                                        ArticleSearchPage(
                                            navController,
                                            isFilterNeeded = backStackEntry.arguments?.getBoolean("isFilterNeeded") ?: false
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Composed on every theme composition, independent of which graph is showing.
                    ToastHost()
                }
            }
        }

    }

    /** Default transition effect of the screens when they are entering */
    private fun defaultForwardEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // SlideDirection.Left brings the new screen in from the right edge moving left. Left and
        // Right are physical directions, so right-to-left layouts slide the same way.
        return scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(transitionInMS)
        )
    }

    /** Default transition effect of the screens when they are exiting */
    private fun defaultForwardExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // The outgoing screen moves off toward the left, in step with the incoming screen from
        // defaultForwardEnter, for the same transitionInMS duration.
        return scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(transitionInMS)
        )
    }

    /** Default transition effect of the screens when they are entering (pop) */
    private fun defaultPopEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // On back navigation, the revealed screen slides in from the left edge moving right,
        // mirroring the forward animation.
        return scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(transitionInMS)
        )
    }

    /** Default transition effect of the screens when they are exiting (pop) */
    private fun defaultPopExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // The popped screen leaves toward the right edge over the same duration as the other three
        // transitions.
        return scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(transitionInMS)
        )
    }

    /**
     * This also runs when a configuration change recreates the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Drops the controller references held by BoldDeskSDK and GlobalNavigation after the
        // activity is gone.
        BoldDeskSDK.clearNavController()
        GlobalNavigation.clearNavController()
    }

    /**
     * Maps the start strings the SDK's show calls send to the route patterns of the graphs; a
     * ticket opened from a notification starts on home and is navigated to once the graph is set.
     */
    private fun startRoute(destination: String): String = when (destination) {
        "home", "ticket_details" -> "home/{isRecentTicketsPage}"
        "kb_categories" -> "kb_categories/{openedDirectly}"
        "create_ticket" -> "create_ticket/{openedDirectly}"
        else -> destination
    }

    override fun onResume() {
        super.onResume()
        // The orientation is recomputed from the current configuration each time, so a change in
        // smallest width between sessions is applied on return.
        lockOrientationForPhones()
    }

    /**
     * Locks orientation based on device type:
     * - Tablets: FULL_SENSOR (rotation in every direction)
     * - Phones: SENSOR_PORTRAIT (portrait only, with rotation)
     */
    @Suppress("DEPRECATION")
    private fun lockOrientationForPhones() {
        // The 600 dp boundary matches isTabletDevice in onCreate. For example, a width of 599 is
        // treated as a phone and 600 as a tablet.
        val isTablet = resources.configuration.smallestScreenWidthDp >= 600
        // SENSOR_PORTRAIT still allows upside-down portrait from the sensor. FULL_SENSOR allows
        // all four rotations.
        requestedOrientation = if (isTablet) {
            // Allow rotation in every direction on tablets
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            // Keep phones in portrait (normal or reversed)
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }
    /**
     * Stores the new intent as the activity's intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent, such as the extras check in onCreate's effect, now see this
        // newest intent.
        setIntent(intent)  // updates activity intent for getIntent() calls
        // tryEmit never suspends. The one-slot buffer lets the emit succeed while the collector is
        // still handling the previous intent. If no collector is running, the intent is not
        // stored, because replay is 0.
        newIntentFlow.tryEmit(intent)
    }

    /**
     * Turns a notification-style intent into a route on the given controller. It is called for the
     * launching intent and for each intent from newIntentFlow.
     */
    private fun handleIntentForNavigation(intent: Intent, navController: NavHostController) {
        // An intent without a start destination extra is ignored entirely.
        val destination = intent.getStringExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION") ?: return
        // Without a target_id the value 0 is used. It becomes part of the route string either way,
        // so a missing id yields "ticket_details/0/true/false/false".
        val targetId = intent.getStringExtra("target_id") ?: 0
        // Only "ticket_details" builds a ticket route. Every other destination, including
        // "kb_categories", navigates to "home/false". For example, target_id "512" gives
        // "ticket_details/512/true/false/false": opened directly, not an organization ticket, and
        // not from search.
        val route = when (destination) {
            "ticket_details" -> "ticket_details/$targetId/true/false/false"
            else -> "home/false"
        }


        if (navController.currentDestination?.route != route) {
            // popUpTo the home pattern with inclusive false removes every entry above home but
            // keeps home itself. launchSingleTop stops a second copy when the top entry already
            // has this route. For example, the stack home → all_tickets → ticket_details/7 becomes
            // home → ticket_details/9 for a notification about ticket 9.
            navController.navigate(route) {
                popUpTo("home/{isRecentTicketsPage}") { inclusive = false }
                launchSingleTop = true
            }
        }
    }
}
