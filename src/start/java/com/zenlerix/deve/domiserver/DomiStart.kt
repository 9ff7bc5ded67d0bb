/*
 * A Robolectric run that signs in through the real login screen and renders whichever activity
 * results into a PNG. The database, the auth data and the credentials are all read from system
 * properties, so they can be swapped on the command line.
 */
package com.zenlerix.deve.domiserver

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import fcm.LocalFcmServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start: Robolectric plays the phone. It loads the sample database, starts the FCM stand-in on loopback,
// launches MainActivity, signs in as the sample server user and saves the screen it reaches as target/domi-start.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DomiStart {

    @Test
    fun start() {
        // A value passed with -D is kept, and the sample file is only a fallback.
        System.setProperty("firebase.database.json", System.getProperty("firebase.database.json", "sample/database.json"))
        System.setProperty("firebase.auth.json", System.getProperty("firebase.auth.json", "sample/auth.json"))
        // This must be set before any Retrofit client is built, because RetrofitFCMClient reads
        // fcm.url once and caches the instance.
        System.setProperty("fcm.url", LocalFcmServer.start().baseUrl())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.edt_email).setText(System.getProperty("domi.email", "ana@domi.com"))
        main.findViewById<EditText>(R.id.edt_password).setText(System.getProperty("domi.password", "ana123"))
        main.findViewById<View>(R.id.btn_sign_in).performClick()
        // Runs the queued main-looper work, so the sign-in callbacks finish before the next
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(main).nextStartedActivity
        // If nothing was started, the login screen itself is captured; otherwise the started
        // intent is used to build HomeActivity, whatever its target.
        val screen = if (next == null) main else Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val view = screen.window.decorView
        // coerceAtLeast(1) guards against the zero width or height an unmeasured view reports,
        // which createBitmap rejects.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/domi-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Domi Server reached " + screen.javaClass.simpleName + "; screen saved as target/domi-start.png")
    }
}
