/*
 * Shows the knowledge-base articles and sections for one id, using a KBArticlesListViewModel built
 * by a factory from that id and the isFromSection flag. The page branches on the view model's UI
 * state. While loading it draws a shimmer. Once loaded it draws a lazy list with a title and
 * description header, one row per article or section, and a footer while more items load. One
 * effect turns error events from the view model into toasts, and another requests the first page
 * only if nothing has loaded yet. Scrolling near the end sends LoadMoreArticles, and tapping a row
 * opens a nested list page or the article view.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.ArticleListShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.KBArticleListEvent
import com.evdevex.bolddeskmobileSDK.viewmodel.KBArticleListState
import com.evdevex.bolddeskmobileSDK.viewmodel.KBArticlesListViewModel

@Composable
fun KbArticlesListPage(
    navController: NavController,
    id: Int,
    isFromSection: Boolean = false,
) {
    // viewModel() returns the instance already stored for the current owner, so the factory runs
    // only on first creation and its id and flag stay fixed after that.
    val viewModel: KBArticlesListViewModel = viewModel(
        factory = KBArticlesListViewModel.KbArticlesViewModelFactory(id, isFromSection)
    )
    val uiState = viewModel.kbArticleListUIState
    val context = LocalContext.current
    // Resolved here because stringResource is composable and cannot be called from inside the
    // collecting coroutine below.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)

    // Keyed on Unit, so the collector starts once when the page enters composition and is
    // cancelled when it leaves. Events other than KBArticleListErrorEvent are ignored here.
    LaunchedEffect(Unit) {
        viewModel.uiEvent.collect { event ->
            if (event is KBArticleListEvent.KBArticleListErrorEvent) {
                ErrorLog.showErrorToast(
                    context = context,
                    isCatchError = event.isCatchError,
                    message = event.message,
                    exception = event.exception,
                    somethingWrongText = somethingWrongText
                )
            }
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize().navigationBarsPadding(),
        topBar = {
            CommonAppBar(
                stringResource(R.string.KbText),
                searchCallBack = { navController.navigate("article_search_page/false") },
                showSearchIcon = true,
                backNavigation = { navController.popBackStack() }
            )
        },
        content = { paddingValues ->
            NetworkWrapper {
                // If this content leaves composition and comes back, the effect runs again, and
                // the hasLoaded check stops a second initial load of a list already held by the
                // view model.
                LaunchedEffect(Unit) {
                    if (!viewModel.hasLoaded.value) {
                        viewModel.getArticleList(isInitialLoad = true)
                    }
                }

                // Any state other than these two branches renders nothing inside the content area.
                when (uiState) {
                    is KBArticleListState.KBArticleListLoadingState -> {
                        ArticleListShimmer()
                    }

                    is KBArticleListState.KBArticleListLoadedState -> {
                        val listItems = uiState.articleItem
                        // A null article list counts as empty, so it shows EmptyDataWidget.
                        val articles = uiState.articleItem.articleList ?: emptyList()
                        // Remembered inside the loaded branch, so the scroll position is lost if
                        // the state switches to loading and back.
                        val listState = rememberLazyListState()

                        LazyColumn(
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(paddingValues)
                                .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                                .padding(horizontal = 10.dp, vertical = 16.dp),
                            state = listState
                        ) {
                            // With no articles, the title and description header is not shown
                            // either, and the empty widget is the only item.
                            if (articles.isEmpty()) {
                                item { EmptyDataWidget() }
                            } else {
                                // The header is list index 0, so article i sits at index i + 1.
                                // The header and the optional footer both count toward
                                // totalItemsCount in the trigger below.
                                item {
                                    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
                                        Text(
                                            text = listItems.title ?: "",
                                            style = MaterialTheme.typography.bodyLarge.copy(
                                                color = BoldDeskTheme.colors.textSecondaryColor,
                                                fontSize = kotlin.run { FontSize.xxlarge },
                                                fontWeight = FontWeight.W600,
                                                lineHeight = kotlin.run { LineHeight.heightXL },
                                            )
                                        )
                                        Spacer(modifier = Modifier.height(8.dp))

                                        Text(
                                            text = listItems.description ?: "",
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                color = BoldDeskTheme.colors.textSecondaryColor,
                                                fontWeight = FontWeight.W400,
                                                lineHeight = kotlin.run { LineHeight.heightSM },
                                            )
                                        )
                                        Spacer(modifier = Modifier.height(20.dp))
                                    }
                                }
                                // Items are addressed by position only, with no stable keys, so
                                // each row is tied to its index in articles.
                                items(articles.size) { index ->
                                    val article = articles[index]
                                    Box(
                                        modifier = Modifier
                                            .padding(horizontal = 0.dp, vertical = 0.dp)
                                            .fillMaxWidth()
                                            .padding(horizontal = 0.dp, vertical = 4.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // A section row opens this page again with the section's
                                        // id and true, for example "kb_articles_list_page/7/true".
                                        // Any other row opens the article view with its id and
                                        // slugTitle.
                                        CommonWidgets.ArticleWidget(
                                            title = article.name ?: "",
                                            isFolder = article.isSection ?: false,
                                            onClick = {
                                                if (article.isSection == true)
                                                    navController.navigate("kb_articles_list_page/${article.section?.id}/true")
                                                else
                                                    navController.navigate("kb_article_view_page/${article.id}/${article.slugTitle}/false")
                                            }
                                        )
                                    }
                                }

                                // While the footer shows, it adds one more item to the count the
                                // trigger checks.
                                if (uiState.isLoadingMore) {
                                    item { LoadingMoreProgress() }
                                }
                            }
                        }

                        // True once the list is scrolled to within two items of its end
                        val loadMoreTrigger = remember(uiState) {
                            // Keyed on uiState, so the isLoadingMore guard reads the current state.
                            // Layout reads still update it as the list scrolls. With 20 items, the
                            // last visible index 17 gives 18 >= 18, which is true.
                            derivedStateOf {
                                val layoutInfo = listState.layoutInfo
                                val totalItems = layoutInfo.totalItemsCount
                                // When nothing is visible, lastVisible falls back to 0. With only
                                // the empty widget, totalItems is 1, so 0 + 1 >= -1 holds, and the
                                // result then depends only on the two flags.
                                val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                                totalItems > 0 && lastVisible + 1 >= totalItems - 2 &&
                                        !uiState.isLoadingMore && viewModel.enableLoadMore
                            }
                        }

                        // Keyed on the boolean, so LoadMoreArticles is sent on each change to true
                        // rather than on every scroll frame. While loading more, isLoadingMore
                        // forces the trigger to false, so it can become true again once the new
                        // page arrives and the list is still near its end.
                        LaunchedEffect(loadMoreTrigger.value) {
                            if (loadMoreTrigger.value) {
                                viewModel.onEvent(KBArticleListEvent.LoadMoreArticles)
                            }
                        }
                    }
                }
            }
        }
    )
}

// Shown in place of the list when the category or section holds no articles.
@Composable
private fun EmptyDataWidget() {
    // As the list's only item, it is centred across the full width, and the 40 dp vertical padding
    // sets its gap from the top of the list.
    Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        Text(
            stringResource(R.string.no_articles_or_sections_found),
            style = MaterialTheme.typography.bodyLarge.copy(color = BoldDeskTheme.colors.textSecondaryColor)
        )
    }
}

// Footer row while the next page of articles loads.
@Composable
private fun LoadingMoreProgress() {
    // The 24 dp indicator sits centred in a full-width row, so it lines up under the article rows
    // as the last list item.
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BoldDeskTheme.colors.accentColor)
    }
}
