// Stand-in for the Phosphor icon library (com.adamglin:phosphor-icon), which no registry serves:
// the "Regular" icons the app uses, each drawn as one plain solid shape on a 24x24 grid.
package com.adamglin.phosphoricons.regular

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.adamglin.phosphoricons.Regular
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private val cache = HashMap<String, ImageVector>()

private fun icon(name: String, shape: PathBuilder.() -> Unit): ImageVector = cache.getOrPut(name) {
    ImageVector.Builder(
        name = "Regular.$name",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).path(fill = SolidColor(Color.Black)) { shape() }.build()
}

private fun PathBuilder.polygon(vararg xy: Float) {
    moveTo(xy[0], xy[1])
    for (i in 2 until xy.size step 2) lineTo(xy[i], xy[i + 1])
    close()
}

private fun PathBuilder.circle() {
    moveTo(12f, 3f)
    arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 12f, y1 = 21f)
    arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 12f, y1 = 3f)
    close()
}

private fun PathBuilder.square() = polygon(4f, 4f, 20f, 4f, 20f, 20f, 4f, 20f)
private fun PathBuilder.diamond() = polygon(12f, 2f, 22f, 12f, 12f, 22f, 2f, 12f)
private fun PathBuilder.triangleLeft() = polygon(17f, 4f, 5f, 12f, 17f, 20f)
private fun PathBuilder.triangleRight() = polygon(7f, 4f, 19f, 12f, 7f, 20f)
private fun PathBuilder.triangleUp() = polygon(4f, 17f, 12f, 5f, 20f, 17f)
private fun PathBuilder.triangleDown() = polygon(4f, 7f, 20f, 7f, 12f, 19f)
private fun PathBuilder.checkMark() = polygon(3f, 12f, 5.5f, 9.5f, 10f, 14f, 18.5f, 5.5f, 21f, 8f, 10f, 19f)
private fun PathBuilder.cross() =
    polygon(5f, 3f, 12f, 10f, 19f, 3f, 21f, 5f, 14f, 12f, 21f, 19f, 19f, 21f, 12f, 14f, 5f, 21f, 3f, 19f, 10f, 12f, 3f, 5f)
private fun PathBuilder.plus() =
    polygon(10f, 3f, 14f, 3f, 14f, 10f, 21f, 10f, 21f, 14f, 14f, 14f, 14f, 21f, 10f, 21f, 10f, 14f, 3f, 14f, 3f, 10f, 10f, 10f)

private fun PathBuilder.star() {
    val points = FloatArray(20)
    for (i in 0 until 10) {
        val radius = if (i % 2 == 0) 10f else 4.2f
        val angle = -PI / 2 + i * PI / 5
        points[2 * i] = 12f + radius * cos(angle).toFloat()
        points[2 * i + 1] = 12.5f + radius * sin(angle).toFloat()
    }
    polygon(*points)
}

/**
 * Many icons share one shape here (ArrowSquareOut, Book and Lock are the same square), so they
 * look alike, unlike Phosphor's distinct glyphs.
 */
val Regular.ArrowLeft: ImageVector get() = icon("ArrowLeft") { triangleLeft() }
val Regular.ArrowRight: ImageVector get() = icon("ArrowRight") { triangleRight() }
val Regular.ArrowSquareOut: ImageVector get() = icon("ArrowSquareOut") { square() }
val Regular.ArrowsClockwise: ImageVector get() = icon("ArrowsClockwise") { plus() }
val Regular.Bell: ImageVector get() = icon("Bell") { circle() }
val Regular.Book: ImageVector get() = icon("Book") { square() }
val Regular.Calendar: ImageVector get() = icon("Calendar") { square() }
val Regular.CalendarBlank: ImageVector get() = icon("CalendarBlank") { square() }
val Regular.Cards: ImageVector get() = icon("Cards") { square() }
val Regular.CaretDown: ImageVector get() = icon("CaretDown") { triangleDown() }
val Regular.CaretRight: ImageVector get() = icon("CaretRight") { triangleRight() }
val Regular.CaretUp: ImageVector get() = icon("CaretUp") { triangleUp() }
val Regular.Check: ImageVector get() = icon("Check") { checkMark() }
val Regular.CheckCircle: ImageVector get() = icon("CheckCircle") { checkMark() }
val Regular.Checkerboard: ImageVector get() = icon("Checkerboard") { square() }
val Regular.Circle: ImageVector get() = icon("Circle") { circle() }
val Regular.ClipboardText: ImageVector get() = icon("ClipboardText") { square() }
val Regular.Clock: ImageVector get() = icon("Clock") { circle() }
val Regular.Copy: ImageVector get() = icon("Copy") { square() }
val Regular.CursorText: ImageVector get() = icon("CursorText") { square() }
val Regular.FileX: ImageVector get() = icon("FileX") { cross() }
val Regular.Fire: ImageVector get() = icon("Fire") { triangleUp() }
val Regular.GameController: ImageVector get() = icon("GameController") { plus() }
val Regular.GridFour: ImageVector get() = icon("GridFour") { square() }
val Regular.Headphones: ImageVector get() = icon("Headphones") { circle() }
val Regular.House: ImageVector get() = icon("House") { square() }
val Regular.Image: ImageVector get() = icon("Image") { square() }
val Regular.ImageBroken: ImageVector get() = icon("ImageBroken") { square() }
val Regular.Info: ImageVector get() = icon("Info") { circle() }
val Regular.Lightbulb: ImageVector get() = icon("Lightbulb") { diamond() }
val Regular.Lightning: ImageVector get() = icon("Lightning") { triangleUp() }
val Regular.ListChecks: ImageVector get() = icon("ListChecks") { checkMark() }
val Regular.Lock: ImageVector get() = icon("Lock") { square() }
val Regular.MagnifyingGlass: ImageVector get() = icon("MagnifyingGlass") { circle() }
val Regular.MapPin: ImageVector get() = icon("MapPin") { diamond() }
val Regular.MapTrifold: ImageVector get() = icon("MapTrifold") { diamond() }
val Regular.Medal: ImageVector get() = icon("Medal") { star() }
val Regular.Notebook: ImageVector get() = icon("Notebook") { square() }
val Regular.Person: ImageVector get() = icon("Person") { circle() }
val Regular.Play: ImageVector get() = icon("Play") { triangleRight() }
val Regular.PuzzlePiece: ImageVector get() = icon("PuzzlePiece") { plus() }
val Regular.Question: ImageVector get() = icon("Question") { diamond() }
val Regular.Quotes: ImageVector get() = icon("Quotes") { square() }
val Regular.ShareNetwork: ImageVector get() = icon("ShareNetwork") { diamond() }
val Regular.Shuffle: ImageVector get() = icon("Shuffle") { plus() }
val Regular.Snowflake: ImageVector get() = icon("Snowflake") { plus() }
val Regular.SpeakerHigh: ImageVector get() = icon("SpeakerHigh") { circle() }
val Regular.SquaresFour: ImageVector get() = icon("SquaresFour") { square() }
val Regular.Stack: ImageVector get() = icon("Stack") { square() }
val Regular.Star: ImageVector get() = icon("Star") { star() }
val Regular.Swap: ImageVector get() = icon("Swap") { plus() }
val Regular.Sword: ImageVector get() = icon("Sword") { cross() }
val Regular.Target: ImageVector get() = icon("Target") { circle() }
val Regular.TextAUnderline: ImageVector get() = icon("TextAUnderline") { square() }
val Regular.TextAa: ImageVector get() = icon("TextAa") { square() }
val Regular.TextIndent: ImageVector get() = icon("TextIndent") { square() }
val Regular.Translate: ImageVector get() = icon("Translate") { diamond() }
val Regular.Trophy: ImageVector get() = icon("Trophy") { star() }
val Regular.User: ImageVector get() = icon("User") { circle() }
val Regular.UserCircle: ImageVector get() = icon("UserCircle") { circle() }
val Regular.UsersThree: ImageVector get() = icon("UsersThree") { circle() }
val Regular.WarningCircle: ImageVector get() = icon("WarningCircle") { circle() }
val Regular.X: ImageVector get() = icon("X") { cross() }
val Regular.XCircle: ImageVector get() = icon("XCircle") { cross() }
