/*
 * Renders the knowledge base home screen: a list of category cards and, below them, popular
 * articles, drawn as one column on mobile and as a two-column grid otherwise. KbCategoriesListPage
 * joins two view models: ApplicationInfoViewModel reports whether general settings are loaded, and
 * KnowledgeBaseViewModel supplies the category state that picks between the shimmer and the
 * content. When the screen is opened directly, it first runs the SDK init call, then waits for
 * settings, then loads categories only if the visibility rules allow it. BoxItemLayout and
 * PopularArticlesLayout draw the rows, and both navigate by building route strings from item ids.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.widget.Toast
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.CategoryItem
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.shimmers.CategoriesListShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseState
import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseViewModel
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

@Composable
fun KbCategoriesListPage(navController: NavController, openedDirectly: Boolean = false) {
    val kbViewModel: KnowledgeBaseViewModel = viewModel()
    val uiState = kbViewModel.kbUIState
    val context = LocalContext.current
    val somethingWrongText = stringResource(R.string.somethingWentWrong)

    val appInfoModel: ApplicationInfoViewModel = viewModel()
    // Read on every recomposition; it is also the key of the second LaunchedEffect, so a change in
    // it re-runs the category load check.
    val permissionLoaded = appInfoModel.hasLoadedGeneralSettings.value

    val isUserLogged = BoldDeskSDK.isLoggedIn(context)

    val visiblityId = GeneralSettingManager.settings?.knowledgeBase?.visiblityOptionId
    val isKBEnabled = GeneralSettingManager.settings?.knowledgeBase?.isKBEnabled ?: false
    // The tab is allowed only if the knowledge base is enabled, and when visiblityId is 2 it also
    // needs a logged-in user; for example enabled, id 2 and logged out gives false, while enabled
    // with id 1 gives true whatever the login state.
    val showKBTab = isKBEnabled && (visiblityId == null ||
            (visiblityId != 2 || isUserLogged))
    // Set only by the init call's failure callback and kept across recompositions, so a failed
    // init keeps the access-denied page up.
    val dontHavePemission = remember { mutableStateOf(false) }

    LaunchedEffect(openedDirectly) {
        if (openedDirectly) {
            // Runs once per value of openedDirectly; success reloads the app info in the view
            // model, and failure flags the screen as lacking permission.
            BoldDeskSDK.getInitApiCall(
                context,
                AppConstants.APPID,
                AppConstants.brandUrl,
                { success ->
                    appInfoModel.loadAppInfo()
                },
                {
                    it ->
                    dontHavePemission.value = true
                }
            )
        }
    }

    // Loads categories on a direct open only when all gates pass: settings loaded, tab allowed and
    // details not yet loaded; showKBTab is read at the moment the effect runs.
    LaunchedEffect(permissionLoaded) {
        if (openedDirectly) {
            if (permissionLoaded) {
                if (showKBTab) {
                    if (!kbViewModel.hasDetailsLoaded.value) {
                        // The hasDetailsLoaded check keeps a settings reload from fetching the
                        // categories a second time.
                        kbViewModel.loadInitialData()
                    }
                }
            }
        }
    }

    // Listen for UI events
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector lives as long as this composable; every event shows the
        // same generic error toast, whatever it carries.
        kbViewModel.uiEvent.collect { _ ->
            Toast.makeText(context, somethingWrongText, Toast.LENGTH_SHORT).show()
        }
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        containerColor = BoldDeskTheme.colors.secondaryBackgroundColor,
        topBar = {
            CommonAppBar(
                stringResource(R.string.KbText),
                showSearchIcon = if (openedDirectly) permissionLoaded && showKBTab else true,
                searchCallBack = { navController.navigate("article_search_page/true")},
                backNavigation = { if (navController.previousBackStackEntry == null){
                    // With nothing behind this screen in the nav graph, the back press goes to the
                    // host activity's dispatcher; if the context is not a ComponentActivity the
                    // safe cast yields null and nothing happens.
                    val activity = context as? ComponentActivity
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                else
                {
                    // Otherwise this pops back to the previous composable destination.
                    navController.popBackStack()
                }
                    }
                )
        },
        content =  { paddingValues->
            if ((openedDirectly && permissionLoaded && showKBTab == false) || (openedDirectly && dontHavePemission.value == true)) {
                // Shown only on a direct open, when settings are loaded but the tab is not
                // allowed, or when the init call failed; before settings arrive, the normal
                // content path is used.
                AccessDeniedPage(stringResource(R.string.homePageWarningText))
            } else {

                NetworkWrapper {
                    // Reached by navigation (not opened directly), this loads the categories once;
                    // a direct open loads through the effect above once settings allow it.
                    LaunchedEffect(Unit) {
                        loadKbInitialData(kbViewModel, openedDirectly)
                    }


                // Only the loading and category-loaded states are handled; any other state draws
                // nothing inside the wrapper.
                when (uiState) {
                    is KnowledgeBaseState.KnowledgeBaseLoadingState -> {
                        CategoriesListShimmer()
                    }
                    is KnowledgeBaseState.KBCategoryListLoadedState -> {

                        // True for a null list as well as an empty one, and it decides whether
                        // popular articles are shown at all.
                        val isEmptyList =
                            uiState.categoryItem.categorylist.isNullOrEmpty()

                        // Mobile uses a single lazy column with the full scaffold padding; other
                        // devices use a grid further down.
                        if (ResponsiveDeviceInfo.isMobile()){
                            LazyColumn(
                                modifier = Modifier
                                    .padding(paddingValues)
                                    .fillMaxSize()
                                    .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                                    .padding(top = 12.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                if (isEmptyList) {
                                    // An empty category list on mobile yields one blank item, so
                                    // the column shows no cards and no message.
                                    item {
                                    }
                                }
                                else{
                                    items(uiState.categoryItem.categorylist.size) {
                                        BoxItemLayout(navController,uiState.categoryItem.categorylist[it])
                                    }
                                    // Popular articles follow the category cards as one extra
                                    // item, and only when that list has entries.
                                    val articleList = uiState.popularArticles.articleList
                                    if (!articleList.isNullOrEmpty()) {
                                        item {
                                            PopularArticlesLayout(navController,uiState)
                                        }
                                    }
                                }
                            }

                        }
                        else {

                            if (isEmptyList) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(BoldDeskTheme.colors.secondaryBackgroundColor),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = stringResource(R.string.no_articles_or_sections_found),
                                        style = MaterialTheme.typography.bodyLarge.copy(
                                            color = BoldDeskTheme.colors.textSecondaryColor,

                                        ),
                                        textAlign = TextAlign.Center
                                    )
                                }
                            } else {

                                // Two fixed columns; only the scaffold's top padding is applied
                                // here, then 24dp of inner padding on every side.
                                LazyVerticalGrid(
                                    columns = GridCells.Fixed(2),
                                    modifier = Modifier
                                        .padding(top = paddingValues.calculateTopPadding())
                                        .fillMaxSize()
                                        .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                                        .padding(24.dp, 24.dp),
                                    verticalArrangement = Arrangement.spacedBy(18.dp),
                                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                                ) {

                                    items(uiState.categoryItem.categorylist.size) {
                                        BoxItemLayout(navController,uiState.categoryItem.categorylist[it])
                                    }
                                    val articleList = uiState.popularArticles.articleList
                                    if (!articleList.isNullOrEmpty()) {
                                        // Spanning both columns places the popular articles block
                                        // as one full-width row under the cards.
                                        item(span = { GridItemSpan(2) }) {
                                            PopularArticlesLayout(navController,uiState)
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            }


        }
    )
}

@Composable
fun PopularArticlesLayout(navController: NavController, uiState: KnowledgeBaseState.KBCategoryListLoadedState) {
    // Positional padding is horizontal then vertical: 6dp by 10dp on mobile, 0dp by 20dp
    // otherwise.
    Column(
        modifier = Modifier
            .padding(if (ResponsiveDeviceInfo.isMobile()) 6.dp else 0.dp, if (ResponsiveDeviceInfo.isMobile()) 10.dp else 20.dp)
            .background(BoldDeskTheme.colors.backgroundSecondaryColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.popularArticlesText),
            modifier = Modifier.padding(start =if (ResponsiveDeviceInfo.isMobile()) 12.dp else 6.dp),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = if (ResponsiveDeviceInfo.isMobile()) FontSize.xxlarge else FontSize.xxxlarge,
                fontWeight = FontWeight.W600
            )
        )
        Spacer(Modifier.height(16.dp))

        // A null article list leaves just the heading; each article opens the article view route
        // built from its id and slugTitle, with false as the last segment.
        uiState.popularArticles.articleList?.forEach {
            // A missing title is shown as an empty string; the last argument is null on mobile and
            // 6dp otherwise.
            CommonWidgets.ArticleWidget(it.title ?: "",{
                navController.navigate("kb_article_view_page/${it.id}/${it.slugTitle}/${false}")
            },false,if (ResponsiveDeviceInfo.isMobile()) null else 6.dp)
        }
    }
}

@Composable
fun BoxItemLayout(navController: NavController, category: CategoryItem?) {
    // Modifier order matters: the outer horizontal padding sits outside the border, clip before
    // background rounds the fill, and the 20dp padding after clickable keeps the inner spacing
    // inside the tap area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (ResponsiveDeviceInfo.isMobile()) 12.dp else 0.dp)
            .border(1.dp, BoldDeskTheme.colors.borderSecondaryColor, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(BoldDeskTheme.colors.cardPrimaryColor)
            .clickable {
                   // The route carries the category id and false; a null category gives the
                   // segment null. launchSingleTop stops a repeated tap from stacking a second
                   // copy when this destination is already on top.
                   navController.navigate("kb_articles_list_page/${category?.id}/${false}"){
                       launchSingleTop = true
                   }
            }
            .padding(20.dp)
    ) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonWidgets.SvgImageLoader(category?.icon)
            Spacer(modifier = Modifier.width(12.dp))
            // The name is held to one line and ellipsized, so long names do not push the icon row
            // onto more lines.
            Text(
                category?.name ?: "",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = if (ResponsiveDeviceInfo.isMobile()) FontSize.large else FontSize.xlarge,
                    fontWeight = FontWeight.W600,
                    lineHeight = if (ResponsiveDeviceInfo.isMobile()) LineHeight.heightLG else LineHeight.heightXL
                )
            )

        }
        Spacer(modifier = Modifier.height(12.dp))

        // On mobile the description grows with its text; otherwise it is held to a 50dp box with
        // at most five ellipsized lines, so cards in the grid share the same description height.
        if (ResponsiveDeviceInfo.isMobile()) {
            Text(
                category?.description ?: "",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textTertiaryColor,
                    fontWeight = FontWeight.W400,
                    lineHeight = LineHeight.heightSM
                )
            )
        }
        else {
            Text(
                category?.description ?: "",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textTertiaryColor,
                    fontWeight = FontWeight.W400,
                    fontSize = FontSize.large,
                    lineHeight = LineHeight.heightMD
                ),
                modifier = Modifier.height(50.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // This row has its own click handler with the same route as the card; being the inner
        // clickable, it handles taps on itself.
        Row(
            modifier = Modifier
                .clickable {navController.navigate("kb_articles_list_page/${category?.id}/${false}"){
                    launchSingleTop = true
                }}
                .padding(top = 5.dp, end = 5.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Builds the count label from articleCount, a space and the localized word; a count of
            // 7 reads as 7 followed by that string, and a null count prints null.
            Text(
                "${category?.articleCount}" + " " + stringResource(R.string.articles),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontWeight = FontWeight.W600
                )
            )
            Spacer(modifier = Modifier.width(6.dp))
            CommonWidgets.CustomIcon(CustomIcons.FRONT_ARROW, color = BoldDeskTheme.colors.textSecondaryColor)
        }
    }
    }

}
