/*
 * Robolectric checks of what the app first shows. With no account, the login screen is drawn to a
 * PNG for inspection and compared as a list of visible texts. The barcode scanner library's
 * viewfinder colours are resolved through the app's resources.
 */
package com.meltarix.portal

import android.graphics.Bitmap
import android.graphics.Canvas
import com.meltarix.portal.ui.login.LoginActivity
import java.io.File
import me.dm7.barcodescanner.core.`R$color`
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /** The README's start command: prints what the start shows and saves a screenshot. */
    @Test
    fun startShowsLoginWithoutAccount() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        println("screen: " + activity.texts())
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // outputStream throws if the target folder does not exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The order follows the depth-first walk of the view tree, and the empty fields contribute
        // their hints.
        assertEquals(listOf("Email address", "Password", "Log in", "Mail"), activity.texts())
    }

    @Test
    fun viewfinderColoursAreDefinedAtTheirIds() {
        val resources = RuntimeEnvironment.getApplication().resources
        // Resolved with a null theme, so the plain resource values are compared.
        assertEquals(listOf(0xFFF5A300.toInt(), 0xFFE53935.toInt(), 0x60000000),
            listOf(`R$color`.viewfinder_border, `R$color`.viewfinder_laser, `R$color`.viewfinder_mask).map { resources.getColor(it, null) })
    }
}
