package ch.beekeeper.app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`, not part of the test suite): starts
 * the stand-in server, starts the app from its launcher, logs in as `-Duser=` (anna by default)
 * through the login page, then prints what the home screen shows and draws it to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StandInServer.start()
        try {
            AppHost.start()
            val home = AppHost.logIn(server, System.getProperty("user") ?: "anna").get()
            AppHost.waitFor { AppHost.shownTexts(home).takeIf { it.size > 8 } }
            println("Home screen of ${server.domain}:")
            AppHost.shownTexts(home).forEach { println("  $it") }
            val view = home.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Drawn to target/home.png")
        } finally {
            server.stop()
        }
    }
}
