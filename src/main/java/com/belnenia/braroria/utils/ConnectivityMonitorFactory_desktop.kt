/*
 * Keeps one ConnectivityMonitor across recompositions; monitoring is not started here.
 */
package com.belnenia.braroria.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberConnectivityMonitor(): ConnectivityMonitor = remember { ConnectivityMonitor() }
