/*
 * Checks sign-in. home() reaches HomeActivity as the active server user Ana, who is greeted, shown
 * StartFragment and has her messaging token saved with the server flag. Failed attempts each show
 * their own toast and start no activity.
 */
package com.zenlerix.deve.domiserver

import android.widget.TextView
import com.zenlerix.deve.domiserver.ui.start.StartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    @Test
    fun activeServerUserOpensHomeAndSavesToken() {
        val home = home()
        assertEquals("Hey, Ana", home.findViewById<TextView>(R.id.txt_user).text.toString())
        assertTrue(shown(home) is StartFragment)
        assertTrue(read("Tokens/srv1/token")!!.asString.isNotEmpty())
        assertEquals(true, read("Tokens/srv1/serverToken")!!.asBoolean)
    }

    @Test
    fun unknownInactiveOrEmptyStaysOnMain() {
        signIn("nadie@domi.com", "nadie123")
        assertEquals("Usuario no registrado como servidor", toast())
        signIn("luis@domi.com", "luis123")
        assertEquals("Debes esperar que el administrador active tu cuenta", toast())
        signIn("ana@domi.com", "mala")
        // This message comes from the password check in the auth stub.
        assertEquals("The password is invalid or the user does not have a password.", toast())
        // The toast differs from both stub messages, so empty fields are refused before any
        // sign-in call.
        signIn("", "")
        assertEquals("Ingresa tu correo y contraseña", toast())
        assertNull(nextStarted())
    }
}
