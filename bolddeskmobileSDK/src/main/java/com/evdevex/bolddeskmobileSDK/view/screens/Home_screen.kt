/*
 * Builds the SDK's home screen in Compose. HomeScreenForMobile reads dashboard text from
 * BoldDeskSDKHome's state flow and falls back to localized strings. It runs the init API call
 * once, and when that call succeeds it asks ApplicationInfoViewModel to load app info. The view
 * model's loading flags, GeneralSettingManager.settings and AppConstants.authToken are read on
 * each composition, and together they decide whether a denial page, a spinner, a recent-ticket
 * list or the home cards appear. BoxWithIconComponent draws the tappable cards for knowledge base
 * and tickets. BottomComponent draws the create-ticket prompt, whose route and width depend on
 * whether the device counts as mobile.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.evdevex.bolddeskmobileSDK.BoldDeskSDKHome
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * The home screen. isRecentTicketsPage does two things: it makes loaded recent tickets part of the
 * readiness check for logged-in users, and it swaps the home cards for a sticky-headed ticket list
 * when that list has entries.
 */
@Composable
fun HomeScreenForMobile(navController: NavHostController, isRecentTicketsPage: Boolean = false) {
    // Remember relevant contexts and objects
    val context = LocalContext.current

    // Collect states from SDK and manager
    val homeContent by BoldDeskSDKHome.homeDashboardContent.collectAsState()  // Home dashboard content

    // Compose default and dynamic texts with stringResource for localization
    val headerText = homeContent.headerName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.welcomeText)
    // takeIf { it.isNotBlank() } treats null and whitespace-only server text the same way, so a
    // title of "  " still falls back to the localized resource; every other label below follows
    // the same rule.
    val appBarTitle = homeContent.appBarTitle?.takeIf { it.isNotBlank() } ?: stringResource(R.string.helpCenter)
    val descriptionText = homeContent.headerDescription?.takeIf { it.isNotBlank() } ?: stringResource(R.string.helpText)
    val knowledgeBaseText = homeContent.kbTitle?.takeIf { it.isNotBlank() } ?: stringResource(R.string.KbText)
    val kbDescription = homeContent.kbDescription?.takeIf { it.isNotBlank() } ?: stringResource(R.string.KbSubtitleText)
    val ticketText = homeContent.ticketTitle?.takeIf { it.isNotBlank() } ?: stringResource(R.string.ticketText)
    val ticketDescription = homeContent.ticketDescription?.takeIf { it.isNotBlank() } ?: stringResource(R.string.ticketSubtitleText)
    val createTicketText = homeContent.submitButtonText?.takeIf { it.isNotBlank() } ?: stringResource(R.string.createTicket)

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // keep the same loading flags and ticket list that loadAppInfo fills in.
    val appInfoModel: ApplicationInfoViewModel = viewModel()

    val generalSettings = GeneralSettingManager.settings?.generalSettings     // General app settings
    val isLoggingIn = AppConstants.authToken.isEmpty()                        // No auth token means the user is not logged in

    // Determine if priority SDK permissions are loaded
    val isPrioritySDKsPermissionGiven: Boolean = when(isLoggingIn) {
        // Logged-out users only need general settings before content shows. Logged-in users also
        // need user info, and on the recent-tickets page the tickets too. For example, if a
        // logged-in user on that page has settings and user info loaded but tickets still pending,
        // this is false and the spinner stays.
        true -> appInfoModel.hasLoadedGeneralSettings.value
        false -> {
            if (isRecentTicketsPage) {
                appInfoModel.hasLoadedGeneralSettings.value &&
                        appInfoModel.hasLoadedUserInfo.value &&
                        appInfoModel.hasLoadedRecentTickets.value
            } else {
                appInfoModel.hasLoadedGeneralSettings.value &&
                        appInfoModel.hasLoadedUserInfo.value
            }
        }
    }

    // --- Ticket creation permission ---
    // Is Contact Us module enabled?
    val isTicketCreationEnabled =
        GeneralSettingManager.settings?.contactUs?.isEnabled ?: false

    // Determine if creating a ticket as an unauthenticated user is allowed
    val isTicketCreationForAddUserAllowed : Boolean = when(isLoggingIn){
        // A logged-out user may create tickets only when settings explicitly allow unauthenticated
        // creation; missing settings count as not allowed. A logged-in user always passes this
        // check.
        true -> generalSettings?.allowUnauthenticatedUserToCreateTicket ?: false
        false -> true
    }
    // Ticket creation needs both the Contact Us module enabled and the user check above; either
    // one being false hides every create-ticket prompt.
    val hasTicketCreationPermission = isTicketCreationEnabled && isTicketCreationForAddUserAllowed
    // --- End ticket permission logic ---

    // Knowledge Base visibility option
    val visibilityOptionId = GeneralSettingManager.settings?.knowledgeBase?.visiblityOptionId

    // The knowledge base needs isKBEnabled to be true. If the visibility option id equals 2, it is
    // shown only when BoldDeskSDK.isLoggedIn(context) returns true. A null or any other id leaves
    // isKBEnabled alone to decide.
    val IsKnowledgeBaseEnabled = (GeneralSettingManager.settings?.knowledgeBase?.isKBEnabled ?: false) &&
            (
                    visibilityOptionId == null ||
                    visibilityOptionId != 2 ||
                    BoldDeskSDK.isLoggedIn(context) == true
                    )

    // Mobile vs. larger-screen layout choice used for paddings, font sizes, card widths and the
    // bottom bar rule.
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // State to track if permission was denied (e.g., init API call fails)
    val isPremissionDenied = remember { mutableStateOf(false) }

    // Collected as state so the recent-ticket list recomposes whenever the view model publishes a
    // new list.
    val recentTickets by appInfoModel.recentTickets.collectAsState()

    // --- Initialize data/API calls on page launch ---
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once when the screen enters composition, not on every
        // recomposition. The first callback starts loadAppInfo, whose flags feed
        // isPrioritySDKsPermissionGiven. The second callback sets isPremissionDenied, which
        // switches the content to the warning page.
        BoldDeskSDK.getInitApiCall(
            context,
            AppConstants.APPID,
            AppConstants.brandUrl,

            // --- On permission granted ---
            {
                // Fetch dynamic app info via ViewModel
                appInfoModel.loadAppInfo()
            },

            // --- On permission denied ---
            {
                // Show an access-denied message to the user
                isPremissionDenied.value = true
            }
        )
    }

    // Main Screen Scaffold: top-level structure with AppBar and BottomBar
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        topBar = {
            CommonAppBar(
                title = appBarTitle,
                {},
                false,
                backNavigation = {
                    (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                },
                showBackNavigationButton = true
            )
        },

        bottomBar = {
            //Show bottom component only if:
            //1. Ticket creation permission is enabled
            //2. Permissions are loaded for priority SDKs
            //3. The device is a mobile device, the knowledge base is enabled, or the user is logged in
            val showBottomBar = hasTicketCreationPermission &&
                    isPrioritySDKsPermissionGiven &&
                    (isMobile || !(!IsKnowledgeBaseEnabled && AppConstants.authToken.isEmpty()))

            if (showBottomBar) {
                // The expression isMobile || !(!IsKnowledgeBaseEnabled && authToken.isEmpty())
                // simplifies to: mobile, or KB enabled, or logged in. A tablet with KB disabled
                // and no token fails this test, and that case gets the prompt inline in the column
                // below instead.
                BottomComponent(navController, createTicketText)
            }
        },
        containerColor = BoldDeskTheme.colors.primaryBackgroundColor
    ) { paddingValues ->
        when {
            // Checked before the loading state, so a denied init shows the warning even while the
            // loading flags are still false, instead of a spinner.
            isPremissionDenied.value -> {
                AccessDeniedPage(stringResource(R.string.homePageWarningText))
            }
            // Spinner until every flag required above for this user and page has turned true.
            !isPrioritySDKsPermissionGiven -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
                }
            }
            // With neither ticket creation nor a knowledge base to offer, the screen has nothing
            // to show and falls back to the same warning page.
            !hasTicketCreationPermission && !IsKnowledgeBaseEnabled -> {
                AccessDeniedPage(stringResource(R.string.homePageWarningText))
            }
            else -> {
                // The list needs both the page flag and at least one ticket. An empty list on the
                // recent-tickets page falls through to the regular home cards.
                if (isRecentTicketsPage && recentTickets.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Scrollable column layout
                    LazyColumn(
                        modifier = Modifier
                            .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                            .padding(paddingValues)
                            .fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The sticky header keeps the title and the "view all" link pinned while
                        // tickets scroll. Its background matches the list so rows don't show
                        // through beneath it.
                        stickyHeader {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(color = BoldDeskTheme.colors.backgroundSecondaryColor)
                                    .padding(top = 18.dp,
                                             start = if (isMobile) 10.dp else 14.dp,
                                             end = if (isMobile) 10.dp else 14.dp,
                                             bottom = 12.dp),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = stringResource(R.string.myRecentTicketText),
                                    style = MaterialTheme.typography.bodyLarge.copy(
                                        fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                        color = BoldDeskTheme.colors.textSecondaryColor,
                                        fontWeight = FontWeight.W600
                                    ),
                                    modifier = Modifier.padding(start = 12.dp)
                                )

                                Text(
                                    text = stringResource(R.string.viewAllText),
                                    color = BoldDeskTheme.colors.accentColor,
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        fontWeight = FontWeight.W600
                                    ),
                                    modifier = Modifier
                                        .padding(start = 16.dp, end = 14.dp)
                                        .clickable {
                                            // Same "all_tickets" route that the ticket card on the
                                            // regular home layout opens.
                                            navController.navigate("all_tickets")
                                        }
                                )
                            }

                        }
                        // Items are addressed by index without keys, so Compose identifies each
                        // ticket row by its position in recentTickets.
                        items(recentTickets.size) { index ->
                            val item = recentTickets[index]

                            Box(
                                modifier = Modifier.padding(vertical = 6.dp, horizontal = if (isMobile) 6.dp else 0.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                GetCommonBoxLayout(context, item, isMobile, navController, false)
                            }
                        }
                    }
                } else {
                    // Column layout
                    Column(
                        modifier = Modifier
                            .padding(paddingValues)
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(40.dp))
                        // A non-blank logo URL is loaded through Coil with SvgDecoder, so SVG
                        // logos decode too, and the bundled logo covers both loading and failure.
                        // The let returns non-null Unit, so the elvis branch runs only when the
                        // URL is null or blank, and then the bundled drawable is loaded directly.
                        homeContent.logoUrl?.takeIf { it.isNotBlank() }?.let { logoUrl ->
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(logoUrl)
                                    .decoderFactory(SvgDecoder.Factory())
                                    .crossfade(true)
                                    .placeholder(R.drawable.bolddesk_logo)
                                    .error(R.drawable.bolddesk_logo)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(30.dp, 30.dp)
                            )
                        } ?: AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(R.drawable.bolddesk_logo)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(30.dp, 30.dp)
                        )

                        Text(
                            text = headerText,
                            modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = FontSize.large,
                                color = BoldDeskTheme.colors.textSemiBoldColor,
                                fontWeight = FontWeight.W600,
                                lineHeight = LineHeight.heightMD
                            )
                        )
                        Text(
                            text = descriptionText,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = FontSize.medium,
                                color = BoldDeskTheme.colors.textPrimaryColor,
                                fontWeight = FontWeight.W500,
                                lineHeight = LineHeight.heightSM
                            )
                        )
                        Spacer(modifier = Modifier.size(16.dp))
                        // Opens the knowledge base category list through the "kb_categories/false"
                        // route.
                        if(IsKnowledgeBaseEnabled) {
                            BoxWithIconComponent(
                                knowledgeBaseText,
                                CustomIcons.KNOWLEDGE_BASE,
                                kbDescription,
                                BoldDeskTheme.colors.purpleColor,
                            ) {
                                navController.navigate(
                                    "kb_categories/false"
                                )
                            }
                            Spacer(modifier = Modifier.size(12.dp))
                        }
                        // The ticket card needs a stored auth token, because it leads to the
                        // user's own tickets.
                        if (AppConstants.authToken.isNotEmpty())
                            BoxWithIconComponent(
                                ticketText,
                                CustomIcons.TICKET,
                                ticketDescription,
                                BoldDeskTheme.colors.greenColor
                            ) {
                                navController.navigate("all_tickets")
                            }

                        // Exactly the case the bottom bar rule excludes: not mobile, ticket
                        // creation allowed, KB disabled and logged out. Here the prompt sits under
                        // the header text instead of in the bottom bar. Readiness is already true
                        // because this is the else branch.
                        if (isMobile.not() &&
                            hasTicketCreationPermission &&
                            !IsKnowledgeBaseEnabled &&
                            AppConstants.authToken.isEmpty()
                        ) {
                            Spacer(modifier = Modifier.size(26.dp))
                            BottomComponent(navController, createTicketText)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Rounded, bordered card with a colored icon tile, title and subtitle. On mobile it fills the
 * width; on other devices it takes 55% of the width in landscape and 75% otherwise. Because clip
 * comes before background and clickable, the background and the tap ripple follow the rounded
 * corners. Because clickable comes before the inner padding, the padded area is tappable too.
 */
@Composable
fun BoxWithIconComponent(
    contentTitle: String,
    iconData: String,
    subTitle: String,
    backGroundColor: Color,
    callBack: () -> Unit
) {
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val boxMaxWidth = 0.55f
    val boxMedMaxWidth = 0.75f
    val onBoxClick = callBack

    Box(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth(if (isMobile) 1.0f else if (ResponsiveDeviceInfo.isLandscape()) boxMaxWidth else boxMedMaxWidth)
            .border(1.dp,BoldDeskTheme.colors.borderSecondaryColor, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .background(BoldDeskTheme.colors.cardPrimaryColor)
            .clickable {
                onBoxClick()
            }
            .padding(if(isMobile) 12.dp else 16.dp),
        contentAlignment = Alignment.TopStart,) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {

            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(color = backGroundColor, shape = RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center
            ) {
                // A 16-unit icon centered in the 32dp tile, tinted with the background color so it
                // stands out against backGroundColor.
                CommonWidgets.CustomIcon(
                    iconData,
                    size = 16,
                    color = BoldDeskTheme.colors.backgroundColor
                )
            }

            Spacer(Modifier.size(12.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = contentTitle,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = FontSize.medium,
                        fontWeight = FontWeight.W600,
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        lineHeight = LineHeight.heightSM
                    )
                )

                Spacer(Modifier.size(6.dp))

                Text(
                    text = subTitle,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W400,
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        lineHeight = LineHeight.heightXS
                    ),
                )

            }
        }
    }
}

/**
 * Prompt with a create-ticket button. On mobile the button opens the full-screen
 * "create_ticket/false" route with a width derived from the window. On other devices it opens the
 * "createTicketDialog/false" route and keeps its natural width.
 */
@Composable
fun BottomComponent(navController: NavHostController, submitButtonText: String) {

    val isMobile = ResponsiveDeviceInfo.isMobile()

    // containerSize is in pixels, so it is converted to dp using the current density. For example,
    // a 1080px-wide window at density 2.625 gives about 411.4dp.
    val screenWidthMaxDp = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }

    val mobileDeviceWidthDp = screenWidthMaxDp * 1.0f
    val largeDeviceWidthDp = screenWidthMaxDp * 0.28f
    val mediumDeviceWidthDp = screenWidthMaxDp * 0.48f

    val buttonWidth = when {
        isMobile -> mobileDeviceWidthDp
        ResponsiveDeviceInfo.isLandscape() -> largeDeviceWidthDp
        else -> mediumDeviceWidthDp
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BoldDeskTheme.colors.backgroundColor),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.size(25.dp))

        Text(
            text = stringResource(R.string.queryText),
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = FontSize.medium,
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontWeight = FontWeight.W600,
                lineHeight = LineHeight.heightSM
            )
            , textAlign = TextAlign.Center)

        Spacer(modifier = Modifier.size(6.dp))

        Text(
            text = stringResource(R.string.bottomText),
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = FontSize.small,
                fontWeight = FontWeight.W400,
                color = BoldDeskTheme.colors.textTertiaryColor,
                lineHeight = LineHeight.heightXS
            )
            , textAlign = TextAlign.Center)

        Spacer(modifier = Modifier.size(16.dp))

        if(isMobile){
            // Width is applied before horizontal padding, so the 30dp on each side comes out of
            // buttonWidth. On a 411.4dp window the button's visible area is about 351.4dp wide.
            GetFilledButton(
                title = submitButtonText,
                onClick = {
                    navController.navigate(
                        "create_ticket/false"
                    )
                },
                modifier = Modifier
                    .width(buttonWidth)
                    .padding(horizontal = 30.dp),
                buttonHeight = 32.dp,
            )
        } else {
            GetFilledButton(
                title = submitButtonText,
                onClick = {
                    navController.navigate(
                        "createTicketDialog/false"
                    )
                },
                modifier = Modifier
                    .padding(horizontal= 30.dp),
                buttonHeight = 32.dp,
            )
        }
        // The bottom gap is 56dp on mobile when gesture navigation is enabled and 20dp otherwise.
        // This keeps the button clear of the system gesture area.
        Spacer(
            modifier = Modifier
                .size(
                    if (NavigationDetails.gestureModeEnabled && isMobile) {
                        56.dp
                    } else {
                        20.dp
                    }
                )
        )
    }
}
