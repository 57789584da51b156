package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState

//Category Dropdown PopOver Close Action - closes popover and sets state
internal class CategoryDropdownPopOverCloseAction(
    private val showPopOverState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>
) : suspend () -> Unit {

    override suspend operator fun invoke() {
        // Nothing is awaited here, so both states reset at once despite the suspend signature.
        showPopOverState.value = false
        searchTextState.value = ""
    }
}
