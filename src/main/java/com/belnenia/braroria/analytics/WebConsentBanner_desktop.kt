/*
 * On desktop this consent banner draws nothing and never calls onChange.
 */
package com.belnenia.braroria.analytics

import androidx.compose.runtime.Composable

@Composable
fun WebConsentBanner(onChange: (Boolean) -> Unit) = Unit
