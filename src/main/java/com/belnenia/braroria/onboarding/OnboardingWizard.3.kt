package com.belnenia.braroria.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.BraroriaSpacing

// Welcome step: mascot, greeting text and a button that moves on to the next step.
@Composable
private fun WelcomeScreen(onNext: () -> Unit) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // Padding comes before verticalScroll, so the margin stays fixed while only the content
    // scrolls. Scrolling keeps the button reachable when large fonts or short screens make the
    // content taller than the viewport.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.xl)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The app name serves as the image's content description, so screen readers announce the
        // mascot as the app.
        MascotImage(
            mascot = Mascot.WELCOME,
            modifier = Modifier.size(80.dp),
            contentDescription = strings.appName,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        Text(
            text = "Dydh da!",
            style = MaterialTheme.typography.displaySmall,
            color = colors.primaryText,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        Text(
            text = "Welcome to Learn Cornish! Let's personalize your Cornish learning journey.",
            style = MaterialTheme.typography.bodyLarge,
            color = colors.secondaryText,
            textAlign = TextAlign.Center,
        )

        // The widest gap in the column sets the action button apart from the text above it.
        Spacer(modifier = Modifier.height(BraroriaSpacing.xxl))

        // The button only reports the tap through onNext; the caller decides which step comes
        // next.
        Button(
            onClick = onNext,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = colors.actionButtonBackground,
                    contentColor = colors.actionButtonContent,
                ),
        ) {
            Text(
                text = "Get Started",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
