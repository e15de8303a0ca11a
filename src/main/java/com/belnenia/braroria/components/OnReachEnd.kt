/*
 * Watches a lazy list's layout and calls a callback each time scrolling brings the last visible
 * item near the end. A derived boolean turns every layout change into a single "near the end"
 * flag. A coroutine tied to the list state turns that flag into callback calls, but only when the
 * flag rises from false to true.
 */
package com.belnenia.braroria.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Calls [onLoadMore] once each time the last visible item comes within [threshold] items of the
 * end of the list (infinite scroll).
 */
@Composable
fun LazyListState.OnReachEnd(threshold: Int = 5, onLoadMore: () -> Unit) {
    // Holds the newest lambda so the long-running effect below always calls the latest one without
    // being restarted.
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val reachedEnd by remember(this, threshold) {
        derivedStateOf {
            val info = layoutInfo
            // Example with 20 items and threshold 5: the flag turns true once index 14 is visible
            // (20 - 1 - 5). If nothing is visible or the list is empty, the flag is false.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf false
            info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 1 - threshold
        }
    }
    // distinctUntilChanged plus filter fire the callback once per entry into the zone near the
    // end. Staying there does not fire again. It fires again only after the flag drops to false,
    // for example when newly loaded items push the end further away, and then rises again.
    LaunchedEffect(this) {
        snapshotFlow { reachedEnd }
            .distinctUntilChanged()
            .filter { it }
            .collect { currentOnLoadMore() }
    }
}
