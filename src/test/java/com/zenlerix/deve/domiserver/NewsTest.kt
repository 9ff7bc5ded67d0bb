/*
 * Sends news from the home screen's news dialog in its three modes and checks the single FCM
 * message each one produces. send fills the title and content, clicks the given radio button and
 * lets fill add what that mode needs. It then presses send, waits for the success toast, checks
 * that exactly one message went to the news topic, and returns its data object. The tests then
 * read the IS_SEND_IMAGE flag, sent as the string true or false, and the image URL.
 */
package com.zenlerix.deve.domiserver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import com.google.gson.JsonObject
import com.zenlerix.deve.domiserver.common.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsTest : AppTest() {

    private fun send(branch: Int, fill: (HomeActivity, View) -> Unit = { _, _ -> }): JsonObject {
        val home = home()
        // Counting first lets the test check that one message was sent, not more.
        val sent = fcm.received().size
        home.findViewById<View>(R.id.btn_news).performClick()
        val view = dialog().findViewById<View>(R.id.edt_title).rootView
        view.findViewById<EditText>(R.id.edt_title).setText("Promo")
        view.findViewById<EditText>(R.id.edt_content).setText("2x1 hoy")
        view.findViewById<RadioButton>(branch).performClick()
        fill(home, view)
        press()
        waitFor { toast() == "News has been sent" }
        assertEquals(sent + 1, fcm.received().size)
        val message = fcm.received().last()
        assertEquals(Common.newsTopic, message["to"].asString)
        assertEquals("Promo", message["data"].asJsonObject["title"].asString)
        assertEquals("2x1 hoy", message["data"].asJsonObject["content"].asString)
        return message["data"].asJsonObject
    }

    @Test
    fun plainNews() {
        // With no extra the flag is the string false, and no URL is checked.
        assertEquals("false", send(R.id.rdi_none)[Common.IS_SEND_IMAGE].asString)
    }

    @Test
    fun newsWithLink() {
        val data = send(R.id.rdi_link) { _, view -> view.findViewById<EditText>(R.id.edt_link).setText("https://domi.example/promo") }
        assertEquals("true", data[Common.IS_SEND_IMAGE].asString)
        assertEquals("https://domi.example/promo", data[Common.IMAGE_URL].asString)
    }

    @Test
    fun newsWithUploadedImage() {
        val picture = picture()
        val data = send(R.id.rdi_image) { home, view ->
            view.findViewById<ImageView>(R.id.img_upload).performClick()
            val chooser = shadowOf(home).nextStartedActivityForResult.intent
            shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            idle()
        }
        assertEquals("true", data[Common.IS_SEND_IMAGE].asString)
        val uploaded = Uri.parse(data[Common.IMAGE_URL].asString)
        // The uploaded URL is a local path under /news/ holding the same bytes as the picked file.
        assertTrue(uploaded.path!!.contains("/news/"))
        assertTrue(File(uploaded.path!!).readBytes().contentEquals(picture.readBytes()))
    }
}
