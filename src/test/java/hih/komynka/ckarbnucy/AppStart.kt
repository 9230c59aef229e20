/*
 * Takes a screenshot of the started launcher activity and asserts nothing, so it fails only if
 * start-up, drawing or writing the file throws.
 */
package hih.komynka.ckarbnucy

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The app's start (`mvn -B test -Dtest=AppStart`; a plain `mvn test` leaves it out): Robolectric,
// the host here, starts the launcher activity amoremio as Android would, and its window is drawn
// into target/amoremio.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val window = Robolectric.buildActivity(amoremio::class.java).setup().get().window.decorView
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by setup().
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/amoremio.png")
        // PNG ignores the quality argument; use closes the file stream even on failure.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("amoremio's window: " + png.absolutePath)
    }
}
