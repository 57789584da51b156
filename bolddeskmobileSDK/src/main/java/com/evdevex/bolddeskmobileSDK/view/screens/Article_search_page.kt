/*
 * Renders a knowledge-base article search screen together with its category filter.
 * ArticleSearchPage reads the query, the selected category and the UI state from StateFlows on
 * KBArticleSearchViewModel. It sends edits back through updateQuery and updateCategoryOption,
 * swaps between spinner, prompt and result list by state, and navigates to the article view route
 * when a result is tapped. CategoryDropdown keeps its own open flags, search text and fetched
 * options, reloading options through the supplied suspend fetcher whenever those keys change. It
 * shows them in a bottom sheet when ResponsiveDeviceInfo.isMobile() is true and in an anchored
 * popup otherwise, with each row being a CategoryDropdownItem.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonSearchAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleSearchState
import com.evdevex.bolddeskmobileSDK.viewmodel.KBArticleSearchViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Builds the search screen around a KBArticleSearchViewModel scoped to the nearest
 * ViewModelStoreOwner, so query and results outlive recomposition and configuration changes while
 * that owner lives. isFilterNeeded only decides whether the category filter button is placed in
 * the app bar.
 */
@Composable
fun ArticleSearchPage(
    navController: NavHostController,
    isFilterNeeded: Boolean = true
) {
    val viewModel = viewModel<KBArticleSearchViewModel>()
    val focusRequester = remember { FocusRequester() }
    // collectAsState turns each view model StateFlow into Compose state, so every new emission
    // recomposes the page with the latest value.
    val uiState by viewModel.kbArticleSearchUIState.collectAsState()
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedOption by viewModel.selectedCategoryOption.collectAsState()
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // Resolved here because stringResource is composable and cannot be called inside the effect's
    // coroutine below; the collector is handed the plain string instead.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)

    // Keyed on Unit, so this runs once when the page enters composition and is cancelled when it
    // leaves. Focus is requested first because collect does not return until the flow completes,
    // so anything placed after it could wait indefinitely.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        viewModel.uiEvent.collect(ArticleSearchErrorCollector(context, somethingWrongText))
    }

    // Clearing the search field passes an empty TextFieldValue to updateQuery, the same path
    // typing takes, so clearing and editing go through one entry point.
    Scaffold(
        containerColor = BoldDeskTheme.colors.backgroundSecondaryColor,
        topBar = {
            CommonSearchAppBar.GetSearchAppBar(
                stringResource(R.string.searchArticles),
                searchQuery,
                {newValue -> viewModel.updateQuery(newValue) },
                {viewModel.updateQuery(TextFieldValue(""))},
                focusRequester,
                navController,
                ) {
                // The filter sits in the app bar's trailing slot and gets the fetcher built by
                // CategoryCollectionsFunction, the current selection and updateCategoryOption as
                // its way to report changes.
                if (isFilterNeeded)
                    CategoryDropdown(
                        CategoryCollectionsFunction(viewModel),
                        selectedOption,
                        viewModel::updateCategoryOption)
            }

        },

        ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(BoldDeskTheme.colors.backgroundSecondaryColor)
        ) {

            when (uiState) {
                is ArticleSearchState.KBArticleSearchLoadingState -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(BoldDeskTheme.colors.backgroundSecondaryColor),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = BoldDeskTheme.colors.accentColor,
                        )
                    }
                }

                is ArticleSearchState.KBArticleSearchInitialState -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(BoldDeskTheme.colors.backgroundSecondaryColor),
                        contentAlignment = Alignment.Center
                    ) {
                        // Prompt for the initial state; the font is FontSize.large on mobile and
                        // FontSize.xlarge otherwise, the same rule the empty-results text uses.
                        Text(
                            text = stringResource(R.string.noSearchArticlesText),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textTertiaryColor,
                                fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                fontWeight = FontWeight.W500,
                            ),
                        )
                    }
                }

                is ArticleSearchState.KBArticleSearchLoadedState -> {
                    // Retry re-sends the current query through updateQuery, the same entry point
                    // the text field uses, rather than calling a separate reload.
                    NetworkWrapper(
                        retryCallback = { viewModel.updateQuery(searchQuery) }
                    ) {
                        // uiState is a delegated local, which Kotlin never smart-casts, so the
                        // type already matched by the when branch must be cast again here to reach
                        // articleListItem.
                        val articles = (uiState as ArticleSearchState.KBArticleSearchLoadedState).articleListItem
                        // With no articles the arrangement switches to Center so the lone message
                        // item sits mid-screen; with results the rows stack from the top.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxSize()
                                .background(BoldDeskTheme.colors.primaryBackgroundColor),
                            state = listState,
                            verticalArrangement = if (articles.isEmpty()) Arrangement.Center else Arrangement.Top
                        ) {
                            if (articles.isNotEmpty()) {
                                // Rows are addressed by index with no key, so any per-item state
                                // follows list position rather than a particular article.
                                items(articles.size) { index ->
                                    val article = articles[index]
                                    Box(
                                        modifier = Modifier
                                            .padding(horizontal = 10.dp)
                                            .fillMaxWidth()
                                            .padding(vertical = 4.dp)
                                            .background(BoldDeskTheme.colors.primaryBackgroundColor),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // A null title is shown as an empty string, so the widget
                                        // always receives non-null text.
                                        CommonWidgets.ArticleWidget(
                                            article.title ?: "",
                                            {
                                                // Id and slugtitle become path segments followed by
                                                // a literal false; an article with id 42 and
                                                // slugtitle "reset-password" navigates to
                                                // kb_article_view_page/42/reset-password/false.
                                                navController.navigate("kb_article_view_page/${article.id}/${article.slugtitle}/false")
                                            },
                                            false
                                        )
                                    }
                                }
                            } else {
                                // Lazy list items are measured without a height bound, so the
                                // vertical centring comes from the list's Center arrangement
                                // rather than from this box.
                                item {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .fillMaxHeight()
                                            .padding(start = 16.dp, end = 16.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = stringResource(R.string.no_articles_found),
                                            textAlign = TextAlign.Center,
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                color = BoldDeskTheme.colors.textTertiaryColor,
                                                fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                                fontWeight = FontWeight.W500,
                                            ),
                                        )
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

/**
 * Filter button plus its picker. fetchMenuOptions is called with the current search text and its
 * result replaces the option list; selectedOption comes from the caller, and choices are reported
 * through updateCallback, with null meaning reset.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryDropdown(
    fetchMenuOptions: suspend (String) -> List<DropdownItemModel>,
    selectedOption: DropdownItemModel?,
    updateCallback: (DropdownItemModel?) -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // The open flags, search text, options and loading flag are remembered, so they survive
    // recomposition but belong to this dropdown instance and are discarded when it leaves
    // composition.
    val showBottomSheet = remember { mutableStateOf(false) }
    val showPopOver = remember { mutableStateOf(false) }
    // A plain local rather than remembered state: it is re-read from selectedOption on every
    // recomposition, and writes to it hold only until then. Because the reset lambda below assigns
    // it, Kotlin cannot smart-cast it, which is why its uses below need !!.
    var currentSelectedOption = selectedOption
    val searchText = remember { mutableStateOf("") }
    val menuOptions = remember { mutableStateOf<List<DropdownItemModel>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Any change to either open flag or to the search text cancels the running block and starts it
    // again with the new values.
    LaunchedEffect(showBottomSheet.value, searchText.value, showPopOver.value) {
        // Opening with an empty list takes the first clause and fetches with ""; typing "fa" takes
        // the second and fetches "fa"; clearing back to "" with options loaded takes the third and
        // refetches the full list. Closing also flips a key, so with options loaded the third
        // clause fetches once more. The test fails only when the text is empty, the list is empty
        // and nothing is open, so the first composition fetches nothing.
        if (((showBottomSheet.value || showPopOver.value) && menuOptions.value.isEmpty()) ||
            searchText.value.isNotEmpty() ||
            (searchText.value.isEmpty() && menuOptions.value.isNotEmpty())
        ) {
            isLoading.value = true
            // A failed fetch leaves an empty list, which shows as the no-items text. The finally
            // block clears the spinner on success and failure; a cancelled run leaves it to the newer run.
            menuOptions.value = try {
                fetchMenuOptions(searchText.value)
            } catch (e: CancellationException) {
                // Rethrown so cancellation from a key change or from leaving composition
                // completes; the general Exception branch would otherwise catch it and assign an
                // empty list from a cancelled run.
                throw e
            } catch (e: Exception) {
                emptyList()
            } finally {
                if (isActive) isLoading.value = false
            }
        }
    }

    // Rearrange options to show selected option first
    val rearrangedOptions = if (currentSelectedOption != null && searchText.value.isEmpty()) {
        // The selection is pinned first only while the search text is empty and its id is among
        // the loaded options; with A(1), B(2), C(3) and C selected the order becomes C, A, B. The
        // pinned entry is the caller's selected object, not the list's own entry with that id.
        val selectedInMenuOptions = menuOptions.value.any { it.id == currentSelectedOption!!.id }
        if (selectedInMenuOptions) {
            listOf(currentSelectedOption!!) + menuOptions.value.filter { it.id != currentSelectedOption!!.id }
        } else {
            // A selected id missing from the loaded options is not added, so the list stays
            // exactly as fetched.
            menuOptions.value
        }
    } else {
        menuOptions.value
    }

    // Mobile layouts open the bottom sheet and others the popover; either flag change also
    // restarts the fetch effect above.
    IconButton(
        onClick = {
            if (isMobile) {
                showBottomSheet.value = true
            } else {
                showPopOver.value = true
            }
        },
        modifier = Modifier.size(32.dp)
    ) {
        // Only a selection with a non-zero id gets the badge; both branches draw the same filter
        // icon, coloured appbarLightContentColor or iconPrimaryColor by isTextDarkColor().
        if (selectedOption != null && selectedOption.id != 0) {
            BadgedBox(
                badge = { SmallErrorBadge(this) }
            ) {
                CommonWidgets.CustomIcon(
                    data = CustomIcons.FILTER,
                    color = if (isTextDarkColor()) {
                        BoldDeskTheme.colors.appbarLightContentColor
                    } else {
                        BoldDeskTheme.colors.iconPrimaryColor
                    },
                    size = 20
                )
            }
        } else {
            CommonWidgets.CustomIcon(
                data = CustomIcons.FILTER,
                color = if (isTextDarkColor()) {
                    BoldDeskTheme.colors.appbarLightContentColor
                } else {
                    BoldDeskTheme.colors.iconPrimaryColor
                },
                size = 20
            )
        }
    }

    // The sheet also requires isMobile, so a true showBottomSheet on a non-mobile layout shows
    // nothing; the else-if means at most one of sheet and popover is on screen.
    if (showBottomSheet.value && isMobile) {
        // Dismissing by swipe or scrim tap also clears the search text, so the next fetch runs
        // with an empty query.
        ModalBottomSheet(
            onDismissRequest = {
                showBottomSheet.value = false
                searchText.value = ""
            },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            containerColor = BoldDeskTheme.colors.backgroundColor,
            shape = RoundedCornerShape(14.dp),
            dragHandle = {
                CommonWidgets.BottomSheetDragHandle({
                    // hide() suspends until the closing animation ends, and only then is the flag
                    // cleared to drop the sheet from composition; clearing it first would remove
                    // the sheet without animating.
                    scope.launch {
                        sheetState.hide()
                        showBottomSheet.value = false
                        searchText.value = ""
                    }
                })
            },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.selectCategory),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontWeight = FontWeight.W600,
                            fontSize = FontSize.xxlarge
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = stringResource(R.string.reset),
                        modifier = Modifier
                            .padding(start = 16.dp, top = 6.dp, end = 4.dp)
                            .clickable {
                                // Reset reports null through updateCallback before closing, then
                                // runs the same hide-then-clear steps as the drag handle.
                                currentSelectedOption = null
                                updateCallback(null)
                                scope.launch {
                                    sheetState.hide()
                                    showBottomSheet.value = false
                                    searchText.value = ""
                                }
                            },
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.W600
                        ),
                        color = BoldDeskTheme.colors.accentColor
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Each keystroke writes searchText, a key of the fetch effect, so every change
                // cancels the previous request and fetches again with the new text.
                CommonWidgets.CustomSearchField(
                    hintText = stringResource(R.string.search),
                    onTextChange = { searchText.value = it }
                )

                Spacer(modifier = Modifier.height(16.dp))
                // The spinner takes priority over both other branches, so the previous options are
                // hidden while a fetch runs; an empty list shows the no-items text.
                when {
                    isLoading.value -> CircularProgressIndicator(
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .align(Alignment.CenterHorizontally)
                    )

                    rearrangedOptions.isEmpty() -> Text(
                        text = stringResource(R.string.noItemsText),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )

                    else -> LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // Sheet rows receive sheetState and showBottomSheet, which is what makes
                        // CategoryDropdownItem choose the bottom-sheet handler.
                        items(rearrangedOptions) { option ->
                            CategoryDropdownItem(
                                option,
                                currentSelectedOption,
                                updateCallback,
                                scope,
                                sheetState,
                                showBottomSheet,
                                searchText
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    } else if (showPopOver.value) {
        // The offset is an IntOffset in pixels, 16 to the left and 100 down from the top end, so
        // the on-screen distance varies with density. focusable lets the search field inside take
        // keyboard input and lets back press reach the popup.
        Popup(
            alignment = Alignment.TopEnd,
            offset = IntOffset(-16, 100),
            onDismissRequest = {
                showPopOver.value = false
                searchText.value = ""
            },
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                excludeFromSystemGesture = false
            )
        ) {
            // Width is fixed at 340 dp, and imePadding keeps the card's content above the
            // on-screen keyboard while the search field is in use.
            Card(
                modifier = Modifier
                    .width(340.dp)
                    .fillMaxHeight(0.9f)
                    .wrapContentHeight()
                    .imePadding(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = BoldDeskTheme.colors.dialogForegroundColor),
                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CommonWidgets.CustomSearchField(
                        hintText = stringResource(R.string.search),
                        onTextChange = { searchText.value = it }
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    when {
                        isLoading.value -> CircularProgressIndicator(
                            modifier = Modifier
                                .padding(vertical = 16.dp)
                                .align(Alignment.CenterHorizontally)
                        )

                        rearrangedOptions.isEmpty() -> Text(
                            text = stringResource(R.string.noItemsText),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )

                        else -> LazyColumn(modifier = Modifier.fillMaxWidth()) {
                            // Popover rows pass popup but no sheet state, so CategoryDropdownItem
                            // falls through to the popover handler.
                            items(rearrangedOptions) { option ->
                                CategoryDropdownItem(
                                    option,
                                    currentSelectedOption,
                                    updateCallback,
                                    scope,
                                    popup = showPopOver,
                                    searchText = searchText
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// One category row of the filter list; choosing it selects the category and closes the sheet or
// the popover through the dropdown's select handlers.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CategoryDropdownItem(
    option: DropdownItemModel,
    currentSelectedOption: DropdownItemModel?,
    updateCallback: (DropdownItemModel?) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState? = null,
    showBottomSheet: MutableState<Boolean>? = null,
    searchText: MutableState<String>,
    popup: MutableState<Boolean>? = null
) {
    // A mutable box holding the selection as known at this composition; it is the only selection
    // value the select handler receives. A new box is created each time the row recomposes.
    val selectedRef = Ref.ObjectRef<DropdownItemModel>().apply { element = currentSelectedOption }
    // Both sheetState and showBottomSheet must be non-null for the sheet handler; otherwise the
    // popover handler is used with popup or, when none was given, a new false state that is not
    // remembered.
    val onSelected: (DropdownItemModel) -> Unit = if (sheetState != null && showBottomSheet != null)
        CategoryDropdownOptionSelectedHandler(selectedRef, updateCallback, scope, sheetState, showBottomSheet, searchText)
    else CategoryDropdownPopOverOptionSelectedHandler(selectedRef, updateCallback, scope, popup ?: mutableStateOf(false), searchText)
    // clickable is applied before the padding, so the 12 dp above and below the text belongs to
    // the touch target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onSelected(option) }.padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            option.name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight.W500
            )
        )
        // The tick compares ids, so the matching row is marked even when its object differs from
        // the selected one, as with the pinned entry taken from the caller.
        if (option.id == currentSelectedOption?.id) {
            CommonWidgets.CustomIcon(data = CustomIcons.TICK_24, color = BoldDeskTheme.colors.greenColor)
        }
    }
}
