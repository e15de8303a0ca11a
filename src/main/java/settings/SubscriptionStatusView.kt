/*
 * Draws a full-screen card with a bold heading and, under it, a line saying whether the user is
 * subscribed. Colours and spacing come from the Braroria theme locals, and the heading comes from
 * the string resources.
 */
package settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.Modifier
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/** The subscription state the caller hands to [SubscriptionStatusView]; it grants nothing itself. */
data class UserSubscription(val isSubscribed: Boolean)

/** Shows the given subscription state; it unlocks nothing. */
@Composable
fun SubscriptionStatusView(subscription: UserSubscription) {
    /**
     * Both are read from composition locals, so the card follows whatever theme and language
     * providers sit above it.
     */
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    Column(
        modifier = Modifier.fillMaxSize().background(colors.primaryBackground).padding(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
    ) {
        Text(strings.subscription, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = colors.primaryText)
        // Only isSubscribed picks this line, and these two phrases are fixed text that does not
        // change with the string resources.
        Text(
            if (subscription.isSubscribed) "Subscribed" else "Not subscribed",
            style = MaterialTheme.typography.titleMedium,
            color = colors.secondaryText
        )
    }
}
