/*
 * Renders the knowledge base categories screen: once its content is composed inside NetworkWrapper
 * it asks KnowledgeBaseViewModel for popular articles and the category list, then draws whatever
 * kbUIState holds, a shimmer while loading or the loaded data. On mobile the loaded categories
 * become a single-column LazyColumn of BoxItemLayout cards, and on other devices a two-column
 * LazyVerticalGrid. In both layouts PopularArticlesLayout follows the cards. Taps on cards,
 * articles, search and back all act on the one NavController passed in. Every uiEvent emission
 * from the ViewModel shows the same generic toast.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.CategoryItem
import com.evdevex.bolddeskmobileSDK.shimmers.CategoriesListShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseState
import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseViewModel

/**
 * Displays the Knowledge Base (KB) Categories page, which includes
 * a list of categories and popular articles.
 *
 * This composable handles the loading and loaded UI states.
 * It listens for UI events from the ViewModel and shows a message accordingly.
 *
 * @param navController The navigation controller used for navigating between screens.
 */
@Composable
fun KbCategoriesListPage(navController: NavController) {
    // Get ViewModel instance
    val kbViewModel: KnowledgeBaseViewModel = viewModel()
    // Read during composition; the when block further down branches on this value to choose
    // between shimmer and loaded content.
    val uiState = kbViewModel.kbUIState

    // Observe UI events from ViewModel and show a message
    val context = LocalContext.current
    // Resolved here because stringResource is composable and cannot be called inside the coroutine
    // that collects events below.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)

    // Keyed on Unit, so collection starts once and lasts while this page is composed. Whatever an
    // event carries, it is ignored and the same "something went wrong" toast is shown.
    LaunchedEffect(Unit) {
        kbViewModel.uiEvent.collect {
            Toast.makeText(context, somethingWrongText, Toast.LENGTH_SHORT).show()
        }
    }

    // Scaffold supplies paddingValues for the app bar. The list layout applies all of it, but the
    // grid layout applies only the top part.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        topBar = {
            CommonAppBar(
                title = stringResource(R.string.KbText),
                onSearchIconClick = remember(navController) { { navController.navigate("article_search_page/true")} },
                isShowSearchIcon = true,
                onTopAppBarBackNavigation = remember(navController, context) { {
                    // With no earlier destination in this NavController, popping would leave
                    // nothing to show. The back press is therefore handed to the hosting
                    // activity's dispatcher, which only happens if the context really is a
                    // ComponentActivity.
                    if (navController.previousBackStackEntry == null) {
                        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                    }
                    else {
                        // Otherwise the normal case is to return to the previous destination in
                        // the app's own graph.
                        navController.popBackStack()
                    }
                } }
            )
        },
        content = { paddingValues ->
            NetworkWrapper {
                // Trigger categories and articles fetch once on mount
                LaunchedEffect(Unit) {
                    // Both requests start from one effect keyed on Unit. They run again only if
                    // this content leaves composition and comes back, not on every recomposition.
                    kbViewModel.getPopularArticles()
                    // The category list is requested after popular articles. The loaded state
                    // exposes both categoryItem and popularArticles for the layouts below.
                    kbViewModel.getKBCategoryList()
                }

                // Only the loading and category-loaded states draw anything. Any other
                // KnowledgeBaseState leaves the content area empty.
                when (uiState) {
                    is KnowledgeBaseState.KnowledgeBaseLoadingState -> {
                        // The placeholder is shown until the state switches to
                        // KBCategoryListLoadedState.
                        CategoriesListShimmer() // Show loading shimmer
                    }

                    is KnowledgeBaseState.KBCategoryListLoadedState -> {
                        // Phones get a one-column scrolling list and everything else gets a
                        // two-column grid. The same check also changes paddings and font sizes in
                        // the helpers below.
                        if (ResponsiveDeviceInfo.isMobile) {
                            // Applies all of the Scaffold padding, then a 12dp top gap. Items are
                            // spaced 12dp apart on the secondary background colour.
                            LazyColumn(
                                modifier = Modifier.padding(paddingValues)
                                    .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                                    .padding(top = 12.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Popular articles are nested in this branch, so they appear only
                                // when at least one category exists. With zero categories and
                                // three popular articles, only the empty placeholder is drawn.
                                if (!uiState.categoryItem?.categorylist.isNullOrEmpty()) {
                                    // The item count falls back to 0 when the list is null. Each
                                    // index is then looked up again in the same list and passed to
                                    // BoxItemLayout.
                                    items(uiState.categoryItem?.categorylist?.size ?: 0) { it ->
                                        BoxItemLayout(
                                            navController,
                                            uiState.categoryItem?.categorylist?.get(it)
                                        )
                                    }
                                    // Added as one last list item after all category cards, and
                                    // only when the article list is non-empty.
                                    if (!uiState.popularArticles?.articleList.isNullOrEmpty()) { item { PopularArticlesLayout(navController, uiState) } }
                                } else {
                                    // A single placeholder row takes the place of both sections
                                    // when the category list is null or empty.
                                    item { emptyListItem() }
                                }
                            }
                        } else {
                            // Only the top Scaffold padding is applied here, with 24dp on every
                            // side inside the grid. Cells sit 18dp apart vertically and 24dp
                            // horizontally.
                            LazyVerticalGrid(
                                modifier = Modifier
                                    .padding(top = paddingValues.calculateTopPadding())
                                    .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                                    .padding(horizontal = 24.dp, vertical = 24.dp),
                                columns = GridCells.Fixed(2),
                                verticalArrangement = Arrangement.spacedBy(18.dp),
                                horizontalArrangement = Arrangement.spacedBy(24.dp)
                            ) {
                                // Same rule as the list layout: popular articles render only when
                                // categories exist.
                                if (!uiState.categoryItem?.categorylist.isNullOrEmpty()) {
                                    // Cards fill the two fixed columns left to right. For example,
                                    // five categories make two full rows and a third row with one
                                    // card and an empty cell.
                                    items(uiState.categoryItem?.categorylist?.size ?: 0) { it ->
                                        BoxItemLayout(
                                            navController,
                                            uiState.categoryItem?.categorylist?.get(it)
                                        )
                                    }
                                    if (!uiState.popularArticles?.articleList.isNullOrEmpty()) {
                                        // Spanning both columns makes the popular section start on
                                        // its own full-width row below the last card. In the
                                        // five-category example it becomes row four.
                                        item(span = { GridItemSpan(2) }) {
                                            // The whole loaded state is passed on, and the layout
                                            // reads only popularArticles from it.
                                            PopularArticlesLayout(
                                                navController,
                                                uiState
                                            )
                                        }
                                    }
                                } else {
                                    // No span is given, so this placeholder takes up one cell of
                                    // the first row.
                                    item { emptyGridItem() }
                                }
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Displays the Popular Articles section.
 *
 * This function shows a list of popular articles with clickable items that navigate to the article view.
 *
 * @param navController The navigation controller used for navigating between screens.
 * @param uiState The current UI state containing the list of popular articles.
 */
@Composable
fun PopularArticlesLayout(navController: NavController, uiState: KnowledgeBaseState.KBCategoryListLoadedState) {
    // The outer paddings differ by device. Phones get 6dp horizontal and 10dp vertical, and other
    // devices get none horizontal and 20dp vertical, because the grid already adds 24dp.
    Column(
        modifier = Modifier
            .run {
                // run lets the padding be chosen inline while the modifier chain stays intact.
                if (ResponsiveDeviceInfo.isMobile) {
                    padding(horizontal = 6.dp, vertical = 10.dp)
                } else {
                    padding(horizontal = 0.dp, vertical = 20.dp)
                }
            }
            .background(BoldDeskTheme.colors.backgroundSecondaryColor)
    ) {
        // Section title
        Text(
            text = stringResource(R.string.popularArticlesText),
            modifier = Modifier.padding(start = if (ResponsiveDeviceInfo.isMobile) 12.dp else 6.dp),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = if (ResponsiveDeviceInfo.isMobile) FontSize.xxlarge else FontSize.xxxlarge,
                fontWeight = FontWeight.W600
            ),
        )
        // The rows below each pass a click lambda remembered per article. It navigates to
        // kb_article_view_page with the article id and slugTitle as path segments, and a missing
        // title shows as empty text.
        Spacer(modifier = Modifier.height(16.dp))

        // List of popular articles
        uiState.popularArticles?.articleList?.forEach { articleItem ->
            CommonWidgets.ArticleWidget(
                title = articleItem.title ?: "",
                horizontalPadding = if (!ResponsiveDeviceInfo.isMobile) 6.dp else null,
                onItemClick = remember(navController, articleItem) { {
                    // Navigate to article detail page
                    navController.navigate(
                        "kb_article_view_page/${articleItem.id}/" +
                                articleItem.slugTitle
                    )
                } }
            )
        }
    }
}

/**
 * Displays a clickable box item representing a category.
 *
 * This function shows the category icon, name, and description, and navigates to the article list page when clicked.
 *
 * @param navController The navigation controller used for navigating between screens.
 * @param category The category item to be displayed in the box layout.
 */
@Composable
fun BoxItemLayout(navController: NavController, category: CategoryItem?) {
    // Remembered per navController and category, so recomposition does not build a new lambda.
    // launchSingleTop stops a second copy of the articles list page being pushed when that same
    // destination is already on top.
    val onClick = remember(navController, category) { { navController.navigate("kb_articles_list_page/${category?.id}/false") { launchSingleTop = true } } }

    // Order matters here: the border is drawn first, then clip keeps the background and click
    // ripple inside the 12dp rounded corners. The 20dp padding comes after clickable, so the inner
    // space stays tappable.
    Box(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = if (ResponsiveDeviceInfo.isMobile) 12.dp else 0.dp)
            .border(
                width = 1.dp,
                color = BoldDeskTheme.colors.borderSecondaryColor,
                shape = RoundedCornerShape(12.dp)
            )
            .clip(RoundedCornerShape(12.dp))
            .background(BoldDeskTheme.colors.primaryBackgroundColor)
            .clickable(onClick = onClick)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The card stacks a header row, the description and a footer row with the article count.
        Column(
            modifier = Modifier,
        ) {
            // Row containing category icon and name
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The category's icon URL is passed straight through, even when null.
                CommonWidgets.SvgImageLoader(
                    imageUrl = category?.icon,
                )
                // There is a 12dp gap between the icon and the category name. The name falls back
                // to an empty string.
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = category?.name ?: "",
                    modifier = Modifier,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontSize = if (ResponsiveDeviceInfo.isMobile) FontSize.xlarge else FontSize.xxlarge,
                        fontWeight = FontWeight.W600,
                        lineHeight = if (ResponsiveDeviceInfo.isMobile) LineHeight.heightLG else LineHeight.heightXL
                    )
                )
            }
            // This 12dp gap separates the header row from the description.
            Spacer(modifier = Modifier.height(12.dp))
            // Category description
            if (!ResponsiveDeviceInfo.isMobile) {
                // On the grid the description box is fixed at 50dp with ellipsis. Descriptions of
                // different lengths therefore take the same space, and cards in one row line up.
                Text(
                    text = category?.description ?: "",
                    modifier = Modifier.height(50.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontSize = FontSize.large,
                        fontWeight = FontWeight.W400,
                        lineHeight = LineHeight.heightMD
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5
                )
            } else {
                // On phones the description has no height or line limit and uses the default font
                // size. Each card grows to fit its full text.
                Text(
                    text = category?.description ?: "",
                    modifier = Modifier,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontWeight = FontWeight.W400,
                        lineHeight = LineHeight.heightSM
                    )
                )
            }
            // A 16dp gap sits above the footer. The footer row has its own clickable with the same
            // onClick, so tapping it navigates exactly like tapping the card.
            Spacer(modifier = Modifier.height(16.dp))

            // Article count and forward arrow icon
            Row(
                modifier = Modifier.clickable(onClick = onClick).padding(top = 5.dp, end = 5.dp, bottom = 5.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The raw articleCount is followed by the localized word for articles, for example
                // "12 articles".
                Text(
                    text = "${category?.articleCount} ${stringResource(R.string.articles)}",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontWeight = FontWeight.W600
                    )
                )
                // There is a 6dp gap between the count text and the icon glyph.
                Spacer(modifier = Modifier.width(6.dp))
                // The glyph is drawn by code point in the same secondary text colour as the count.
                CommonWidgets.CustomIcon(
                    iconCode = "\ue8af",
                    iconColor = BoldDeskTheme.colors.textSecondaryColor
                )
            }
        }
    }
}
