/*
 * Supplies a dispose result with no cleanup, for effects holding nothing.
 */
package com.belnenia.braroria.games.components

import androidx.compose.runtime.DisposableEffectResult

public class MapContainerOnDispose : DisposableEffectResult {

    override fun dispose() {
        // Nothing to release.
    }
}
